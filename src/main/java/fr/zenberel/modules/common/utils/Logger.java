/*
 * Sends the app's messages to android.util.Log under one fixed tag at debug, info, warn and error
 * level. The varargs methods build the text through the private format helper, while the Throwable
 * overloads pass the message unformatted and let Log append the stack trace.
 */
package fr.zenberel.modules.common.utils;

import android.util.Log;

/**
 * Writes the app's messages to the Android log under one tag; messages are String.format patterns.
 */
public class Logger {

    private static final String TAG = "Zenberel";

    private Logger() {
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void warn(String message, Throwable throwable) {
        Log.w(TAG, message, throwable);
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    /**
     * A pattern that does not match its arguments is logged as it is.
     */
    private static String format(String format, Object... args) {
        // With no arguments the pattern is never parsed, so a plain message holding a lone "%"
        // cannot throw; a null pattern is logged as the text "null".
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            // A malformed pattern or an argument that does not fit it throws an
            // IllegalFormatException, which is a RuntimeException; the raw pattern is logged
            // instead, so the line is not lost.
            return format;
        }
    }
}
