/*
 * Creates LocationManagerInstance objects with their fields filled in. Each getInstance_ call
 * builds a new object, and init_ takes the platform location service from the given context and
 * copies that context into the inherited context field. rebind repeats the same lookup, so both
 * fields always come from the latest context passed. onConnectionFailed makes sure the parent
 * handler runs on the main thread.
 */
package fr.zenberel.modules.common.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import org.androidannotations.api.UiThreadExecutor;

/**
 * Subclass that injects the fields marked with annotations in LocationManagerInstance and moves
 * onConnectionFailed onto the UI thread.
 */
public final class LocationManagerInstance_
    extends LocationManagerInstance {

    private Context context_;

    /**
     * Both constructors end with init_, so the fields are filled once at construction, whichever
     * factory is used.
     */
    private LocationManagerInstance_(Context context) {
        context_ = context;
        init_();
    }

    private Object rootFragment_;

    private LocationManagerInstance_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static LocationManagerInstance_ getInstance_(Context context) {
        // Each call builds a new instance; nothing is shared between callers.
        return new LocationManagerInstance_(context);
    }

    public static LocationManagerInstance_ getInstance_(Context context, Object rootFragment) {
        return new LocationManagerInstance_(context, rootFragment);
    }

    private void init_() {
        // A null context_ throws NullPointerException here, during construction or rebind.
        locationSystemManager = ((android.location.LocationManager) context_.getSystemService(android.content.Context.LOCATION_SERVICE));
        // Sets both the private context_ and the inherited context used to build the
        // GoogleApiClient.
        context = context_;
    }

    /**
     * Re-runs injection with the new context, replacing the system service reference.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        // Already on the main thread, so the parent method runs right away with no extra post.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onConnectionFailed(connectionResult);
        } else {
            // Posted with no delay and an empty id, so it is not grouped with other tasks.
            UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    // The qualified super is the only way to reach the parent class's handler from
                    // inside the anonymous Runnable.
                    LocationManagerInstance_.super.onConnectionFailed(connectionResult);
                }
            }
                , 0L);
        }
    }
}
