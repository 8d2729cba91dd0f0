// Stand-in for the Google Maps Android API (play-services-maps), because Google Play services cannot run here
// (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on the map, made by {@code GoogleMap.addPolyline}; equality is identity.
 */
public final class Polyline {

    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final boolean clickable;
    private Object tag;
    private boolean removed;

    /**
     * Called by {@code GoogleMap.addPolyline}; the app itself never makes lines.
     */
    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
        clickable = options.isClickable();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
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
     * Takes the line off its map.
     */
    public void remove() {
        // This only sets the flag that isRemoved reports. Unlike the real Polyline, nothing is
        // taken off a map.
        removed = true;
    }

    /**
     * True once removed, by {@link #remove()} or by clearing the map (a stand-in helper).
     */
    public boolean isRemoved() {
        return removed;
    }
}
