/*
 * Names a category's sort; the list page uses NORMAL when a category gives none.
 */
package fr.zenberel.modules.dynamic.core.model;

/**
 * How a category's items are listed: as served, nearest first, by name, or by their last opening
 * date (latest first, or earliest first).
 */
public enum SortType {
    NORMAL, DISTANCE, ALPHABETICAL, START_EVENT_DATE_DESC, START_EVENT_DATE_ASC
}
