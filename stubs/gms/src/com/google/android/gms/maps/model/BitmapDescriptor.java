// Stand-in for the Google Maps Android API (play-services-maps), because Google Play services cannot run here
// (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * A marker image, made by {@link BitmapDescriptorFactory}. It keeps what it was made from, so tests can read it.
 */
public final class BitmapDescriptor {

    /**
     * The real descriptor exposes none of these; nothing can be read back from it.
     */
    private final Bitmap bitmap;
    private final int resourceId;
    private final Float hue;

    BitmapDescriptor(Bitmap bitmap, int resourceId, Float hue) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /**
     * The bitmap given to fromBitmap, else null.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The resource given to fromResource, else 0.
     */
    public int getResourceId() {
        return resourceId;
    }

    /**
     * The hue of a default marker, else null.
     */
    public Float getHue() {
        return hue;
    }
}
