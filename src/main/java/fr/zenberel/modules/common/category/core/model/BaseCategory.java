package fr.zenberel.modules.common.category.core.model;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Base model for a category.
 */
public class BaseCategory implements Serializable, Comparable<BaseCategory>, CollectionUtils.AlphaSortable {

    private String id;
    private String label;
    private String icon;
    private boolean refreshEnabled;
    private long refreshFrequency;
    private List<BaseCategory> children;
    /**
     * Selection is per-instance UI state, starting unselected; getPredicateIsSelected reads it.
     */
    private boolean isSelected = false;
    /**
     * Never null: the setter maps null back to COLLAPSIBLE.
     */
    private DisplayMode displayMode = DisplayMode.COLLAPSIBLE;

    /**
     * @return the category's id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the category's label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return the category's icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * @return the category's refresh status
     */
    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    /**
     * @return the refresh frequency
     */
    public long getRefreshFrequency() {
        return refreshFrequency;
    }

    /**
     * Alphabetical sorting uses the label, while compareTo orders by id, so the two orderings can
     * differ.
     */
    @Override
    public String getName() {
        return getLabel();
    }

    /**
     * @return the list of sub categories
     */
    public List<BaseCategory> getChildren() {
        return children;
    }

    /**
     * @return true if the category is selected by the user
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Set the category status
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * @return the category's display mode
     */
    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * Set the category's display mode, falling back to collapsible when null
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode == null ? DisplayMode.COLLAPSIBLE : displayMode;
    }

    @Override
    public String toString() {
        // May return null when no label was set.
        return this.label;
    }

    @Override
    public int compareTo(BaseCategory another) {
        // The identity check short-circuits before comparing ids, including when both ids are
        // null.
        if (this == another) {
            return 0;
        }
        // Ordering is by id only, so two categories with the same id and different labels compare
        // as equal.
        return StringUtils.compare(id, another.id);
    }

    /**
     * Return the condition that specifies that the conditioned category is selected
     *
     * @return The predicate to provide to the filter method.
     */
    public static Predicate<BaseCategory> getPredicateIsSelected() {
        // A null element is rejected rather than throwing, so filtering a list containing nulls
        // drops them.
        return new Predicate<BaseCategory>() {
            @Override
            public boolean apply(BaseCategory category) {
                return category != null && category.isSelected();
            }
        };
    }

    /**
     * Return the condition that specifies that the identifiant of the conditioned category match the selected identifiants
     *
     * @param categoryIds The list of identifier of the category to test.
     * @return The predicate to provide to the filter method.
     */

    public static Predicate<BaseCategory> getPredicateIdIn(final List<String> categoryIds) {
        return new Predicate<BaseCategory>() {
            @Override
            public boolean apply(BaseCategory category) {
                // categoryIds is captured, not copied; later changes to that list change what the
                // predicate matches. A null list throws on the first non-null category.
                return category != null && categoryIds.contains(category.getId());
            }
        };
    }

    /**
     * Matches categories whose name contains the filter, ignoring case and going through
     * diacriticsFormat on both sides. An empty or null filter matches everything, including null
     * categories.
     */
    public static Predicate<BaseCategory> getPredicateNameContains(final String filter) {
        if (StringUtils.isEmpty(filter)) {
            return Predicates.alwaysTrue();
        }
        // The filter is normalized once here instead of on every apply call.
        final String f = StringUtils.diacriticsFormat(filter.toLowerCase());
        return new Predicate<BaseCategory>() {
            @Override
            public boolean apply(BaseCategory category) {
                // Categories without a name never match a non-empty filter.
                return category != null && category.getName() != null
                        && StringUtils.diacriticsFormat(category.getName().toLowerCase()).contains(f);
            }
        };
    }

}
