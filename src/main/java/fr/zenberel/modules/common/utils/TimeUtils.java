/*
 * Builds Joda-Time intervals that tolerate reversed ends, and formats millisecond durations as an
 * "hh:mm" part and a ":ss.hh" part that are written to be joined.
 */
package fr.zenberel.modules.common.utils;

import org.joda.time.DateTime;
import org.joda.time.Interval;

import java.util.Locale;

/**
 * Builds intervals and formats durations.
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The interval from start to end that never throws: an end before the start is moved to the
     * start, giving an empty interval. Null when either is null.
     */
    public static Interval getSafeInterval(DateTime start, DateTime end) {
        if (start == null || end == null) {
            return null;
        }
        // Interval throws when the end comes before the start, so the end is clamped; equal
        // instants give a zero-length interval.
        return new Interval(start, end.isBefore(start) ? start : end);
    }

    /**
     * The hours and minutes of a duration in milliseconds, e.g. 3 723 450 ms gives "01:02".
     */
    public static String formatTimeHourMinutes(long millis) {
        // Negative durations count as zero, and hours do not wrap at 24, so 90 000 000 ms gives
        // "25:00"; Locale.US keeps the digits ASCII.
        long minutes = Math.max(0, millis) / 60000;
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /**
     * The seconds and hundredths that follow formatTimeHourMinutes, e.g. 3 723 450 ms gives ":03.45".
     */
    public static String formatTimeSecondesMillis(long millis) {
        long positive = Math.max(0, millis);
        // Seconds wrap at 60 and milliseconds are cut down to hundredths, so 3 723 459 ms also
        // gives ":03.45".
        return String.format(Locale.US, ":%02d.%02d", (positive / 1000) % 60, (positive % 1000) / 10);
    }
}
