// Stand-in for the Google Maps Android API (play-services-maps), because Google Play services cannot run here
// (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A marker on the map, made by {@code GoogleMap.addMarker}. It keeps its position, title, snippet, icon, anchor,
 * tag and visibility; equality is identity.
 */
public final class Marker {

    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private Object tag;
    private boolean visible;
    private boolean removed;
    private float anchorU = 0.5f;
    private float anchorV = 1f;

    /**
     * Called by {@code GoogleMap.addMarker}; the app itself never makes markers.
     */
    public Marker(MarkerOptions options) {
        position = options.getPosition();
        title = options.getTitle();
        snippet = options.getSnippet();
        icon = options.getIcon();
        visible = options.isVisible();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     * The current image (a stand-in helper for tests: the real Marker cannot be read back).
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /**
     * The point of the icon placed on the position, as fractions of its width and height; bottom centre (0.5, 1)
     * unless set.
     */
    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    /**
     * The horizontal anchor (a stand-in helper for tests).
     */
    public float getAnchorU() {
        return anchorU;
    }

    /**
     * The vertical anchor (a stand-in helper for tests).
     */
    public float getAnchorV() {
        return anchorV;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Takes the marker off its map.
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
