/*
 * Ties a marker to its category and to the view that draws it, plus square and hideOnZoom flags
 * that stay public and mutable after construction.
 */
package fr.zenberel.modules.runwaymap.core.model;

import fr.zenberel.modules.runwaymap.ui.WayStateView;

public class MarkerHolder {
    public final GalleryCategory category;
    public final TileMarker marker;
    public final WayStateView view;
    public boolean square;
    public boolean hideOnZoom;

    public MarkerHolder(GalleryCategory category, TileMarker marker, WayStateView view, boolean square, boolean hideOnZoom) {
        this.category = category;
        this.marker = marker;
        this.view = view;
        this.square = square;
        this.hideOnZoom = hideOnZoom;
    }
}
