/*
 * Sets up the SDK once from an Application and then reacts to activity creation. initSDKMode
 * initializes Joda-Time and the module manager, then registers the shared instance as lifecycle
 * listener. After that, every created activity except one named tracking screen gets a new
 * FloatingTimerDelegate attached.
 */
package fr.zenberel.skiplus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.skiplus.modules.core.FloatingTimerDelegate;
import fr.zenberel.skiplus.modules.core.SkiPlusManager;

import net.danlew.android.joda.JodaTimeAndroid;

public class SkiPlusSDK implements Application.ActivityLifecycleCallbacks {
    private static SkiPlusSDK instance;

    private SkiPlusSDK() {
    }

    /**
     * Lazily creates the one instance on first call; the private constructor keeps other code from
     * making more.
     */
    public static SkiPlusSDK getInstance() {
        if (instance == null) {
            instance = new SkiPlusSDK();
        }
        return instance;
    }

    public void initSDKMode(Application application) {
        JodaTimeAndroid.init(application);
        SkiPlusManager.initModuleMode(application);
        // Registered last, so activity callbacks only start after the time library and the manager
        // have been initialized.
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.debug("class " + activity.getClass().getCanonicalName());
        // Compared by canonical name; a fresh delegate is attached to each created activity, and
        // the named tracking activity is excluded.
        if (!activity.getClass().getCanonicalName().equals("fr.zenberel.skiplus.modules.tracking.ui.activity.NewTrackingActivity_")) {
            new FloatingTimerDelegate().attach(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
