package fr.zenberel.modules.common.model.item.article;

import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/**
 * Opening period bounded by whole days, with optional per-weekday schedules. A null start or end
 * date leaves that side of the period open.
 */
public class OpenHour implements Serializable {
    private String comment;
    private String summary;

    private DateTime startDate;
    private DateTime endDate;

    private ArrayList<Schedule> schedules;

    // --------------------------------------------------
    //  Constructor s
    // --------------------------------------------------

    public OpenHour() {

    }

    /**
     * Both dates are truncated to midnight. A single schedule is only built when start and end
     * fall on the same day and both carry an hour, e.g. 09:00 to 17:00 gives Schedule(32400000,
     * 61200000).
     */
    public OpenHour(DateTime start, DateTime end) {
        if (start != null) {
            startDate = start.withMillisOfDay(0);
        }
        if (end != null) {
            endDate = end.withMillisOfDay(0);
        }
        // Detect case where start date and end date are on the same day
        // this is the case where we have schedules

        if (start != null && end != null && startDate.isEqual(endDate) && DateUtils.dateHasHour(start) && DateUtils.dateHasHour(end)) {
            schedules = new ArrayList<>(1);
            schedules.add(new Schedule(start.getMillisOfDay(), end.getMillisOfDay()));
        }
    }

// --------------------------------------------------
//  Getter s
// --------------------------------------------------

    public DateTime getStartDate() {
        return startDate;
    }

    public DateTime getEndDate() {
        return endDate;
    }

    public ArrayList<Schedule> getSchedules() {
        return schedules;
    }

    public String getComment() {
        return comment;
    }

    public String getSummary() {
        return summary;
    }

    // --------------------------------------------------
    //  Public method s
    // --------------------------------------------------

    /**
     * Indicates overlaps between interval an opening hour.
     *
     * @param interval the interval of day on which we want to check overlaps.
     * @return a boolean if the interval overlap with an opening period.
     */
    public boolean overlaps(Interval interval) {
        return computeFirstOccurrence(interval) != null;
    }

    /**
     * Returns the first day at midnight within the interval on which this period is open, or null
     * if there is none. With no schedules, any overlap with the date range counts as open.
     */
    public DateTime computeFirstOccurrence(Interval interval) {
        if (startDate != null && interval.getEnd().isBefore(startDate)) {
            return null;
        }
        if (endDate != null && interval.getStart().isAfter(endDate)) {
            return null;
        }

        // Search starts at the later of the interval's first day and the start date, both at
        // midnight.
        DateTime cursor = interval.getStart().withMillisOfDay(0);
        if (startDate != null && startDate.isAfter(cursor)) {
            cursor = startDate.withMillisOfDay(0);
        }

        // Limits the search to one week of schedules
        if (CollectionUtils.isEmpty(schedules)) {
            return cursor;
        } else {
            // At most seven days are checked, which is enough to meet every weekday once.
            for (int i = 0; i < 7; i++) {
                DateTime day = cursor.plusDays(i);
                if (day.isAfter(interval.getEnd())) {
                    break;
                }
                if (endDate != null && day.isAfter(endDate)) {
                    break;
                }

                for (Schedule schedule : schedules) {
                    // Schedules without a day match the day being checked, as for a period whose
                    // only schedule came from the two-date constructor.
                    if (schedule.getDay() == null) {
                        return day;
                    }
                    // A schedule valid on all days returns the starting day rather than the day
                    // being checked.
                    if (schedule.getDay() == Days.ALL) {
                        return cursor;
                    }

                    if (day.getDayOfWeek() == schedule.getDay().day) {
                        return day;
                    }
                }
            }

            return null;
        }
    }
}
