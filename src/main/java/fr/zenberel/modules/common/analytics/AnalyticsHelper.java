/*
 * Offers a process-wide recorder of user events. Every method only writes a formatted line through
 * Logger, so the calls have no effect beyond the log.
 */
package fr.zenberel.modules.common.analytics;

import java.util.Map;

import fr.zenberel.modules.common.utils.Logger;

/**
 * Records what the user does for the app's statistics. No analytics service is set up: the events
 * go to the log.
 */
public class AnalyticsHelper {

    private static AnalyticsHelper instance;

    private AnalyticsHelper() {
    }

    /**
     * Created lazily on the first call; synchronized so that concurrent first calls share one
     * instance.
     */
    public static synchronized AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    /**
     * An event by name, with its parameters (may be null).
     */
    public void event(String name, Map<String, String> parameters) {
        // The map is printed through its toString; a null map prints as null.
        Logger.info("Analytics event %s %s", name, parameters);
    }

    /**
     * The user opened another app of the network from the app switcher.
     */
    public void appLoading(String appName, String origin) {
        Logger.info("Analytics event app_loading %s (from %s)", appName, origin);
    }

    /**
     * The user skipped the login.
     */
    public void loginPassed() {
        Logger.info("Analytics event login_passed");
    }

    /**
     * A login attempt failed with the message.
     */
    public void loginFailed(String message) {
        Logger.info("Analytics event login_failed %s", message);
    }

    /**
     * Logged with no detail, unlike loginFailed.
     */
    public void loginSucceed() {
        Logger.info("Analytics event login_succeed");
    }

    /**
     * The user asked to reset a forgotten password.
     */
    public void loginForgetPassword() {
        Logger.info("Analytics event login_forget_password");
    }
}
