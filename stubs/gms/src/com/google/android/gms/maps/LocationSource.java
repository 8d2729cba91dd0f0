// Stand-in for the Google Maps Android API (play-services-maps), because Google Play services cannot run here
// (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.maps;

import android.location.Location;

/**
 * A source of the user's position for the map's my-location layer ({@link GoogleMap#setLocationSource}).
 */
public interface LocationSource {

    /**
     * Starts sending positions to the listener.
     */
    void activate(OnLocationChangedListener listener);

    /**
     * Stops sending positions.
     */
    void deactivate();

    /**
     * Receives the positions of a LocationSource.
     */
    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }
}
