/*
 * Links each schedule day to Joda's day-of-week number, so it can be compared with DateTime
 * values.
 */
package fr.zenberel.modules.common.model.item.article;

import org.joda.time.DateTimeConstants;

/**
 * The day a schedule applies to; day is Joda's day of the week, ALL applies to every day.
 */
public enum Days {
    MONDAY(DateTimeConstants.MONDAY),
    TUESDAY(DateTimeConstants.TUESDAY),
    WEDNESDAY(DateTimeConstants.WEDNESDAY),
    THURSDAY(DateTimeConstants.THURSDAY),
    FRIDAY(DateTimeConstants.FRIDAY),
    SATURDAY(DateTimeConstants.SATURDAY),
    SUNDAY(DateTimeConstants.SUNDAY),
    /**
     * Joda numbers the days 1 (Monday) to 7 (Sunday), so 0 matches no real day and is used only by
     * ALL.
     */
    ALL(0);

    public final int day;

    Days(int day) {
        this.day = day;
    }
}
