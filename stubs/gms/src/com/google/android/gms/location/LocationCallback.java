// Stand-in for the Play-services location API (play-services-location), because Google Play services cannot run
// here (the app is built and run under Robolectric). It hands on to android.location.LocationManager, whose position
// a Robolectric run sets through ShadowLocationManager. Only the members the app calls.
package com.google.android.gms.location;

/**
 * Receives positions from {@link FusedLocationProviderClient#requestLocationUpdates}; override what is needed.
 */
public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
