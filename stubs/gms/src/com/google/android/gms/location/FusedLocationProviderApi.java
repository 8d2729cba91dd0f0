// Stand-in for the Play-services location API (play-services-location), because Google Play services cannot run
// here (the app is built and run under Robolectric). It hands on to android.location.LocationManager, whose position
// a Robolectric run sets through ShadowLocationManager. Only the members the app calls.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The old form of the fused location API, {@link LocationServices#FusedLocationApi}, working through a
 * {@link GoogleApiClient}.
 */
public interface FusedLocationProviderApi {

    /**
     * The newest last known position, or null.
     */
    Location getLastLocation(GoogleApiClient client);

    /**
     * Sends each new position to the listener on the calling thread's looper (the main looper when it has none).
     */
    PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener);

    PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
