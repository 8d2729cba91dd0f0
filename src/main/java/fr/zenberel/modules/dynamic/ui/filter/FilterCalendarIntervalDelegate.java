/*
 * Holds a from-day and a to-day chosen with two platform date pickers, and turns them into one
 * Joda interval that both the item predicate and getDateInterval use. getView must run first: it
 * binds the two buttons that showDates writes into, and each button opens pick. A pick sets one
 * end, pulls the other end along so the interval stays ordered, refreshes both labels and then
 * tells the callback that the filter changed.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Predicate;

import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;

import java.util.List;

import org.joda.time.Interval;
import org.joda.time.LocalDate;

/**
 * Two date pickers, from and to; once both days are chosen, the items open between them pass.
 */
public class FilterCalendarIntervalDelegate implements FilterInterface {

    private OnItemSelected callback;
    private LocalDate start;
    private LocalDate end;
    private TextView startButton;
    private TextView endButton;

    @Override
    public Predicate<Item> getPredicate() {
        return Item.getPredicateInInterval(getDateInterval());
    }

    /**
     * From the start of the first day to the end of the last; null until both are chosen.
     */
    @Override
    public Interval getDateInterval() {
        if (start == null || end == null) {
            return null;
        }
        // Runs from midnight of the first day to one millisecond before midnight after the last,
        // in the default time zone, so both days are whole: day 10 to day 12 gives 00:00:00.000 of
        // day 10 to 23:59:59.999 of day 12.
        return new Interval(start.toDateTimeAtStartOfDay(), end.plusDays(1).toDateTimeAtStartOfDay().minusMillis(1));
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.lp_dynamic_filter_interval, parent, false);
        startButton = view.findViewById(R.id.start);
        endButton = view.findViewById(R.id.end);
        startButton.setOnClickListener(v -> pick(v.getContext(), true));
        endButton.setOnClickListener(v -> pick(v.getContext(), false));
        showDates();
        return view;
    }

    private void pick(Context context, boolean isStart) {
        // An end not yet set opens the picker on the start day when there is one, else on today.
        LocalDate shown = isStart ? start : end;
        if (shown == null) {
            shown = start != null ? start : LocalDate.now();
        }
        new DatePickerDialog(context, (picker, year, month, day) -> {
            // The platform picker counts months from 0 and Joda from 1, hence the +1 here and the
            // -1 when the picker is opened.
            LocalDate date = new LocalDate(year, month + 1, day);
            if (isStart) {
                start = date;
            } else {
                end = date;
            }
            // The interval never ends before it starts.
            if (start != null && end != null && end.isBefore(start)) {
                // The side just picked is kept and the other one moves: with the end on day 12,
                // picking day 15 as start gives 15 to 15, and picking day 8 as end with start day
                // 12 gives 8 to 8.
                if (isStart) {
                    end = start;
                } else {
                    start = end;
                }
            }
            showDates();
            if (callback != null) {
                callback.onFilterChange();
            }
        }, shown.getYear(), shown.getMonthOfYear() - 1, shown.getDayOfMonth()).show();
    }

    private void showDates() {
        startButton.setText(start != null ? DateUtils.formatLongDate(start.toDateTimeAtStartOfDay()) : startButton.getContext().getString(R.string.lp_dynamic_filter_from));
        endButton.setText(end != null ? DateUtils.formatLongDate(end.toDateTimeAtStartOfDay()) : endButton.getContext().getString(R.string.lp_dynamic_filter_to));
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void setCallback(OnItemSelected callback) {
        this.callback = callback;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
    }

    @Override
    public void setCurrentCategory(Category category) {
    }

    @Override
    public void setItems(List<Item> items, Interval interval) {
    }
}
