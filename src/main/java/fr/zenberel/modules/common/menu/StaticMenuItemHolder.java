/*
 * Inflates the menu-item layout for a menu cell and keeps a reference to its title view. Tap
 * handling comes from BaseClickableViewHolder.
 */
package fr.zenberel.modules.common.menu;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.R;

/**
 * The standard cell of a menu entry: its title, with the icon beside it.
 */
public class StaticMenuItemHolder extends BaseClickableViewHolder {

    public final TextView title;

    public StaticMenuItemHolder(ViewGroup parent) {
        // parent is passed so the layout params apply. attachToRoot is false because RecyclerView
        // adds the view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_config_sliding_menu_item, parent, false));
        title = itemView.findViewById(R.id.title);
    }
}
