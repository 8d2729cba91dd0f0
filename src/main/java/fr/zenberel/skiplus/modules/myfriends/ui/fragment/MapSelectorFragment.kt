/*
 * Builds one clickable row per map from the view model it shares with its parent, then a last row
 * for the world map. The rows are rebuilt whenever the map list changes. A tap first updates the
 * selection in the view model and then asks the parent to show the selected map. The parent reads
 * that selection to choose the screen, so the two steps must stay in this order.
 */
package fr.zenberel.skiplus.modules.myfriends.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.skiplus.modules.myfriends.R
import fr.zenberel.skiplus.modules.myfriends.core.MyFriendsViewModel
import fr.zenberel.skiplus.modules.myfriends.core.model.Map

/**
 * Lists the runway maps that can place someone, each with the friends on it and whether the user
 * is there, then the world map; a tap selects the map and the parent screen shows it.
 */
open class MapSelectorFragment : AbstractModuleFragment() {

    private lateinit var viewModel: MyFriendsViewModel
    private lateinit var mapsLayout: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflateViewWithTheme(inflater, container, R.layout.lp_sp_myfriends_fragment_map_selector)

    override fun setupTopBarConfig(context: Context) {
        super.setupTopBarConfig(context)
        topBarConfig.title = getString(R.string.lp_sp_myfriends_map_selector_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to the parent fragment, so this screen sees the same maps and
        // selection as the friends screen. requireParentFragment throws if this fragment is not
        // attached as a child.
        viewModel = ViewModelProvider(requireParentFragment()).get(MyFriendsViewModel::class.java)
        mapsLayout = view.findViewById(R.id.maps)
        viewModel.mapsState.observe(viewLifecycleOwner, this::showMaps)
    }

    private fun showMaps(maps: List<Map>) {
        mapsLayout.removeAllViews()
        for (map in maps) {
            // With two friends on a map and the user there, info is the friends text for 2, a line
            // break, then the user-here text. Without the user, it is only the first line.
            val info = getString(R.string.lp_sp_myfriends_map_friends, map.friends.size) +
                    if (map.containsUser) "\n" + getString(R.string.lp_sp_myfriends_map_user_here) else ""
            addRow(map.name, info) { viewModel.selectMap(map) }
        }
        // A null selection stands for the world map; showSelectedMap reads it and opens the world
        // map screen.
        addRow(getString(R.string.lp_sp_myfriends_map_title), getString(R.string.lp_sp_myfriends_world_map_info)) { viewModel.selectedMapState.value = null }
    }

    private fun addRow(name: String, info: String, select: () -> Unit) {
        val row = layoutInflater.inflate(R.layout.lp_sp_myfriends_item_map, mapsLayout, false)
        row.findViewById<TextView>(R.id.name).text = name
        row.findViewById<TextView>(R.id.info).text = info
        row.setOnClickListener {
            select()
            (parentFragment as? MyFriendsFragment)?.showSelectedMap()
        }
        mapsLayout.addView(row)
    }
}
