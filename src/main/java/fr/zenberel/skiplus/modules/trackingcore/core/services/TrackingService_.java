/*
 * Extends TrackingService to supply its location manager, and adds an intent builder aimed at this
 * subclass.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.services;

import android.content.Context;

import fr.zenberel.modules.common.location.LocationManagerInstance_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

/**
 * Subclass that injects the location manager into TrackingService, and provides an intent
 * builder.
 */
public final class TrackingService_ extends TrackingService {

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so TrackingService's own onCreate already finds
        // locationManager set.
        init_();
        super.onCreate();
    }

    private void init_() {
        this.locationManager = LocationManagerInstance_.getInstance_(this);
    }

    public static TrackingService_.IntentBuilder_ intent(Context context) {
        return new TrackingService_.IntentBuilder_(context);
    }

    public static class IntentBuilder_ extends ServiceIntentBuilder<TrackingService_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            // Intents built here name TrackingService_, the class that performs the injection,
            // rather than its parent.
            super(context, TrackingService_.class);
        }
    }
}
