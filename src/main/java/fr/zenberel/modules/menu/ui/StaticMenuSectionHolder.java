/*
 * Inflates lp_menu_section once per cell and sets the title on every bind. The cell is reused for
 * other sections as the list scrolls.
 */
package fr.zenberel.modules.menu.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.menu.BaseClickableViewHolder;
import fr.zenberel.modules.common.menu.MenuHolder;
import fr.zenberel.modules.common.menu.MenuSectionHolder;
import fr.zenberel.modules.menu.R;

/**
 * The cell of a menu section: its title, which does not react to taps.
 */
/*package*/ class StaticMenuSectionHolder extends BaseClickableViewHolder {

    private final TextView title;

    /*package*/ StaticMenuSectionHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.lp_menu_section, parent, false));
        title = itemView.findViewById(R.id.title);
    }

    /*package*/ void onBindViewHolder(MenuHolder holder) {
        // A holder that is not a MenuSectionHolder gets a null title, which clears any text a
        // reused cell still showed.
        title.setText(holder instanceof MenuSectionHolder ? ((MenuSectionHolder) holder).getTitle() : null);
    }
}
