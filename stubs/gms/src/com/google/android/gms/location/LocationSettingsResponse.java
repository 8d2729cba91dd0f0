// Stand-in for the Play-services location API (play-services-location), because Google Play services cannot run
// here (the app is built and run under Robolectric). It hands on to android.location.LocationManager, whose position
// a Robolectric run sets through ShadowLocationManager. Only the members the app calls.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Response;

/**
 * The successful answer of {@link SettingsClient#checkLocationSettings}.
 */
public class LocationSettingsResponse extends Response<LocationSettingsResult> {

    LocationSettingsResponse(LocationSettingsResult result) {
        super(result);
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return getResult().getLocationSettingsStates();
    }
}
