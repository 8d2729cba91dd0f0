/*
 * Reads the screen height from the display metrics, compares the running API level, and reads the
 * SIM's phone number through TelephonyManager. The phone read checks READ_PHONE_STATE first and
 * still catches SecurityException, giving null for every failure.
 */
package fr.zenberel.modules.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

/**
 * Facts about the device: its screen, its Android version, its phone number.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The height of the screen in pixels.
     */
    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Whether the device runs the given Android API level or a later one.
     */
    public static boolean isAndroidVersionAtLeast(int apiLevel) {
        // An apiLevel of 26 gives true on API 26 and later.
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * The phone number of the device's SIM card, or null when unknown or when the app may not read
     * it (READ_PHONE_STATE not granted).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getUserPhone(Activity activity) {
        // A null activity or a missing permission returns null before the system service is
        // fetched.
        if (activity == null
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Some Android versions require more than READ_PHONE_STATE for the number, so the read can
        // still throw; that is logged and gives null.
        try {
            return telephonyManager == null ? null : telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            Logger.warn("The phone number cannot be read", e);
            return null;
        }
    }
}
