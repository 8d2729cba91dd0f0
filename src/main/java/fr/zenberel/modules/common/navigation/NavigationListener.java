package fr.zenberel.modules.common.navigation;

import fr.zenberel.modules.common.config.Source;

/**
 * The activity that opens modules.
 */
public interface NavigationListener {

    /**
     * Opens the module of the source; fromNavigation when the user chose it in the menu or a bar,
     * which replaces the screens opened so far.
     */
    void startModule(Source source, boolean fromNavigation);
}
