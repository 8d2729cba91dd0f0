// Stand-in for the Play-services location API (play-services-location), because Google Play services cannot run
// here (the app is built and run under Robolectric). It hands on to android.location.LocationManager, whose position
// a Robolectric run sets through ShadowLocationManager. Only the members the app calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry points of the location API, in both forms: the clients, and the old APIs used through a GoogleApiClient.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationApiImpl();

    public static final SettingsApi SettingsApi = (client, request) ->
            new PendingResult<>(LocationSettingsResult.check(client.getContext()));

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    /**
     * The old fused API, over a {@link FusedLocationProviderClient} per listener.
     */
    private static final class FusedLocationApiImpl implements FusedLocationProviderApi {

        private final Map<LocationListener, Registration> registrations = new HashMap<>();

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // This works with a client that never connected, and so do the two calls below; Play
            // services throws IllegalStateException for a client that is not connected yet.
            return new FusedLocationProviderClient(client.getContext()).lastKnownLocation();
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                LocationListener listener) {
            removeLocationUpdates(client, listener);
            Registration registration = new Registration(new FusedLocationProviderClient(client.getContext()),
                    new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult result) {
                            for (Location location : result.getLocations()) listener.onLocationChanged(location);
                        }
                    });
            // Called from a thread without a looper, positions go to the main looper, where Play
            // services throws IllegalStateException.
            registration.client.requestLocationUpdates(request, registration.callback, Looper.myLooper());
            synchronized (registrations) {
                registrations.put(listener, registration);
            }
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            Registration registration;
            synchronized (registrations) {
                registration = registrations.remove(listener);
            }
            if (registration != null) registration.client.removeLocationUpdates(registration.callback);
            return new PendingResult<>(Status.RESULT_SUCCESS);
        }
    }

    /**
     * A listener's client and the callback that forwards to it.
     */
    private static final class Registration {

        final FusedLocationProviderClient client;
        final LocationCallback callback;

        Registration(FusedLocationProviderClient client, LocationCallback callback) {
            this.client = client;
            this.callback = callback;
        }
    }
}
