/*
 * Lists the configuration's top categories as check boxes in a pane found inside the parent view,
 * and remembers by id which ones are unchecked. The predicate lets an item through when any
 * still-checked top category holds its id, directly or in some descendant category. getView must
 * run before setConfiguration, which rebuilds the pane and reapplies the unchecked ids, so a
 * choice survives a new configuration whose categories keep their ids.
 */
package fr.zenberel.modules.dynamic.ui.filter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import fr.zenberel.modules.dynamic.R;
import fr.zenberel.modules.dynamic.core.model.Category;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.ui.OnItemSelected;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.Interval;

/**
 * A checklist of the top categories in the listing's side drawer: the items of the unchecked ones
 * are left out. It is offered when there are at least two top categories.
 */
public class FilterCategoryDelegate implements FilterInterface {

    private OnItemSelected callback;
    private Configuration configuration;
    private ViewGroup pane;
    /**
     * Ids of the unchecked top categories; while it is empty every item passes.
     */
    private final Set<Long> unchecked = new HashSet<>();

    /**
     * @param sourceId the listing's source
     */
    public FilterCategoryDelegate(long sourceId) {
    }

    @Override
    public Predicate<Item> getPredicate() {
        if (unchecked.isEmpty() || configuration == null) {
            return Predicates.alwaysTrue();
        }
        // An item in several top categories passes as soon as one of them is checked: with A
        // checked and B unchecked, an item held by both still passes.
        return item -> {
            for (Category category : configuration.getCategories()) {
                if (!unchecked.contains(category.getId()) && contains(category, item.getId())) {
                    return true;
                }
            }
            return false;
        };
    }

    /**
     * Depth-first: searches the category's own item ids, then each child in turn, stopping at the
     * first hit; null lists count as empty.
     */
    private static boolean contains(Category category, long itemId) {
        if (category.getItems() != null && category.getItems().contains(itemId)) {
            return true;
        }
        if (category.getCategories() != null) {
            for (Category child : category.getCategories()) {
                if (contains(child, itemId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Interval getDateInterval() {
        return null;
    }

    /**
     * Fills the drawer's pane, whose view it returns.
     */
    @Override
    public View getView(Context context, ViewGroup parent) {
        pane = parent.findViewById(R.id.pane);
        return pane;
    }

    @Override
    public boolean isAvailable() {
        return configuration != null && configuration.getCategories() != null && configuration.getCategories().size() >= 2;
    }

    @Override
    public void setCallback(OnItemSelected callback) {
        this.callback = callback;
    }

    @Override
    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        pane.removeAllViews();
        // With fewer than two top categories the pane stays empty.
        if (!isAvailable()) {
            return;
        }
        for (Category category : configuration.getCategories()) {
            CheckBox checkBox = new CheckBox(pane.getContext());
            checkBox.setText(category.getName());
            // Set before the listener is attached, so restoring the state neither changes the set
            // nor calls back.
            checkBox.setChecked(!unchecked.contains(category.getId()));
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                if (checked) {
                    unchecked.remove(category.getId());
                } else {
                    unchecked.add(category.getId());
                }
                if (callback != null) {
                    callback.onFilterChange();
                }
            });
            pane.addView(checkBox);
        }
    }

    @Override
    public void setCurrentCategory(Category category) {
    }

    @Override
    public void setItems(List<Item> items, Interval interval) {
    }
}
