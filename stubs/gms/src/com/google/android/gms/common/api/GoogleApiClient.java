// Stand-in for Google Play services base (play-services-base, which the build does not include), because Google
// Play services cannot run here (the app is built and run under Robolectric). Only the members the app calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * The old entry point to Play services. The stand-in's APIs hand on to Android's own services, so
 * {@link #connect()} always succeeds: onConnected is posted on the main looper. The location calls made through
 * this client do not need it to be connected.
 */
public class GoogleApiClient {

    /**
     * Told when the client has connected, or lost its connection.
     */
    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * Told when connecting fails; the stand-in never fails.
     */
    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    private enum State { DISCONNECTED, CONNECTING, CONNECTED }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ConnectionCallbacks connectionCallbacks;
    private volatile State state = State.DISCONNECTED;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        connectionCallbacks = builder.connectionCallbacks;
    }

    /**
     * Connects unless connected or connecting; onConnected follows on the main looper.
     */
    public void connect() {
        if (state != State.DISCONNECTED) return;
        state = State.CONNECTING;
        handler.post(() -> {
            if (state != State.CONNECTING) return;
            state = State.CONNECTED;
            if (connectionCallbacks != null) connectionCallbacks.onConnected(null);
        });
    }

    public void disconnect() {
        state = State.DISCONNECTED;
    }

    public boolean isConnected() {
        return state == State.CONNECTED;
    }

    public boolean isConnecting() {
        return state == State.CONNECTING;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Makes a client for the APIs added.
     */
    public static final class Builder {

        private final Context context;
        private final ConnectionCallbacks connectionCallbacks;

        /**
         * The failure listener is kept by the caller's contract only: the stand-in never fails to connect.
         */
        public Builder(Context context, ConnectionCallbacks connectedListener,
                OnConnectionFailedListener connectionFailedListener) {
            this.context = context;
            this.connectionCallbacks = connectedListener;
        }

        /**
         * The stand-in's client serves every API, so nothing needs to be kept.
         */
        public Builder addApi(Api api) {
            return this;
        }

        /**
         * Builds even when no API was added, where Play services' build() throws
         * IllegalArgumentException.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
