/*
 * Extends a category with display settings for the module and answers tree questions about the
 * categories below it: which category holds an item, which category is another's parent, and which
 * tile view an item inherits. Categories link down through getCategories and list item ids through
 * getItems. Every search walks depth first from this configuration as root and compares categories
 * by identity, not equality.
 */
package fr.zenberel.modules.dynamic.core.model;

import fr.zenberel.modules.common.dashboard.data.TileView;

import java.util.List;

public class Configuration extends Category {
    private boolean addToDashboard;
    private boolean displaySearch;
    private boolean displaySort;
    private boolean enableMapView;
    private List<Zone> zones;
    private String zonesLabel;
    private int defaultZoneId;
    private int displayType;
    private boolean displayTitle;
    private String placeholderUrl;
    private List<Filter> filter;
    private int tilePadding;


    public boolean isEnableMapView() {
        return enableMapView;
    }

    public List<Zone> getZones() {
        return zones;
    }

    public String getZonesLabel() {
        return zonesLabel;
    }

    public int getDefaultZoneId() {
        return defaultZoneId;
    }

    public int getDisplayType() {
        return displayType;
    }

    public boolean isDisplayTitle() {
        return displayTitle;
    }

    public String getPlaceholderUrl() {
        return placeholderUrl;
    }

    public List<Filter> getFilter() {
        return filter;
    }

    public int getTilePadding() {
        return tilePadding;
    }

    /**
     * Returns null for a null category, for this root itself, and for a category not found in the
     * tree.
     */
    public Category getParentCategory(Category category) {
        if (category == null || category == this)
            return null;

        return recursiveGetParent(this, category);
    }


    private Category recursiveGetParent(Category root, Category search) {
        if (root.getCategories() != null) {
            for (Category child : root.getCategories()) {
                if (child == search)
                    return root;

                Category category = recursiveGetParent(child, search);
                if (category != null)
                    return category;
            }
        }

        return null;
    }

    public Category getCategory(Item item) {
        if (item == null)
            return null;

        return recursiveGetCategory(this, item);
    }

    /**
     * Returns the first category, in depth-first order with a parent checked before its children,
     * whose item id list contains the item's id.
     */
    private Category recursiveGetCategory(Category root, Item search) {
        List<Long> items = root.getItems();

        if (items != null && items.contains(search.getId())) {
            return root;
        }

        if (root.getCategories() != null) {
            for (Category child : root.getCategories()) {
                Category category = recursiveGetCategory(child, search);
                if (category != null)
                    return category;
            }
        }

        return null;
    }

    /**
     * The item's own tile view wins; otherwise the search climbs from its category through the
     * parents. Example: with B under the root and C under B holding the item, and only B having a
     * tile view, C yields none and B's is returned.
     */
    public TileView getTileView(Item item) {
        if (item == null)
            return null;

        if (item.getTileView() != null)
            return item.getTileView();

        return recursiveGetTileView(getCategory(item));
    }

    /**
     * Each step calls getParentCategory, which walks the tree again from the root. The climb ends
     * with null once the root has been checked, because the root has no parent.
     */
    private TileView recursiveGetTileView(Category search) {
        if (search == null)
            return null;
        else if (search.getTileView() != null)
            return search.getTileView();
        else
            return recursiveGetTileView(getParentCategory(search));
    }

    /**
     * Writes the sort field inherited from Category.
     */
    public void setDefaultSort(SortType defaultSort) {
        this.sort = defaultSort;
    }

    public boolean isDisplaySearch() {
        return displaySearch;
    }

    public boolean isDisplaySort() {
        return displaySort;
    }

    public boolean isAddToDashboard() {
        return addToDashboard;
    }
}
