/*
 * Defines a calendar filter whose choices are fixed periods, each carrying a string resource id
 * for its label. getPredicate turns a period into a test on items through
 * Item.getPredicateInInterval, building the interval from today's midnight, while getInterval
 * returns a matching Joda Interval directly. Each interval ends one millisecond before the next
 * period would start, so its end is inclusive.
 */
package fr.zenberel.modules.dynamic.core.model;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.dynamic.R;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Interval;

public class FilterCalendarPredefined extends Filter {

    private List<Period> period;

    public List<Period> getPeriod() {
        return period;
    }


    public enum Period {

        ALL (R.string.lp_common_all),
        TODAY(R.string.lp_dynamic_filter_today),
        WEEK_THIS(R.string.lp_dynamic_filter_this_week),
        WEEK_END_THIS(R.string.lp_dynamic_filter_this_week_end),
        WEEK_NEXT(R.string.lp_dynamic_filter_next_week),
        WEEK_AFTER_NEXT(R.string.lp_dynamic_filter_in_2_weeks),
        MONTH(R.string.lp_dynamic_filter_this_month);

        public final int name;

        Period(int name) { this.name = name; }

        public Predicate<Item> getPredicate() {
            if (this == ALL)
                return new Predicate<Item>() {
                    @Override
                    public boolean apply(Item input) {
                        return true;
                    }
                };

            Interval interval = null;
            // Today's midnight in the time zone from Config is the base of every interval below.
            DateTime now = new DateTime().withZone(Config.getInstance().getTimezone()).withMillisOfDay(0);
            switch (this) {
                case TODAY:
                    interval = new Interval(now, now.plusDays(1).minusMillis(1));
                    break;
                case WEEK_THIS:
                case WEEK_NEXT:
                case WEEK_AFTER_NEXT:
                    // Weeks start on Monday, except for mountain customers, who count weeks
                    // from Saturday as in getInterval.
                    DateTime startDate;
                    // Joda numbers Monday 1 to Sunday 7, so (day + 1) % 7 is the count of days
                    // back to the latest Saturday: Saturday gives 0, Sunday 1, Friday 6. The other
                    // branch moves to Monday of the current ISO week, six days back on a Sunday.
                    if (ClientConfig.getInstance().isCustomerTypeMountain())
                        startDate = now.minusDays((now.getDayOfWeek() + 1) % 7);
                    else
                        startDate = now.withDayOfWeek(DateTimeConstants.MONDAY);
                    if (this == WEEK_NEXT)
                        startDate = startDate.plusDays(7);
                    else if (this == WEEK_AFTER_NEXT)
                        startDate = startDate.plusDays(14);
                    interval = new Interval(startDate, startDate.plusDays(7).minusMillis(1));
                    break;
                case WEEK_END_THIS:
                    // withDayOfWeek stays within the current Monday-based week, so on a Sunday
                    // this is yesterday, and the interval runs from Saturday midnight to Sunday at
                    // 23:59:59.999.
                    startDate = now.withDayOfWeek(DateTimeConstants.SATURDAY);
                    interval = new Interval(startDate, startDate.plusDays(2).minusMillis(1));
                    break;
                case MONTH:
                    startDate = now.withDayOfMonth(1);
                    // plusMonths follows the month's real length, so for a 31-day month the
                    // interval runs from the 1st at midnight to the 31st at 23:59:59.999.
                    interval = new Interval(startDate, startDate.plusMonths(1).minusMillis(1));
                    break;
                case ALL:
                    return Predicates.alwaysTrue();
            }

            return Item.getPredicateInInterval(interval);
        }

        /**
         * ALL has no bounds, so it gives null.
         */
        public Interval getInterval() {
            if (this == ALL)
                return null;

            DateTime startDate;
            // No zone is set here, so midnight is taken in the default zone of new DateTime().
            DateTime now = new DateTime().withMillisOfDay(0);
            switch (this) {
                case TODAY:
                    return new Interval(now, now.plusDays(1).minusMillis(1));
                case WEEK_THIS:
                case WEEK_NEXT:
                case WEEK_AFTER_NEXT:
                    // Mountain customers count weeks from Saturday
                    if (ClientConfig.getInstance().isCustomerTypeMountain())
                        startDate = now.minusDays((now.getDayOfWeek() + 1) % 7);
                    else
                        startDate = now.withDayOfWeek(DateTimeConstants.MONDAY);
                    if (this == WEEK_NEXT)
                        startDate = startDate.plusDays(7);
                    else if (this == WEEK_AFTER_NEXT)
                        startDate = startDate.plusDays(14);
                    return new Interval(startDate, startDate.plusDays(7).minusMillis(1));
                case WEEK_END_THIS:
                    startDate = now.withDayOfWeek(DateTimeConstants.SATURDAY);
                    return new Interval(startDate, startDate.plusDays(2).minusMillis(1));
                case MONTH:
                    startDate = now.withDayOfMonth(1);
                    return new Interval(startDate, startDate.plusMonths(1).minusMillis(1));
            }

            return null;
        }
    };
}
