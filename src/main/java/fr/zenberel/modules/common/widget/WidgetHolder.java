/*
 * Describes one dashboard widget: the Source that draws it, its TileView, its visibility flags,
 * and what the user chose for it. It is Serializable, and its uuid is drawn at construction, so
 * every instance, copies included, gets its own. Java deserialization restores the stored uuid
 * instead of drawing a new one. Width and height come from the tile.
 */
package fr.zenberel.modules.common.widget;

import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.dashboard.data.TileInterface;
import fr.zenberel.modules.common.dashboard.data.TileView;

import java.io.Serializable;
import java.util.UUID;

/**
 * One widget of the dashboard: the source that draws it, its tile, and what the user chose for it
 * (its place, and the item or category it shows).
 */
public class WidgetHolder implements TileInterface, Serializable {

    private final Source source;
    private final boolean visible;
    private final boolean showOnDashboard;
    /**
     * A new random value for each constructed object, which makes it the one field that tells two
     * copies of the same source and tile apart.
     */
    private final String uuid = UUID.randomUUID().toString();
    private TileView tileView;
    private String title;
    private String itemId;
    private String categoryId;
    private int order;
    private boolean ignoreConfig;

    public WidgetHolder(Source source, TileView tileView, boolean visible, boolean showOnDashboard) {
        this.source = source;
        // Never null after construction; setTileView stores whatever it is given, and getWidth and
        // getHeight read it without a check.
        this.tileView = tileView != null ? tileView : new TileView();
        this.visible = visible;
        this.showOnDashboard = showOnDashboard;
    }

    /**
     * A new widget of the same source and tile, with its own uuid and no user choice.
     */
    public WidgetHolder getEmptyCopy() {
        // The copy shares the same TileView object, so later changes to that tile show on both
        // holders.
        return new WidgetHolder(source, tileView, visible, showOnDashboard);
    }

    public Source getSource() {
        return source;
    }

    /**
     * The dashboard saves a widget under its source's tile reference.
     */
    public long getTileReference() {
        // Calls the source without a null check; the constructor accepts a null source.
        return source.getTileReference();
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean showOnDashboard() {
        return showOnDashboard;
    }

    @Override
    public TileView getTileView() {
        return tileView;
    }

    public void setTileView(TileView tileView) {
        this.tileView = tileView;
    }

    public String getTitle() {
        // Falls back to the source's name until a title is set; setTitle(null) restores that
        // fallback.
        return title != null ? title : source.getName();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * A widget the user added for one item, outside the configuration's tile limits.
     */
    public boolean isIgnoreConfig() {
        return ignoreConfig;
    }

    public void setIgnoreConfig(boolean ignoreConfig) {
        this.ignoreConfig = ignoreConfig;
    }

    @Override
    public int getWidth() {
        // Size follows the tile, so replacing the tile view resizes the widget.
        return tileView.getWidth();
    }

    @Override
    public int getHeight() {
        return tileView.getHeight();
    }
}
