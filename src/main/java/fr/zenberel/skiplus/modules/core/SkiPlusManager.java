/*
 * Static entry points for three ways of starting the module. Standalone mode only logs. Module
 * mode attaches a floating timer to an activity. Offline mode makes sure a local user exists and
 * zeroes the badge, challenge and station timestamps.
 */
package fr.zenberel.skiplus.modules.core;

import android.app.Activity;
import android.content.Context;

import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import java.util.Locale;

/**
 * Manager initializing the module depending on its use case:
 * standalone, module or offline mode.
 */
public class SkiPlusManager {
    /**
     * Standalone mode.
     */
    public static void initStandaloneMode() {
        Logger.debug("SkiPlusFactory init standalone mode");
    }

    /**
     * Module mode: attaches the floating timer to the given activity.
     */
    public static void initModuleMode(Context context) {
        Logger.debug("SkiPlusFactory init module mode");
        FloatingTimerDelegate floatingTimerDelegate = new FloatingTimerDelegate();
        // context must be an Activity or the cast throws ClassCastException; the delegate is not
        // kept here but stays referenced through the receiver and lifecycle registrations made in
        // attach.
        floatingTimerDelegate.attach((Activity) context);
    }

    public static void initOfflineMode(Context context) {
        // A placeholder user with the current user id is added only when none is stored, so
        // repeated calls add no duplicates.
        if (UserHelper.getCurrentUser(context) == null) {
            User defaultUser = new User();
            defaultUser.setId(UserHelper.getCurrentUserId(context));
            defaultUser.setEmail("offline@vendor.example");
            defaultUser.setFirstname("");
            defaultUser.setLastname("");
            defaultUser.setLanguage(Locale.getDefault().getLanguage());
            TrackingDBHelper.getInstance(context).addUser(defaultUser);
        }

        // The three timestamps are zeroed on every call, even when a user already existed.
        ConfigHelper configHelper = ConfigHelper.getInstance(context);

        // Reset the badge, challenge and station timestamps
        configHelper.setTimestampForBadge(0L);
        configHelper.setTimestampForChallenge(0L);
        configHelper.setTimestampForStation(0L);
    }
}
