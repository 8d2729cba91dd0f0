/*
 * Owns one GoogleApiClient for the fused location service, built and connected on first need and
 * disconnected by the caller. A request made before the connection is queued as a PendingRequest,
 * together with its connection listener. onConnected runs the queue and tells the listeners;
 * onConnectionFailed drops the queue and tells them instead, so each listener hears only once.
 * Both lists share the queue's monitor, and listeners are called after that monitor is released.
 */
package fr.zenberel.modules.common.location;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import fr.zenberel.modules.common.utils.Logger;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A connection of its own to the fused location service, for a screen or a service that follows
 * the user's position; requests made before it connects wait for the connection, and their
 * listeners hear whether it succeeded.
 */
@EBean
public class LocationManagerInstance implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Told whether the connection to the location service succeeded.
     */
    public interface OnConnectionListener {

        /**
         * Called after the waiting requests have been sent, or at once when the client was already
         * connected.
         */
        void onConnected();

        /**
         * Called after the waiting requests were dropped; they must be made again.
         */
        void onConnectionFailed();
    }

    @SystemService
    android.location.LocationManager locationSystemManager;

    @RootContext
    Context context;

    /**
     * Null until requestLocationUpdates or askTurnOnGPS first connects. disconnectLocationClient
     * leaves it set, and it is then reused.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Requests waiting for the connection, and the listeners to tell when it is made or fails;
     * both guarded by the first list's monitor.
     */
    private final List<Runnable> onConnectedActions = new LinkedList<>();
    /**
     * Each listener is told once and then removed.
     */
    private final List<OnConnectionListener> connectionListeners = new ArrayList<>();

    @Override
    public void onConnected(Bundle bundle) {
        Logger.info("Connected to Google API client");
        List<OnConnectionListener> listeners;
        synchronized (onConnectedActions) {
            while (!onConnectedActions.isEmpty()) {
                // Queued requests run in the order they were made, and each is removed before it
                // runs.
                onConnectedActions.remove(0).run();
            }
            // The listeners are copied and the list cleared under the monitor, then called outside
            // it. A listener can therefore call back into this object, for example to request
            // again, without altering the list being walked.
            listeners = new ArrayList<>(connectionListeners);
            connectionListeners.clear();
        }
        for (OnConnectionListener listener : listeners) {
            listener.onConnected();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Nothing is cleared; waiting requests stay queued until onConnected or
        // onConnectionFailed.
        Logger.warn("Connection suspended to Google API client (%d)", cause);
    }

    /**
     * The waiting requests are dropped and their listeners told.
     */
    @UiThread
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.warn("Connection to Google API client failed: %s", result.toString());
        List<OnConnectionListener> listeners;
        synchronized (onConnectedActions) {
            // Dropped requests are not retried. A caller must request again, which starts a new
            // connection.
            onConnectedActions.clear();
            listeners = new ArrayList<>(connectionListeners);
            connectionListeners.clear();
        }
        for (OnConnectionListener listener : listeners) {
            listener.onConnectionFailed();
        }
    }

    /**
     * Whether the device may locate the user: its GPS or its network location is on.
     */
    public boolean isLocationServiceEnabled() {
        // Example: GPS off but network on gives true; both off gives false.
        return isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
    }

    private boolean isProviderEnabled(String provider) {
        try {
            return locationSystemManager.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            // A provider name the system rejects counts as off.
            return false;
        }
    }

    /**
     * Sends the positions to the listener as the request asks, once connected; the connection
     * listener (may be null) hears whether the connection succeeded, at once when it already has.
     */
    public void requestLocationUpdates(final LocationRequest locationRequest, final LocationListener locationListener,
            OnConnectionListener connectionListener) {
        synchronized (onConnectedActions) {
            // Checked and queued under the monitor that onConnected drains with, so a request
            // cannot be added in the middle of a drain.
            if (googleApiClient == null || !googleApiClient.isConnected()) {
                onConnectedActions.add(new PendingRequest(locationListener) {
                    @Override
                    public void run() {
                        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
                    }
                });
                if (connectionListener != null) {
                    connectionListeners.add(connectionListener);
                }
                connectLocationClient();
                return;
            }
        }
        // Already connected: the request is sent at once and the listener hears onConnected right
        // away.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
        if (connectionListener != null) {
            connectionListener.onConnected();
        }
    }

    /**
     * Stops the positions to the listener, including a request still waiting for the connection.
     */
    public void removeLocationUpdates(LocationListener locationListener) {
        synchronized (onConnectedActions) {
            // Identity match: every waiting request made with this listener object is dropped.
            onConnectedActions.removeIf(action -> action instanceof PendingRequest && ((PendingRequest) action).listener == locationListener);
        }
        if (googleApiClient != null && googleApiClient.isConnected()) {
            // Active updates exist only on a connected client.
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        }
    }

    /**
     * Builds the client once, and connects it unless it is connected or connecting.
     */
    private synchronized void connectLocationClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(context, this, this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // Example: a client left disconnected by disconnectLocationClient is idle, so the next
        // request connects it again.
        if (!googleApiClient.isConnecting() && !googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    public synchronized void disconnectLocationClient() {
        if (googleApiClient != null) {
            // Waiting requests and listeners are kept; they run if the client connects again.
            googleApiClient.disconnect();
        }
    }

    /**
     * The client, or null before anything asked for the position.
     */
    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * Asks the user, through the system's dialog, to turn on the location settings that a precise
     * position needs; the answer comes to the activity's onActivityResult with request code 1.
     */
    public void askTurnOnGPS(final Activity activity) {
        // Makes sure a client exists, since the settings check needs one.
        connectLocationClient();
        LocationRequest locationRequestHigh = new LocationRequest();
        // Updates every 2 s, no faster than every 1 s; used only for the settings check.
        locationRequestHigh.setInterval(2000);
        locationRequestHigh.setFastestInterval(1000);
        locationRequestHigh.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequestHigh);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(locationSettingsResult -> {
            Status status = locationSettingsResult.getStatus();
            // Only a fixable state shows the dialog; success or an unfixable state does nothing.
            if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                try {
                    status.startResolutionForResult(activity, 1);
                } catch (IntentSender.SendIntentException e) {
                    Logger.warn("The location settings dialog could not be shown", e);
                }
            }
        });
    }

    /**
     * A request waiting for the connection, known by its listener so that it can be withdrawn.
     */
    private abstract static class PendingRequest implements Runnable {

        /**
         * Compared by identity in removeLocationUpdates.
         */
        final LocationListener listener;

        PendingRequest(LocationListener listener) {
            this.listener = listener;
        }
    }
}
