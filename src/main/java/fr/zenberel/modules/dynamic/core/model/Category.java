/*
 * Holds one node of the category tree read from a listing's configuration. Each node nests its
 * children, so the tree is walked by recursion. Items are referenced by id only, and the list page
 * resolves them against the loaded item list. Jackson fills the fields; the icon colour arrives as
 * text that the private setter turns into an int.
 */
package fr.zenberel.modules.dynamic.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.dashboard.data.TileView;
import fr.zenberel.modules.common.model.item.article.ViewType;
import fr.zenberel.modules.common.utils.ColorUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A node of a listing's category tree: its sub-categories and the ids of its items, with how they
 * show (icon, colour, tile, view, sort).
 */
public class Category implements Serializable {
    private long id;
    private String name;
    private List<Category> categories;
    private List<Long> items;
    private TileView tileView;
    private boolean mapViewDefault;
    private String analytics;
    private String listIconURL;
    private int listIconColor;
    private ViewType view;
    /**
     * getSort may return null; the list page then lists the category as NORMAL.
     */
    protected SortType sort;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Long> getItems() {
        return items;
    }

    public TileView getTileView() {
        return tileView;
    }

    public boolean isMapViewDefault() {
        return mapViewDefault;
    }

    public String getAnalytics() {
        return analytics;
    }

    public String getListIconURL() {
        return listIconURL;
    }

    /**
     * The colour of the category's icon, as an ARGB int.
     */
    public int getListIconColor() {
        return listIconColor;
    }

    /**
     * Jackson calls this private setter for the JSON key, so the colour text is parsed once at
     * load and getListIconColor never parses.
     */
    @JsonProperty("listIconColor")
    private void setListIconColor(String color) {
        listIconColor = ColorUtils.parseColor(color);
    }

    public ViewType getView() {
        return view;
    }

    public SortType getSort() {
        return sort;
    }

    /**
     * This category or the first one below it with the id; null when there is none.
     */
    public Category getCategoryWithId(long id) {
        // Depth-first, node before children, in list order, so when an id appears twice the first
        // match in that order wins. Example: root 1 with children 2 (which holds 5) and 3; asking
        // for 5 checks 1, 2, 5 and never reaches 3.
        if (this.id == id) {
            return this;
        }
        // A leaf may have null children; its branch then ends with null and the search moves on to
        // the next sibling.
        if (categories != null) {
            for (Category category : categories) {
                Category found = category.getCategoryWithId(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
