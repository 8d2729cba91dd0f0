/*
 * Maps dates to season labels of the form "start/end" and maps labels back to the first and last
 * instants of their season, each season starting on 1 September. Only the label's first year is
 * parsed when the start and end are worked out.
 */
package fr.zenberel.modules.common.utils;

import org.joda.time.DateTime;

/**
 * Ski seasons, named by their two years ("2023/2024"); a season runs from 1 September to the end
 * of August.
 */
public class SeasonUtils {

    private static final int FIRST_MONTH = 9;
    private static final String SEPARATOR = "/";

    private SeasonUtils() {
    }

    /**
     * The season of the date, e.g. "2023/2024" for 12 March 2024 or for 1 September 2023.
     */
    public static String getSeasonForDate(DateTime date) {
        // Months 1 to 8 belong to the season that began the previous September.
        int startYear = date.getMonthOfYear() >= FIRST_MONTH ? date.getYear() : date.getYear() - 1;
        return startYear + SEPARATOR + (startYear + 1);
    }

    /**
     * The first day of the season, at midnight.
     */
    public static DateTime getStartDateForSeason(String season) {
        // The DateTime is built in the default time zone.
        return new DateTime(getStartYear(season), FIRST_MONTH, 1, 0, 0);
    }

    /**
     * The last moment of the season, just before the next one starts.
     */
    public static DateTime getEndDateForSeason(String season) {
        // The result is one millisecond before the next season's first midnight, e.g. 31 August
        // 2024 23:59:59.999 for "2023/2024".
        return getStartDateForSeason(season).plusYears(1).minusMillis(1);
    }

    private static int getStartYear(String season) {
        int separator = season.indexOf(SEPARATOR);
        // Only the text before the separator is parsed, so "2023/2024" and "2023" both give 2023;
        // a non-numeric start throws NumberFormatException and a null season throws
        // NullPointerException.
        return Integer.parseInt(separator < 0 ? season.trim() : season.substring(0, separator).trim());
    }
}
