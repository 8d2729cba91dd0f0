/*
 * Fills MapActivity's fields from the launching intent, binds its toolbar and starts it, using the
 * AndroidAnnotations runtime. onCreate reads the extras before the parent's onCreate and then sets
 * the layout. The setContentView overrides notify onViewChanged, which finds the toolbar and calls
 * afterViews. searchAddress and showPlace are redirected so that the lookup runs on a background
 * executor and its result is drawn on the main thread.
 */
package fr.zenberel.modules.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that injects the intent extras and the toolbar into MapActivity, runs the address
 * lookup in the background and the map updates on the main thread, and provides an intent builder.
 */
public final class MapActivity_ extends MapActivity implements HasViews, OnViewChangedListener {

    /**
     * Keys that IntentBuilder_ writes and injectExtras_ reads; any other launcher must use the
     * same keys for its values to arrive.
     */
    public final static String LATITUDE_EXTRA = "latitude";
    public final static String LONGITUDE_EXTRA = "longitude";
    public final static String ADDRESS_EXTRA = "address";
    public final static String GEOJSON_EXTRA = "geojson";
    public final static String TITLE_EXTRA = "title";
    /**
     * Holds the listeners registered in init_ and calls them each time a setContentView override
     * runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is the global one from here until the restore below, so the
        // registration in init_ goes into it; the previous notifier comes back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before the parent's onCreate, so the fields already hold the
        // intent's values when it runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the content view fires onViewChanged, which binds the toolbar and runs afterViews.
        setContentView(R.layout.lp_common_map_activity);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // onViewChanged looks up views through this, in the activity's own content.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change triggers a notification, so each call reruns onViewChanged and
        // therefore afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Launch entry point, e.g. intent(context).address(text).title(name) followed by a start call
     * from ActivityIntentBuilder.
     */
    public static MapActivity_.IntentBuilder_ intent(Context context) {
        return new MapActivity_.IntentBuilder_(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The toolbar must be bound before afterViews, which hands it to ToolbarDelegate.
        toolbar = (Toolbar) hasViews.internalFindViewById(R.id.toolbar);
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Only keys present in the extras overwrite fields, so an absent position stays NaN.
        if (extras_ != null) {
            if (extras_.containsKey(LATITUDE_EXTRA)) {
                latitude = extras_.getDouble(LATITUDE_EXTRA);
            }
            if (extras_.containsKey(LONGITUDE_EXTRA)) {
                longitude = extras_.getDouble(LONGITUDE_EXTRA);
            }
            if (extras_.containsKey(ADDRESS_EXTRA)) {
                address = extras_.getString(ADDRESS_EXTRA);
            }
            if (extras_.containsKey(GEOJSON_EXTRA)) {
                geojson = extras_.getString(GEOJSON_EXTRA);
            }
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras of the new intent; only the fields change, and the map already shown
        // is not redrawn.
        injectExtras_();
    }

    @Override
    void searchAddress() {
        // Queues the parent lookup on the background executor with no delay, so the blocking
        // geocoder call stays off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    MapActivity_.super.searchAddress();
                } catch (Throwable e) {
                    // Errors go to the default uncaught exception handler instead of being lost
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showPlace(final LatLng position) {
        // On the main thread the place is drawn at once; otherwise, as after the background
        // lookup, the call is posted there with no delay.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showPlace(position);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    MapActivity_.super.showPlace(position);
                }
            }, 0L);
        }
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<MapActivity_.IntentBuilder_> {

        public IntentBuilder_(Context context) {
            super(context, MapActivity_.class);
        }

        /**
         * A non-activity context cannot return a result, so it just starts the activity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (context instanceof Activity) {
                // Example: when started from an activity, the result comes back to that activity
                // under requestCode; from any other context the request code goes unused.
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

        public MapActivity_.IntentBuilder_ latitude(double latitude) {
            return super.extra(LATITUDE_EXTRA, latitude);
        }

        public MapActivity_.IntentBuilder_ longitude(double longitude) {
            return super.extra(LONGITUDE_EXTRA, longitude);
        }

        public MapActivity_.IntentBuilder_ address(String address) {
            return super.extra(ADDRESS_EXTRA, address);
        }

        public MapActivity_.IntentBuilder_ geojson(String geojson) {
            return super.extra(GEOJSON_EXTRA, geojson);
        }

        public MapActivity_.IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }
    }
}
