/*
 * The callback a listing screen gives its list, map and filter parts. They report taps and filter
 * changes through it instead of acting on them themselves.
 */
package fr.zenberel.modules.dynamic.ui;

import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Item;

/**
 * What the parts of a listing (map, list, filters) tell the screen that holds them.
 */
public interface OnItemSelected {

    /**
     * The list page calls this when an item row is tapped, and only when a callback is set.
     */
    void onItemSelected(Item item);

    /**
     * The category is entered; with allowAutoSelect, a category left with one item opens it.
     */
    void onCategorySelected(Category category, boolean allowAutoSelect);

    void onParentCategorySelected();

    /**
     * A filter's choice changed: the items are filtered again.
     */
    void onFilterChange();
}
