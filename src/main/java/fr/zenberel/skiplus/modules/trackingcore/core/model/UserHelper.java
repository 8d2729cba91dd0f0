/*
 * Resolves the app's current user from two stores. The user id is kept through ConfigHelper, and
 * the matching User row is fetched through TrackingDBHelper. Every call goes through the Context
 * passed in, and the class holds no state of its own.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;

import fr.zenberel.modules.common.utils.Logger;

public abstract class UserHelper {

    /**
     * A database lookup runs on every call. A stored id with no matching row counts as having no
     * current user.
     */
    public static boolean hasCurrentUser(Context context) {
        User currentUser = getCurrentUser(context);
        return currentUser != null;
    }

    public static void removeCurrentUser(Context context) {
        ConfigHelper.getInstance(context).removeCurrentUser();
    }

    public static void setCurrentUserId(int userId, Context context) {
        ConfigHelper.getInstance(context).setCurrentUserId(userId);
    }

    public static int getCurrentUserId(Context context) {
        return ConfigHelper.getInstance(context).getCurrentUserId();
    }

    public static User getCurrentUser(Context context) {
        int id = getCurrentUserId(context);
        Logger.debug("Search user with id:" + id);
        User u = TrackingDBHelper.getInstance(context).searchUserWithId(id);
        return u;
    }
}
