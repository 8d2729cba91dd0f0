/*
 * Holds the two values shared by every side-menu entry: the source it opens and its position in
 * the order. Both are fixed at construction, and subclasses add what the entry displays.
 */
package fr.zenberel.modules.common.menu;

import fr.zenberel.modules.common.config.Source;

/**
 * An entry of the side menu, at its place in the configured order.
 */
public abstract class MenuHolder {

    private final Source source;
    private final int order;

    protected MenuHolder(Source source, int order) {
        this.source = source;
        this.order = order;
    }

    /**
     * The module the entry opens; null for a section title.
     */
    public Source getSource() {
        return source;
    }

    public int getOrder() {
        return order;
    }
}
