/*
 * Saves the badge sync time through the shared ConfigHelper; this abstract class holds only that
 * static method.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;

/**
 * The badges' sync time.
 */
public abstract class BadgeHelper {

    public static void setTimestamp(long timestamp, Context context) {
        ConfigHelper.getInstance(context).setTimestampForBadge(timestamp);
    }
}
