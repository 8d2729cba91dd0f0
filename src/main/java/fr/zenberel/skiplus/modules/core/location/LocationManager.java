/*
 * Wraps a Google Play services location client: it lazily builds and connects one GoogleApiClient,
 * requests and removes fused location updates, reads the last location and asks the user to enable
 * location settings. Update requests made before the client is connected are queued as runnables
 * and run in order from onConnected once the connection comes up. Two locks are in play: the
 * instance monitor guards building and connecting the client, and the queue list's own monitor
 * guards adding and draining actions. It also checks the platform GPS provider and computes the
 * distance between two locations.
 */
package fr.zenberel.skiplus.modules.core.location;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationProvider;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import fr.zenberel.modules.common.SettingsManager;
import fr.zenberel.modules.common.utils.Logger;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;

import java.util.LinkedList;
import java.util.List;

@EBean
public class LocationManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{



    /**
     * Platform location service, used here only to query the GPS provider; it and the two fields
     * below are filled in by injection.
     */
    @SystemService
    android.location.LocationManager locationSystemManager;

    @Bean
    SettingsManager settingsManager;

    @RootContext
    Context context;

    /**
     * Null until connectLocationClient first runs, then kept for the life of this manager.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Actions waiting for the connection, in FIFO order; the list itself is the lock for adding
     * and draining.
     */
    private final List<Runnable> onConnectedActions = new LinkedList<Runnable>();

    @UiThread
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Logger.warn("Connection to Google API client failed: %s", result.toString());
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.info("Connected to Google API client");
        // Draining under the same lock requestLocationUpdates checks under means a request that
        // saw the client as not connected is already in the list when this loop runs; each action
        // runs while the lock is held.
        synchronized (onConnectedActions) {
            while (!onConnectedActions.isEmpty())
                onConnectedActions.remove(0).run();
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.warn("Connection suspended to Google API client (%d)", cause);
    }

    /**
     * Returns true when the GPS provider exists and is enabled, and also true, after a warning,
     * when the device has no GPS provider, so only a present but disabled provider gives false.
     */
    public boolean isGpsActivated(){
        LocationProvider provider = locationSystemManager.getProvider(android.location.LocationManager.GPS_PROVIDER);
        if (provider != null){
            return locationSystemManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        }
        else{
            Logger.warn("There is no gps provider, therefore we cannot activate it now that it is required");
            return true;
        }
    }


    /**
     * Synchronized so that two callers cannot both build a client; this object is passed as both
     * connection and failure listener, so its onConnected and onConnectionFailed get the outcome,
     * and connect() is skipped while a connection is pending or up.
     */
    public synchronized void connectLocationClient() {
        if (googleApiClient == null)
            googleApiClient = new GoogleApiClient.Builder(context, this, this)
                .addApi(LocationServices.API)
                .build();
        if (shouldConnectGoogleApiClient()) {
            googleApiClient.connect();
        }
    }

    /**
     * Expects connectLocationClient to have run first, since the client is not created here.
     */
    public synchronized void disconnectLocationClient() {
        googleApiClient.disconnect();
    }

    /**
     * Runs the request at once if connected; otherwise it queues the request and starts a
     * connection, so the ready callback may fire later from onConnected.
     */
    public void requestLocationUpdates(final LocationRequest locationRequest, final LocationListener locationListener, final OnRequestLocationUpdateReady onRequestLocationUpdateReady) {
        // If the client is not connected yet, the request waits in the queue and runs from
        // onConnected.
        boolean queued = false;
        // Checking and queueing under the lock that onConnected drains with means a queued request
        // is picked up by the next drain.
        synchronized (onConnectedActions) {
            GoogleApiClient client = getGoogleApiClient();
            if (client == null || !client.isConnected()) {
                // Deferred until the client reports it is connected
                onConnectedActions.add(new Runnable() {
                    @Override
                    public void run() {
                        innerRequestLocationUpdates(locationRequest, locationListener, onRequestLocationUpdateReady);
                    }
                });
                queued = true;
            }
        }
        // Called after the queue lock is released; connectLocationClient takes the instance
        // monitor instead.
        if (queued) {
            connectLocationClient();
        }
        else {
            innerRequestLocationUpdates(locationRequest, locationListener, onRequestLocationUpdateReady);
        }
    }

    /**
     * Uses the googleApiClient field, so it expects the client to be connected; the ready callback
     * is optional and fires right after the request is sent, not when the first location arrives.
     */
    private void innerRequestLocationUpdates(LocationRequest locationRequest, LocationListener locationListener, OnRequestLocationUpdateReady onRequestLocationUpdateReady) {
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, locationListener);
        if (onRequestLocationUpdateReady != null)
            onRequestLocationUpdateReady.requestLocationUpdateReady();
    }

    public void removeLocationUpdates(LocationListener locationListener) {
        // This call uses the current client directly, and only once it is connected; it does not
        // go through the queue.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationListener);
        }
    }

    /**
     * Reads from the fused provider through the current client; the result can be null when no
     * location is known yet.
     */
    public Location getLastKnownLocation() {
        return LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
    }

    /**
     * True when there is no client, or when it is neither connecting nor connected; after a
     * disconnect it is true again, so connectLocationClient reconnects.
     */
    public synchronized boolean shouldConnectGoogleApiClient() {
        return googleApiClient == null || (!googleApiClient.isConnecting() && !googleApiClient.isConnected());
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * Returns the distance in metres from Location.distanceBetween, or null if either location is
     * null, which is why the result is a boxed Float.
     */
    public static Float distancBetween(Location loc1, Location loc2) {
        Float distanceBetween = null;
        if (loc1 != null && loc2 != null) {
            float[] results = new float[1];
            Location.distanceBetween(loc1.getLatitude(), loc1.getLongitude(), loc2.getLatitude(), loc2.getLongitude(), results);
            distanceBetween = results[0];
        }
        return distanceBetween;
    }

    /**
     * Checks the device location settings against a high-accuracy and a balanced request, both
     * with a 2 s interval and a 1 s fastest interval, and shows the system dialog when a settings
     * change is needed.
     */
    public void askTurnOnGPS(final Activity activity){

        // Builds the client if none exists, so that the settings check has one to use.
        if(googleApiClient == null){
            connectLocationClient();
        }
        LocationRequest locationRequestHigh = new LocationRequest();
        locationRequestHigh.setInterval(2000);
        locationRequestHigh.setFastestInterval(1000);
        locationRequestHigh.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationRequest locationRequestBalanced = new LocationRequest();
        locationRequestBalanced.setInterval(2000);
        locationRequestBalanced.setFastestInterval(1000);
        locationRequestBalanced.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequestHigh).addLocationRequest(locationRequestBalanced);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                LocationSettingsStates locationSettingsStates = locationSettingsResult.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED is handled; any other status code does nothing here.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // The activity gets the user's choice back under request code 1.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(activity, 1);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            }
        });
    }


    /**
     * Called by innerRequestLocationUpdates right after the update request is sent to the fused
     * provider.
     */
    public interface OnRequestLocationUpdateReady {
        void requestLocationUpdateReady();
    }
}
