/*
 * Lists the ways a category can present its children; there is one so far.
 */
package fr.zenberel.modules.common.category.core.model;

/**
 * How a category shows its sub-categories: folded under it until the user opens it.
 */
public enum DisplayMode {
    COLLAPSIBLE
}
