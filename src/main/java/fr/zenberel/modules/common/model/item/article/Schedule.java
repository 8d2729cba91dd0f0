/*
 * Holds up to four start and end time pairs plus the day they apply to; OpenHour builds one from a
 * same-day date pair and, when searching for a first occurrence, matches each schedule's day
 * against the calendar days it checks.
 */
package fr.zenberel.modules.common.model.item.article;

import java.io.Serializable;

public class Schedule implements Serializable {
    /**
     * Only this first pair is filled by the two-argument constructor; OpenHour passes milliseconds
     * of day, so 9:00 to 17:00 arrives as 32400000 and 61200000.
     */
    private int startTime1;
    private int endTime1;

    private int startTime2;
    private int endTime2;

    private int startTime3;
    private int endTime3;

    private int startTime4;
    private int endTime4;

    /**
     * Left null by both constructors; OpenHour then treats the schedule as matching whichever day
     * it is checking.
     */
    private Days day;

    // --------------------------------------------------
    //  Constructor s
    // --------------------------------------------------

    public Schedule() {

    }

    public Schedule(int startTime, int endTime) {
        startTime1 = startTime;
        endTime1 = endTime;
    }
    // --------------------------------------------------
    //  Getter s
    // --------------------------------------------------

    public int getStartTime1() {
        return startTime1;
    }

    public int getEndTime1() {
        return endTime1;
    }

    public int getStartTime2() {
        return startTime2;
    }

    public int getEndTime2() {
        return endTime2;
    }

    public int getStartTime3() {
        return startTime3;
    }

    public int getEndTime3() {
        return endTime3;
    }

    public int getStartTime4() {
        return startTime4;
    }

    public int getEndTime4() {
        return endTime4;
    }

    public Days getDay() {
        return day;
    }
}
