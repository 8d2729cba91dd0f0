/*
 * Builds DynamicManager instances with their location manager filled in from a context.
 * getInstance_ and rebind both end in init_, so locationManager always comes from the latest
 * context given.
 */
package fr.zenberel.modules.dynamic.core;

import android.content.Context;

import fr.zenberel.modules.common.location.LocationManager_;

/**
 * Subclass that injects the location manager into DynamicManager.
 */
public final class DynamicManager_
    extends DynamicManager {

    private Context context_;

    private DynamicManager_(Context context) {
        context_ = context;
        init_();
    }

    public static DynamicManager_ getInstance_(Context context) {
        // Each call builds a new instance; nothing is shared between callers.
        return new DynamicManager_(context);
    }

    private void init_() {
        this.locationManager = LocationManager_.getInstance_(context_);
    }

    /**
     * Re-runs injection with the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
