// Stand-in for the Play-services location API (play-services-location), because Google Play services cannot run
// here (the app is built and run under Robolectric). It hands on to android.location.LocationManager, whose position
// a Robolectric run sets through ShadowLocationManager. Only the members the app calls.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Checks that the device's location settings allow the requests (see {@link LocationSettingsResult}).
 */
public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    /**
     * Succeeds when the GPS or network provider is on; otherwise fails with a {@link ResolvableApiException} whose
     * status is {@link LocationSettingsStatusCodes#RESOLUTION_REQUIRED} and whose resolution opens the location
     * settings screen. The task is already complete.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationSettingsResult result = LocationSettingsResult.check(context);
        if (result.getStatus().isSuccess()) return Tasks.forResult(new LocationSettingsResponse(result));
        return Tasks.forException(new ResolvableApiException(result.getStatus()));
    }
}
