// Stand-in for the Google Maps Android API (play-services-maps), because Google Play services cannot run here
// (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.maps;

import android.os.Bundle;

/**
 * How {@link SupportMapFragment#newInstance(GoogleMapOptions)} sets up its map. An option left unset is null.
 */
public final class GoogleMapOptions {

    private static final String LITE_MODE = "MapOptions.liteMode";
    private static final String MAP_TOOLBAR_ENABLED = "MapOptions.mapToolbarEnabled";

    private Boolean liteMode;
    private Boolean mapToolbarEnabled;

    /**
     * A lite-mode map is a still picture on a device; the stand-in only keeps the flag.
     */
    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        return this;
    }

    public Boolean getLiteMode() {
        return liteMode;
    }

    public Boolean getMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    /**
     * Writes the options as fragment arguments.
     */
    Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (liteMode != null) bundle.putBoolean(LITE_MODE, liteMode);
        if (mapToolbarEnabled != null) bundle.putBoolean(MAP_TOOLBAR_ENABLED, mapToolbarEnabled);
        return bundle;
    }

    /**
     * Reads options written by {@link #toBundle()}; a null bundle gives empty options.
     */
    static GoogleMapOptions fromBundle(Bundle bundle) {
        GoogleMapOptions options = new GoogleMapOptions();
        if (bundle != null && bundle.containsKey(LITE_MODE)) options.liteMode(bundle.getBoolean(LITE_MODE));
        if (bundle != null && bundle.containsKey(MAP_TOOLBAR_ENABLED)) {
            options.mapToolbarEnabled(bundle.getBoolean(MAP_TOOLBAR_ENABLED));
        }
        return options;
    }
}
