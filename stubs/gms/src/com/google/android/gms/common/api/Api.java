// Stand-in for Google Play services base (play-services-base, which the build does not include), because Google
// Play services cannot run here (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.common.api;

/**
 * Names a Play-services API for {@link GoogleApiClient.Builder#addApi}, such as LocationServices.API.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
