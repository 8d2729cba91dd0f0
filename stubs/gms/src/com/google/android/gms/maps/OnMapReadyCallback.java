// Stand-in for the Google Maps Android API (play-services-maps), because Google Play services cannot run here
// (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.maps;

/**
 * Told when a map is ready, after {@link SupportMapFragment#getMapAsync}.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
