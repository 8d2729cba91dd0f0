// Stand-in for the Play-services location API (play-services-location), because Google Play services cannot run
// here (the app is built and run under Robolectric). It hands on to android.location.LocationManager, whose position
// a Robolectric run sets through ShadowLocationManager. Only the members the app calls.
package com.google.android.gms.location;

import android.location.Location;

/**
 * Receives positions from {@code LocationServices.FusedLocationApi.requestLocationUpdates}.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
