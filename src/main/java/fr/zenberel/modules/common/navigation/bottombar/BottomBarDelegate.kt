/*
 * Builds the bottom navigation bar from the Config bottom-bar entries when the delegate is
 * created. Each entry with an icon URL gets a holder view, and the entry's source is added to
 * sources. Icon clicks are forwarded to the caller's listener with the clicked entry's source.
 * refresh and update pass through to the shared ModuleIconBinder, which tracks the icons and the
 * selected one.
 */
package fr.zenberel.modules.common.navigation.bottombar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import fr.zenberel.modules.common.R
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.common.navigation.ModuleIconBinder
import fr.zenberel.modules.common.utils.StringUtils

class BottomBarDelegate(
        parentView: View,
        private var onItemClickListener: OnItemClickListener
) {

    var bottomBar: ViewGroup = parentView.findViewById(R.id.bottomBar)!!
    private val bottomBarIcons: ModuleIconBinder = ModuleIconBinder()
    /**
     * This list only holds sources whose icons were actually added, in bar order.
     */
    val sources: ArrayList<Source> = ArrayList()
    private val iconClickListener = object : ArrayListRecyclerAdapter.OnClickListener<Config.BarIcon> {
        override fun onItemClick(i: Int, item: Config.BarIcon) {
            onItemClickListener.itemClicked(item.source)
        }
    }

    interface OnItemClickListener {
        fun itemClicked(source: Source)
    }

    init {
        val config = Config.getInstance()
        val bar = config.getBottomBar()

        if (!bar.isEmpty) {
            val inflater = LayoutInflater.from(parentView.context)

            val iconLength = bar.getIconNumber()
            for (i in 0 until iconLength) {

                val icon = bar.getIcon(i)

                // Entries that are missing or have an empty icon URL are skipped, so they get
                // neither a view nor a place in sources.
                if (icon != null && StringUtils.hasLength(icon.icon.url)) {

                    val title = icon.title?.get()

                    // A non-empty title picks the layout with a text label, and the title is bound
                    // into its name view.
                    val viewGroup: ViewGroup = if (StringUtils.hasLength(title)) {
                        val withText = inflater.inflate(R.layout.lp_app_bottom_navbar_icon_holder_with_text, bottomBar, false) as ViewGroup

                        val textView = withText.findViewById<TextView>(R.id.name)!!
                        textView.text = title

                        withText
                    } else {
                        inflater.inflate(R.layout.lp_app_bottom_navbar_icon_holder_without_text, bottomBar, false) as ViewGroup
                    }

                    bottomBar.addView(viewGroup)
                    // The icon is inserted at index 0 so it comes before any label in the holder.
                    viewGroup.addView(bottomBarIcons.getView(viewGroup, icon, iconClickListener), 0)
                    sources.add(icon.source)
                }
            }

            // The bar is shown whenever its config is non-empty, even if every entry was skipped.
            bottomBar.visibility = View.VISIBLE
        } else {
            bottomBar.visibility = View.GONE
        }
    }

    fun refresh() {
        bottomBarIcons.refresh()
    }

    fun update(sourceId: Long) {
        // Ids that belong to no bar source leave the current selection unchanged.
        val source = sources.firstOrNull { it.id == sourceId }

        if (source != null) {
            bottomBarIcons.setSelectedSource(source.id)
        }
    }
}
