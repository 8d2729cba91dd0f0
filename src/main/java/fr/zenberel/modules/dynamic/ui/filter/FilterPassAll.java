/*
 * Implements the filter contract with no effect: the predicate passes every item and no date range
 * is chosen. It offers no view and always reports itself unavailable, so nothing is shown for it,
 * and all view callbacks are ignored.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;

import java.util.List;

import org.joda.time.Interval;

/**
 * No filter: every item passes, and there is nothing to show.
 */
public class FilterPassAll implements FilterInterface {

    @Override
    public Predicate<Item> getPredicate() {
        return Predicates.alwaysTrue();
    }

    @Override
    public Interval getDateInterval() {
        return null;
    }

    @Override
    public View getView(Context context, ViewGroup parent) {
        // Returns no view, in line with isAvailable, which is always false.
        return null;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    /**
     * The callback is dropped, as this filter never changes.
     */
    @Override
    public void setCallback(OnItemSelected callback) {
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
