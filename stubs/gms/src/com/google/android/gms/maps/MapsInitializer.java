// Stand-in for the Google Maps Android API (play-services-maps), because Google Play services cannot run here
// (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Readies the maps classes before a map exists. The stand-in needs nothing and always succeeds.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Returns {@link ConnectionResult#SUCCESS}.
     */
    public static int initialize(Context context) {
        // The real call returns an error code when Google Play services is unavailable.
        return ConnectionResult.SUCCESS;
    }
}
