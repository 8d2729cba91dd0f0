// Stand-in for the Play-services location API (play-services-location), because Google Play services cannot run
// here (the app is built and run under Robolectric). It hands on to android.location.LocationManager, whose position
// a Robolectric run sets through ShadowLocationManager. Only the members the app calls.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Positions from android.location.LocationManager. A request listens to the providers its priority calls for:
 * GPS and network for high accuracy and balanced power, network alone for low power, keeping those the device has
 * (passive when it has none of them). Like LocationManager, it needs the location permission (SecurityException
 * otherwise).
 */
public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, android.location.LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        Context application = context.getApplicationContext();
        locationManager = (LocationManager) (application != null ? application : context)
                .getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last known position among the device's providers, or null; the task is already complete.
     */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(lastKnownLocation());
    }

    /**
     * Sends each new position to the callback on the looper (the calling thread's when null). A callback already
     * registered is registered again with the new request.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        android.location.LocationListener listener =
                location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        Looper deliveryLooper = looper != null ? looper : Looper.myLooper();
        if (deliveryLooper == null) deliveryLooper = Looper.getMainLooper();
        for (String provider : providersFor(request.getPriority())) {
            // Only the fastest interval reaches LocationManager, as its minimum time, so updates
            // may come that often; Play services aims at the interval and only allows the fastest.
            locationManager.requestLocationUpdates(provider, request.getFastestInterval(),
                    request.getSmallestDisplacement(), listener, deliveryLooper);
        }
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    /**
     * Stops the updates sent to the callback; an unknown callback is ignored.
     */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) locationManager.removeUpdates(listener);
        return Tasks.forResult(null);
    }

    /**
     * The newest of the providers' last known positions, or null.
     */
    Location lastKnownLocation() {
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) newest = location;
        }
        return newest;
    }

    private List<String> providersFor(int priority) {
        List<String> wanted = new ArrayList<>();
        // Any priority other than PRIORITY_LOW_POWER adds GPS, so Play services' PRIORITY_NO_POWER
        // (105), which there only gets positions others asked for, listens to GPS here.
        if (priority != LocationRequest.PRIORITY_LOW_POWER) wanted.add(LocationManager.GPS_PROVIDER);
        wanted.add(LocationManager.NETWORK_PROVIDER);
        wanted.retainAll(locationManager.getAllProviders());
        if (wanted.isEmpty()) wanted.add(LocationManager.PASSIVE_PROVIDER);
        return wanted;
    }
}
