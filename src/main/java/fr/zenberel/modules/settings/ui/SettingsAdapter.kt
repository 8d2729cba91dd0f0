/*
 * Shows a list of settings rows in a RecyclerView and handles taps on them. getItemViewType turns
 * each item's runtime class into a type code, and onCreateViewHolder uses that code to pick both a
 * layout and a holder subclass. onBindViewHolder then calls that holder's bind, which sets the
 * name and a click listener. Taps on text, URL and sub-list rows go to the Action given to the
 * constructor. Action, named-action, selector and switch rows call callbacks stored on the item
 * itself. The holders are inner classes so their listeners can reach action.
 */
package fr.zenberel.modules.settings.ui

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.common.settings.SettingsItem
import fr.zenberel.modules.common.settings.SettingsItemAction
import fr.zenberel.modules.common.settings.SettingsItemNamedAction
import fr.zenberel.modules.common.settings.SettingsItemSelector
import fr.zenberel.modules.common.settings.SettingsItemSubListSettings
import fr.zenberel.modules.common.settings.SettingsItemSwitch
import fr.zenberel.modules.common.settings.SettingsItemText
import fr.zenberel.modules.common.settings.SettingsItemUrl
import fr.zenberel.modules.common.settings.SettingsSectionHeader
import fr.zenberel.modules.settings.R

/**
 * action receives only the taps that need to open something: a text, a URL or a sub-list.
 */
class SettingsAdapter(val action: Action) :
    ArrayListRecyclerAdapter<SettingsItem, SettingsAdapter.ItemViewHolder>() {
    /**
     * These codes link getItemViewType to onCreateViewHolder: each code must lead to the holder
     * whose bind casts to the matching item class, or bind throws ClassCastException.
     */
    companion object {
        const val TYPE_OTHER = -1
        const val TYPE_SECTION = 0
        const val TYPE_ITEM_ACTION = 1
        const val TYPE_ITEM_TEXT = 2
        const val TYPE_ITEM_URL = 3
        const val TYPE_ITEM_SELECTOR = 4
        const val TYPE_ITEM_SWITCH = 5
        const val TYPE_ITEM_SUB_LIST = 6
        const val TYPE_NAMED_ACTION = 7
    }

    /**
     * The host implements this; the adapter calls it only from click listeners, never while
     * binding.
     */
    interface Action {
        fun onDisplayText(
            title: String,
            content: String,
        )

        fun onDisplaySubList(
            title: String,
            items: List<SettingsItem>,
        )

        fun onOpenUrl(
            title: String,
            url: String,
        )
    }

    /**
     * Every layout inflated in onCreateViewHolder needs a view with id name, because this non-null
     * property is set when the holder is built.
     */
    open inner class ItemViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.name)

        /**
         * Used on its own for section headers and unknown items; it sets no click listener.
         */
        open fun bind(settingsItem: SettingsItem) {
            name.text = settingsItem.name
        }
    }

    inner class SectionHeaderViewHolder(
        itemView: View,
    ) : ItemViewHolder(itemView)

    inner class ActionViewHolder(
        itemView: View,
    ) : ItemViewHolder(itemView) {
        override fun bind(settingsItem: SettingsItem) {
            super.bind(settingsItem)
            // This cast holds only because getItemViewType gave this position TYPE_ITEM_ACTION.
            val actionItem = settingsItem as SettingsItemAction
            // The listener is replaced on every bind, so a recycled row always fires the callback
            // of the item it now shows.
            itemView.setOnClickListener {
                actionItem.callback.invoke()
            }
        }
    }

    inner class TextViewHolder(
        itemView: View,
    ) : ItemViewHolder(itemView) {
        override fun bind(settingsItem: SettingsItem) {
            super.bind(settingsItem)
            val text = settingsItem as SettingsItemText
            itemView.setOnClickListener {
                // The title passed to the host is the row's name, and the content comes from the
                // item.
                action.onDisplayText(settingsItem.name, text.content)
            }
        }
    }

    inner class UrlViewHolder(
        itemView: View,
    ) : ItemViewHolder(itemView) {
        override fun bind(settingsItem: SettingsItem) {
            super.bind(settingsItem)
            val url = settingsItem as SettingsItemUrl
            itemView.setOnClickListener {
                action.onOpenUrl(settingsItem.name, url.url)
            }
        }
    }

    inner class SubListViewHolder(
        itemView: View,
    ) : ItemViewHolder(itemView) {
        override fun bind(settingsItem: SettingsItem) {
            super.bind(settingsItem)
            val settings = settingsItem as SettingsItemSubListSettings
            itemView.setOnClickListener {
                // The items are read when the row is tapped, not when it is bound, so the host
                // gets the list as it stands at tap time.
                val items = settings.items
                action.onDisplaySubList(
                    settingsItem.name,
                    items,
                )
            }
        }
    }

    inner class SelectorViewHolder(
        itemView: View,
    ) : ItemViewHolder(itemView) {
        val value: TextView = itemView.findViewById(R.id.value)

        override fun bind(settingsItem: SettingsItem) {
            super.bind(settingsItem)
            val selector = settingsItem as SettingsItemSelector
            // The row shows the current choice at bind time; the dialog updates it later without a
            // rebind.
            value.text = selector.selectedOption.name
            itemView.setOnClickListener {
                // The option names are built at tap time, so the dialog lists the item's options
                // as they are at that moment.
                val options = selector.options
                val optionNames = options.map { it.name }.toTypedArray<CharSequence>()
                val context = itemView.context
                AlertDialog
                    .Builder(context)
                    .apply {
                        setTitle(settingsItem.name)
                        // The index i comes from optionNames, which was built from the same options list in
                        // the same order, so options[i] is the option whose name was tapped.
                        setItems(optionNames) { _, i ->
                            val option = selector.options[i]
                            value.text = option.name
                            // The choice is stored on the item so that a later rebind shows the
                            // same name that value.text was just given.
                            selector.selectedOption = option
                            selector.callback.invoke(option)
                        }
                    }.show()
            }
        }
    }

    inner class ToggleViewHolder(
        itemView: View,
    ) : ItemViewHolder(itemView) {
        val value: Switch = itemView.findViewById(R.id.value)

        override fun bind(settingsItem: SettingsItem) {
            super.bind(settingsItem)
            val switchItem = settingsItem as SettingsItemSwitch
            value.isChecked = switchItem.isChecked
            itemView.setOnClickListener {
                // The switch flips at once on both the view and the item, before switchTo replies.
                // For example, if it is off, old is false and enabled is true. switchTo gets true
                // and a reply callback, and a reply of false sets both back to false.
                val old = value.isChecked
                val enabled = !value.isChecked
                value.isChecked = enabled
                switchItem.isChecked = enabled
                switchItem.switchTo.invoke(enabled) {
                    // Restore the previous state when the switch was refused
                    if (!it) {
                        value.isChecked = old
                        switchItem.isChecked = old
                    }
                }
            }
        }
    }

    inner class NamedActionViewHolder(
        itemView: View,
    ) : ItemViewHolder(itemView) {
        private val actionName: TextView = itemView.findViewById(R.id.actionName)

        init {
            // The underline is added once, when the holder is created, since holders are reused.
            // OR-ing the flag keeps the paint flags already on the view.
            actionName.paintFlags = actionName.paintFlags.or(Paint.UNDERLINE_TEXT_FLAG)
        }

        override fun bind(settingsItem: SettingsItem) {
            super.bind(settingsItem)
            val namedAction = settingsItem as SettingsItemNamedAction
            actionName.text = namedAction.actionName
            itemView.setOnClickListener {
                namedAction.callback.invoke()
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ItemViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Action, text, URL and sub-list rows share one layout because they differ only in what a
        // tap does. Every other code that has no branch here, TYPE_OTHER included, gets the plain
        // item layout.
        val view =
            when (viewType) {
                TYPE_SECTION ->
                    layoutInflater.inflate(
                        R.layout.lp_settings_section_header,
                        parent,
                        false,
                    )
                TYPE_ITEM_ACTION, TYPE_ITEM_TEXT, TYPE_ITEM_URL, TYPE_ITEM_SUB_LIST ->
                    layoutInflater.inflate(
                        R.layout.lp_settings_item_action,
                        parent,
                        false,
                    )
                TYPE_ITEM_SELECTOR ->
                    layoutInflater.inflate(
                        R.layout.lp_settings_item_selector,
                        parent,
                        false,
                    )
                TYPE_ITEM_SWITCH ->
                    layoutInflater.inflate(
                        R.layout.lp_settings_item_switch,
                        parent,
                        false,
                    )
                TYPE_NAMED_ACTION ->
                    layoutInflater.inflate(
                        R.layout.lp_settings_item_named_action,
                        parent,
                        false,
                    )
                else ->
                    layoutInflater.inflate(
                        R.layout.lp_settings_item,
                        parent,
                        false,
                    )
            }
        // The holder is chosen from the same code as the layout. A code with no match falls to
        // ItemViewHolder, which needs only the name view that every layout provides.
        return when (viewType) {
            TYPE_SECTION -> SectionHeaderViewHolder(view)
            TYPE_ITEM_ACTION -> ActionViewHolder(view)
            TYPE_ITEM_TEXT -> TextViewHolder(view)
            TYPE_ITEM_URL -> UrlViewHolder(view)
            TYPE_ITEM_SELECTOR -> SelectorViewHolder(view)
            TYPE_ITEM_SWITCH -> ToggleViewHolder(view)
            TYPE_ITEM_SUB_LIST -> SubListViewHolder(view)
            TYPE_NAMED_ACTION -> NamedActionViewHolder(view)
            else -> ItemViewHolder(view)
        }
    }

    override fun onBindViewHolder(
        holder: ItemViewHolder,
        position: Int,
    ) {
        // The item is read again at bind time. If getItem returns null for this position, the !!
        // throws instead of binding.
        val settingsItem = getItem(position)!!
        holder.bind(settingsItem)
    }

    /**
     * The branches are checked in order and the first match wins. If one item class matched more
     * than one check, the earlier branch would decide its holder. A null or unlisted item maps to
     * TYPE_OTHER, which shows just its name.
     */
    override fun getItemViewType(position: Int): Int =
        when (val settingsItem = getItem(position)) {
            is SettingsSectionHeader -> TYPE_SECTION
            is SettingsItemAction -> TYPE_ITEM_ACTION
            is SettingsItemText -> TYPE_ITEM_TEXT
            is SettingsItemUrl -> TYPE_ITEM_URL
            is SettingsItemSelector -> TYPE_ITEM_SELECTOR
            is SettingsItemSwitch -> TYPE_ITEM_SWITCH
            is SettingsItemSubListSettings -> TYPE_ITEM_SUB_LIST
            is SettingsItemNamedAction -> TYPE_NAMED_ACTION
            else -> TYPE_OTHER
        }
}
