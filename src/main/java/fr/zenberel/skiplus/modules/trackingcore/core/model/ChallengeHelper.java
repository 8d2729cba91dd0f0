/*
 * Saves the challenge sync time through the shared ConfigHelper; this abstract class holds only
 * that static method.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;

/**
 * The challenges' sync time.
 */
public abstract class ChallengeHelper {

    public static void setTimestamp(long timestamp, Context context) {
        ConfigHelper.getInstance(context).setTimestampForChallenge(timestamp);
    }
}
