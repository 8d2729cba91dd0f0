/*
 * Lazily creates a single manager that caches one Dashboard tied to the Config instance it was
 * built from. getDashboard compares Config.getInstance with that instance by identity. Only when
 * they differ does it rebuild the dashboard and load the saved changes. getEditableDashboard
 * filters the result by customization level.
 */
package fr.zenberel.modules.common.dashboard.data;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.dashboard.DashboardConfiguration;

/**
 * Gives the app's dashboard: the one the loaded configuration sets up, with the user's saved
 * changes applied. It is built once per configuration.
 */
public class DashboardManager {

    private static DashboardManager instance;

    /**
     * The comparison is by reference, not equals, so a new Config with the same content still
     * causes a rebuild and the old Dashboard is dropped.
     */
    private Config config;
    private Dashboard dashboard;

    private DashboardManager() {
    }

    public static synchronized DashboardManager getInstance() {
        if (instance == null) {
            instance = new DashboardManager();
        }
        return instance;
    }

    /**
     * The dashboard of the loaded configuration, or null when the configuration has none.
     */
    public synchronized Dashboard getDashboard() {
        Config current = Config.getInstance();
        // On the first call config is null, so any loaded instance causes a build.
        if (current != config) {
            config = current;
            DashboardConfiguration configuration = current.getDashboardConfiguration();
            dashboard = configuration != null ? new Dashboard(configuration) : null;
            if (dashboard != null) {
                // The saved changes load once per build and inside the lock, so no caller gets a
                // dashboard before they are applied.
                dashboard.loadCustomization();
            }
        }
        return dashboard;
    }

    /**
     * The dashboard when the user may add and remove its widgets, else null.
     */
    public Dashboard getEditableDashboard() {
        Dashboard current = getDashboard();
        // For example, a configuration with MOVE gives a dashboard from getDashboard but null
        // here.
        return current != null && current.getConfiguration().customization == DashboardCustomization.EDIT ? current : null;
    }
}
