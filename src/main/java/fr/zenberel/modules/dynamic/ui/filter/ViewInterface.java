/*
 * Declares the calls that every part of a listing screen takes; the filters in this package ignore
 * the ones they have no use for, such as setItems.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;

import java.util.List;

import org.joda.time.Interval;

/**
 * A part of a listing screen that follows its configuration, current category and filtered items.
 */
public interface ViewInterface {

    /**
     * The receiver of this part's choices.
     */
    void setCallback(OnItemSelected callback);

    void setConfiguration(Configuration configuration);

    void setCurrentCategory(Category category);

    /**
     * The items that pass the filters, and the dates the top filter chose (null for any).
     */
    void setItems(List<Item> items, Interval interval);
}
