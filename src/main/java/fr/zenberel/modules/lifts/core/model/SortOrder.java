package fr.zenberel.modules.lifts.core.model;

/**
 * The order through which ways are sorted.
 */
public enum SortOrder {
    /**
     * Sort modes for way lists, read from the JSON field "sort".
     */
    NORMAL, ALPHABETICAL
}
