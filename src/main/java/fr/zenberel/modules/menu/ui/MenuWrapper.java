/*
 * One wrapper is built per menu entry, and its view type is fixed at construction. A module entry
 * whose source is null falls back to 0, like a section. The factory is passed null as its first
 * argument.
 */
package fr.zenberel.modules.menu.ui;

import fr.zenberel.modules.common.menu.MenuHolder;
import fr.zenberel.modules.common.menu.MenuModuleHolder;

/**
 * A menu entry with the kind of cell that shows it: the one its module's factory asks for, or 0 for
 * the standard cell (and for section titles).
 */
/*package*/ class MenuWrapper {

    private final MenuHolder holder;

    private final int viewType;

    /*package*/ MenuWrapper(MenuHolder holder) {
        this.holder = holder;
        // Read once: the factory's answer does not change while the menu is shown.
        viewType = holder instanceof MenuModuleHolder && holder.getSource() != null
                ? holder.getSource().getFactory().getGenericViewType(null, holder)
                : 0;
    }

    public MenuHolder getHolder() {
        return holder;
    }

    public int getViewType() {
        return viewType;
    }
}
