/*
 * Turns Joda dates and times into texts in the current default locale, using short or long styles,
 * the day name, or the platform's relative span. formatInterval picks among a single date, a
 * same-day span and a two-date span. The elapsed-time methods compare the age with the millisecond
 * constants and fall back to the short date from a week on. A null input always gives an empty
 * text.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.util.Locale;

import fr.zenberel.modules.common.R;

/**
 * Formats dates for display in the app's language; a null date gives an empty text.
 */
public class DateUtils {

    /**
     * These are milliseconds, so WEEK is 604,800,000.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;

    private DateUtils() {
    }

    /**
     * The time of day, e.g. "9:05 AM" in English, "09:05" in French.
     */
    public static String formatShortTime(DateTime date) {
        return format(DateTimeFormat.shortTime(), date);
    }

    /**
     * A time of day, e.g. "9:05 AM" in English, "09:05" in French.
     */
    public static String formatShortTime(LocalTime time) {
        // format takes a DateTime, so the locale is applied here for a LocalTime.
        return time == null ? "" : DateTimeFormat.shortTime().withLocale(Locale.getDefault()).print(time);
    }

    /**
     * The date in digits, e.g. "3/12/24" in English, "12/03/2024" in French.
     */
    public static String formatShortDate(DateTime date) {
        return format(DateTimeFormat.shortDate(), date);
    }

    /**
     * The date in digits and the time of day, e.g. "3/12/24, 9:05 AM".
     */
    public static String formatShortDateTime(DateTime date) {
        return format(DateTimeFormat.shortDateTime(), date);
    }

    /**
     * The date with the month's name, e.g. "March 12, 2024".
     */
    public static String formatLongDate(DateTime date) {
        return format(DateTimeFormat.longDate(), date);
    }

    /**
     * The name of the date's day of the week, e.g. "Tuesday".
     */
    public static String formatDayOfTheWeek(DateTime date) {
        return date == null ? "" : date.dayOfWeek().getAsText(Locale.getDefault());
    }

    /**
     * Whether the date carries a time of day, i.e. is not at midnight exactly.
     */
    public static boolean dateHasHour(DateTime date) {
        // Midnight is taken in the date's own zone, so an event that truly starts at 00:00 shows
        // as a date without a time.
        return date != null && date.getMillisOfDay() != 0;
    }

    /**
     * A date or a span of dates: one date (with its time when it has one) when the end is null or
     * the same instant, the day and both times when both fall on the same day, else "From start to
     * end". Empty when the start is null.
     */
    public static String formatInterval(Context context, DateTime start, DateTime end) {
        if (start == null) {
            return "";
        }
        // A start at 09:05 with no end gives the date and the time; a start at midnight gives the
        // date alone.
        if (end == null || end.isEqual(start)) {
            return dateHasHour(start) ? formatShortDateTime(start) : formatShortDate(start);
        }
        // Days are compared in each DateTime's own zone.
        if (start.toLocalDate().isEqual(end.toLocalDate())) {
            // When both ends fall on the same day and either has a time, the date, start time and
            // end time go into the same-day string.
            if (dateHasHour(start) || dateHasHour(end)) {
                return context.getString(R.string.lp_common_interval_same_day, formatShortDate(start),
                        formatShortTime(start), formatShortTime(end));
            }
            return formatShortDate(start);
        }
        // Different days show dates only, even when the times are set.
        return context.getString(R.string.lp_common_interval, formatShortDate(start), formatShortDate(end));
    }

    /**
     * How long ago the date was, e.g. "5 minutes ago", "just now" under a minute; past a week, the
     * date itself.
     */
    public static String formatTimeAgo(Context context, DateTime date) {
        if (date == null) {
            return "";
        }
        long elapsed = System.currentTimeMillis() - date.getMillis();
        // A date 30 seconds ago shows as just now; a future date is negative here and goes to the
        // relative text.
        if (elapsed >= 0 && elapsed < MINUTE) {
            return context.getString(R.string.lp_common_just_now);
        }
        // From exactly 7 days on, the short date is shown.
        if (elapsed >= WEEK) {
            return formatShortDate(date);
        }
        // Minute resolution; this covers one minute up to under a week ago, and any future date.
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getMillis(), System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * How long ago the date was, in one short unit: "5 min", "3 h", "2 d"; past a week, the date
     * itself.
     */
    public static String formatTimeAgoShort(DateTime date) {
        if (date == null) {
            return "";
        }
        // A future date counts as 0 elapsed and shows as 1 min.
        long elapsed = Math.max(0, System.currentTimeMillis() - date.getMillis());
        if (elapsed < HOUR) {
            return Math.max(1, elapsed / MINUTE) + " min";
        }
        if (elapsed < DAY) {
            // Values are truncated: 150 minutes gives 2 h and 47 hours gives 1 d.
            return elapsed / HOUR + " h";
        }
        if (elapsed < WEEK) {
            return elapsed / DAY + " d";
        }
        return formatShortDate(date);
    }

    private static String format(DateTimeFormatter formatter, DateTime date) {
        // The default locale is read on every call, so a language change applies to the next text.
        return date == null ? "" : formatter.withLocale(Locale.getDefault()).print(date);
    }
}
