// Stand-in for the Google Maps Android API (play-services-maps), because Google Play services cannot run here
// (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An area on the map, made by {@code GoogleMap.addPolygon}; equality is identity.
 */
public final class Polygon {

    private final List<LatLng> points;
    /**
     * Colours, stroke width and clickability are fixed at creation; the real Polygon has setters
     * for them.
     */
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;
    private final boolean clickable;
    private Object tag;
    private boolean removed;

    /**
     * Called by {@code GoogleMap.addPolygon}; the app itself never makes areas.
     */
    public Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.getPoints());
        fillColor = options.getFillColor();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
        clickable = options.isClickable();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isClickable() {
        return clickable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Takes the area off its map.
     */
    public void remove() {
        removed = true;
    }

    /**
     * True once removed, by {@link #remove()} or by clearing the map (a stand-in helper).
     */
    public boolean isRemoved() {
        return removed;
    }
}
