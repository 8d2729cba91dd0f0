/*
 * Lists the two ways an article can show its associated items.
 */
package fr.zenberel.modules.common.model.item.article;

/**
 * How an article shows its associated items: a sliding row or a list.
 */
public enum DisplayMode {
    SLIDING,
    LIST
}
