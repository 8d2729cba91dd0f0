/*
 * Builds ItemAdapter instances with their location manager taken from a context. getInstance_ and
 * rebind both go through init_, so the manager always comes from the latest context given.
 */
package fr.zenberel.modules.dynamic.ui.adapter;

import android.content.Context;

import fr.zenberel.modules.common.location.LocationManager_;

/**
 * Subclass that injects the location manager into ItemAdapter.
 */
public final class ItemAdapter_
    extends ItemAdapter {

    private Context context_;

    private ItemAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ItemAdapter_ getInstance_(Context context) {
        // Each call builds a new instance; nothing is shared between callers.
        return new ItemAdapter_(context);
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
