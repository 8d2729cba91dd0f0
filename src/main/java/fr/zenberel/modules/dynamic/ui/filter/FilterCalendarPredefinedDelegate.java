/*
 * Shows one button per period listed by the configuration's predefined-calendar filter and filters
 * by the selected period, whose own predicate and interval are returned unchanged. getView must
 * run before setConfiguration, which clears and refills the button bar that getView binds. Until
 * the user taps a button, the selection follows the first listed period; after a tap it is kept
 * through new configurations as long as that period is still listed.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Predicate;

import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Filter;
import fr.zenberel.modules.dynamic.core.model.FilterCalendarPredefined;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;

import java.util.List;

import org.joda.time.Interval;

/**
 * A button per period the configuration offers (today, this week...); the chosen one, at first
 * the first, keeps the items open in that period.
 */
public class FilterCalendarPredefinedDelegate implements FilterInterface {

    private OnItemSelected callback;
    private ViewGroup buttons;
    /**
     * Until a configuration lists periods, the predicate and interval come from ALL.
     */
    private FilterCalendarPredefined.Period selected = FilterCalendarPredefined.Period.ALL;
    /**
     * Set by the first tap; tells setConfiguration to keep the user's period rather than reset to
     * the first one.
     */
    private boolean chosen;

    @Override
    public Predicate<Item> getPredicate() {
        return selected.getPredicate();
    }

    @Override
    public Interval getDateInterval() {
        return selected.getInterval();
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.lp_dynamic_filter_bar, parent, false);
        buttons = view.findViewById(R.id.buttons);
        return view;
    }

    @Override
    public boolean isAvailable() {
        // False until setConfiguration has added at least one button.
        return buttons != null && buttons.getChildCount() > 0;
    }

    @Override
    public void setCallback(OnItemSelected callback) {
        this.callback = callback;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        List<FilterCalendarPredefined.Period> periods = null;
        if (configuration.getFilter() != null) {
            for (Filter filter : configuration.getFilter()) {
                if (filter instanceof FilterCalendarPredefined) {
                    // There is no break, so when several such filters exist, the last one's
                    // periods win.
                    periods = ((FilterCalendarPredefined) filter).getPeriod();
                }
            }
        }
        buttons.removeAllViews();
        // With no periods the bar stays empty, so isAvailable turns false, and the previous
        // selection is left as it was.
        if (periods == null || periods.isEmpty()) {
            return;
        }
        if (!chosen || !periods.contains(selected)) {
            selected = periods.get(0);
        }
        LayoutInflater inflater = LayoutInflater.from(buttons.getContext());
        for (FilterCalendarPredefined.Period period : periods) {
            TextView button = (TextView) inflater.inflate(R.layout.lp_dynamic_filter_button, buttons, false);
            button.setText(period.name);
            button.setSelected(period == selected);
            button.setOnClickListener(v -> {
                selected = period;
                chosen = true;
                for (int i = 0; i < buttons.getChildCount(); i++) {
                    // Marks only the tapped view, compared by identity, so exactly one button
                    // shows as selected.
                    buttons.getChildAt(i).setSelected(buttons.getChildAt(i) == v);
                }
                if (callback != null) {
                    callback.onFilterChange();
                }
            });
            buttons.addView(button);
        }
    }

    @Override
    public void setCurrentCategory(Category category) {
    }

    @Override
    public void setItems(List<Item> items, Interval interval) {
    }
}
