/*
 * Lists a road's equipment requirement and pavement state, both received as fragment arguments, as
 * label/value rows. Values equal to UNDEF are skipped. The list is shown immediately in the DATA
 * state with refresh disabled, since load does nothing.
 */
package fr.zenberel.modules.mountainweather.ui.fragment

import fr.zenberel.modules.common.ui.BaseRecyclerViewFragment
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.RoadEquipment
import fr.zenberel.modules.mountainweather.core.model.RoadSurface
import fr.zenberel.modules.mountainweather.ui.adapter.RoadInfoAdapter

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.FragmentArg

@EFragment
open class RoadInfoFragment : BaseRecyclerViewFragment() {

    @FragmentArg
    protected lateinit var roadEquipment: RoadEquipment

    @FragmentArg
    protected lateinit var roadSurface: RoadSurface

    private lateinit var adapter: RoadInfoAdapter

    @AfterViews
    override fun afterViews() {
        adapter = RoadInfoAdapter()

        if (roadEquipment != RoadEquipment.UNDEF) {
            // The label falls back to an empty string when the fragment has no context. The value
            // text comes from the enum's string resource.
            adapter.add(Pair(context?.getString(R.string.mountain_weather_equipment) ?: "",
                    getString(roadEquipment.text)))
        }

        if (roadSurface != RoadSurface.UNDEF) {
            adapter.add(Pair(context?.getString(R.string.mountain_weather_pavement_state) ?: "",
                    getString(roadSurface.text)))
        }

        recyclerView.adapter = adapter
        // If both values are UNDEF, the list is empty but is still shown as DATA.
        stateDelegate.state = UIStateDelegate.UIState.DATA
        enabledSwipeRefreshLayout = false
    }

    override fun load(maxCache: Int) {
        // Do nothing
    }
}
