/*
 * Lists the three ways a list of items can be presented.
 */
package fr.zenberel.modules.common.model.item.article;

/**
 * How a list of items is shown: on a map, as a list, or both.
 */
public enum ViewType {
    MAP,
    LIST,
    GLOBAL
}
