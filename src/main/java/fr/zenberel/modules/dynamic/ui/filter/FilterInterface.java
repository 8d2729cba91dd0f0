/*
 * Is implemented by each filter of a listing, which adds an item predicate, a date range and its
 * own view to the shared view callbacks.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Predicate;

import fr.zenberel.modules.dynamic.core.model.Item;

import org.joda.time.Interval;

/**
 * A filter of a listing: the items it lets through, the dates it chose and its view.
 */
public interface FilterInterface extends ViewInterface {

    /**
     * The items this filter keeps.
     */
    Predicate<Item> getPredicate();

    /**
     * The dates the filter chose; null for any date.
     */
    Interval getDateInterval();

    View getView(Context context, ViewGroup parent);

    /**
     * Whether the filter has anything to offer.
     */
    boolean isAvailable();
}
