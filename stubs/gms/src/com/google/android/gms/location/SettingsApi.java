// Stand-in for the Play-services location API (play-services-location), because Google Play services cannot run
// here (the app is built and run under Robolectric). It hands on to android.location.LocationManager, whose position
// a Robolectric run sets through ShadowLocationManager. Only the members the app calls.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/**
 * The old form of the settings check, {@link LocationServices#SettingsApi}.
 */
public interface SettingsApi {

    /**
     * See {@link LocationSettingsResult}: SUCCESS when the GPS or network provider is on, else RESOLUTION_REQUIRED.
     */
    PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
            LocationSettingsRequest request);
}
