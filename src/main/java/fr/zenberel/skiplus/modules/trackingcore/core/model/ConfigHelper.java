/*
 * Keeps one instance per process over a private preferences file. Setters write with apply, which
 * updates the in-memory values at once and saves to disk later, so a read right after a set sees
 * the new value. The web service root comes from the shared API builder, not from the preferences.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;
import android.content.SharedPreferences;

import fr.zenberel.modules.common.rest.service.SkiPlusApiServiceBuilder;

/**
 * The Ski+ settings kept in the preferences: the current user's id and the times of the last
 * station, badge and challenge syncs (server timestamps, 0 to fetch everything).
 */
public class ConfigHelper {

    /**
     * Name of the preferences file; renaming it or any key below loses the stored values.
     */
    private static final String PREFERENCES = "SkiPlusConfigHelper";
    private static final String CURRENT_USER_ID = "currentUserId";
    private static final String TIMESTAMP_BADGE = "timestampBadge";
    private static final String TIMESTAMP_CHALLENGE = "timestampChallenge";
    private static final String TIMESTAMP_STATION = "timestampStation";

    /**
     * Created on the first request and reused afterwards; later calls ignore their context.
     */
    private static ConfigHelper instance;

    private final SharedPreferences preferences;

    private ConfigHelper(Context context) {
        // The application context outlives the caller, so holding it here keeps no activity alive.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ConfigHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigHelper(context);
        }
        return instance;
    }

    /**
     * The Ski+ web service root without its final '/', to which paths starting with '/' are added.
     */
    public String getURLWebService() {
        String root = SkiPlusApiServiceBuilder.Companion.getSkiPlusApiRoot();
        // Example: a root ending in '/' loses that last character, so adding a path that starts
        // with '/' gives a single slash; a root without one is returned as is.
        return root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
    }

    /**
     * 0 when no user is set.
     */
    public int getCurrentUserId() {
        // 0 is the default when the key is absent, including after removeCurrentUser.
        return preferences.getInt(CURRENT_USER_ID, 0);
    }

    public void setCurrentUserId(int userId) {
        preferences.edit().putInt(CURRENT_USER_ID, userId).apply();
    }

    public void removeCurrentUser() {
        // Removes the key instead of writing 0; getCurrentUserId still reads 0 afterwards.
        preferences.edit().remove(CURRENT_USER_ID).apply();
    }

    public long getTimestampForBadge() {
        // 0 until the first set.
        return preferences.getLong(TIMESTAMP_BADGE, 0);
    }

    public void setTimestampForBadge(long timestamp) {
        preferences.edit().putLong(TIMESTAMP_BADGE, timestamp).apply();
    }

    public long getTimestampForChallenge() {
        return preferences.getLong(TIMESTAMP_CHALLENGE, 0);
    }

    public void setTimestampForChallenge(long timestamp) {
        preferences.edit().putLong(TIMESTAMP_CHALLENGE, timestamp).apply();
    }

    public long getTimestampForStation() {
        return preferences.getLong(TIMESTAMP_STATION, 0);
    }

    public void setTimestampForStation(long timestamp) {
        preferences.edit().putLong(TIMESTAMP_STATION, timestamp).apply();
    }
}
