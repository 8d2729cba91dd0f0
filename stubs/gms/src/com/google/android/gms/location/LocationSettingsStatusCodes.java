// Stand-in for the Play-services location API (play-services-location), because Google Play services cannot run
// here (the app is built and run under Robolectric). It hands on to android.location.LocationManager, whose position
// a Robolectric run sets through ShadowLocationManager. Only the members the app calls.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Status codes of a location settings check: the common ones (SUCCESS, RESOLUTION_REQUIRED, ...) and one more.
 */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    /**
     * The settings are not satisfied and cannot be fixed by the user from a dialog.
     */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
