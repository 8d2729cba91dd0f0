// Stand-in for the Play-services location API (play-services-location), because Google Play services cannot run
// here (the app is built and run under Robolectric). It hands on to android.location.LocationManager, whose position
// a Robolectric run sets through ShadowLocationManager. Only the members the app calls.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * The answer of a location settings check: its status and the providers' states.
 */
public final class LocationSettingsResult implements Result {

    private final Status status;
    private final LocationSettingsStates locationSettingsStates;

    LocationSettingsResult(Status status, LocationSettingsStates locationSettingsStates) {
        this.status = status;
        this.locationSettingsStates = locationSettingsStates;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return locationSettingsStates;
    }

    /**
     * Satisfied (SUCCESS) when the GPS or network provider is on. Otherwise RESOLUTION_REQUIRED, with a resolution
     * that opens the location settings screen.
     */
    static LocationSettingsResult check(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationSettingsStates states = new LocationSettingsStates(
                isEnabled(locationManager, LocationManager.GPS_PROVIDER),
                isEnabled(locationManager, LocationManager.NETWORK_PROVIDER));
        // Either provider being on is enough whatever the requests ask, so high accuracy with GPS
        // off succeeds here, where Play services asks for a resolution.
        if (states.isLocationUsable()) return new LocationSettingsResult(Status.RESULT_SUCCESS, states);

        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // This opens the settings screen, while Play services' resolution shows a dialog that
        // turns location on.
        PendingIntent resolution = PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE);
        Status status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is turned off", resolution);
        return new LocationSettingsResult(status, states);
    }

    private static boolean isEnabled(LocationManager locationManager, String provider) {
        return locationManager != null && locationManager.getAllProviders().contains(provider)
                && locationManager.isProviderEnabled(provider);
    }
}
