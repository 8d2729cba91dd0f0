// Stand-in for the Google Maps Android API (play-services-maps), because Google Play services cannot run here
// (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move made by {@link CameraUpdateFactory}, applied by {@link GoogleMap#moveCamera} or
 * {@link GoogleMap#animateCamera}.
 */
public final class CameraUpdate {

    /**
     * Computes the new camera from the current one and the map's size in pixels.
     */
    interface Move {

        CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
        return move.apply(current, mapWidth, mapHeight);
    }
}
