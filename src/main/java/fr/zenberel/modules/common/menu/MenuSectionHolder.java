/*
 * Describes a side-menu section header: only a localized title and a position, with no module to
 * open.
 */
package fr.zenberel.modules.common.menu;

import fr.zenberel.modules.common.LocalizedString;

/**
 * A section title of the side menu.
 */
public class MenuSectionHolder extends MenuHolder {

    private final LocalizedString title;

    public MenuSectionHolder(LocalizedString title, int order) {
        // The source is always null, and that is how a section is told apart from a module entry
        // through getSource().
        super(null, order);
        this.title = title;
    }

    public String getTitle() {
        return title != null ? title.get() : null;
    }
}
