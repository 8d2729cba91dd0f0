/*
 * Overlays a floating chronometer on one activity's window and shows it while a tracking session
 * is in progress. attach must be called first: it inflates the overlay, wires the click that opens
 * the tracking screen, registers a broadcast receiver for tracking status changes and registers
 * this object for application-wide activity lifecycle events. The lifecycle callbacks act only for
 * the attached activity: resume shows or hides the overlay and starts a 10 ms refresh loop, pause
 * stops the loop, and destroy unregisters the receiver and the callbacks.
 */
package fr.zenberel.skiplus.modules.core;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.zenberel.modules.common.utils.DeviceUtils;
import fr.zenberel.modules.common.utils.TimeUtils;
import fr.zenberel.skiplus.modules.tracking.ui.activity.NewTrackingActivity_;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService;

import org.joda.time.DateTime;

public class FloatingTimerDelegate implements Application.ActivityLifecycleCallbacks {

    private Handler mFloatingHandler = new Handler();
    private Activity activity;
    private View mFloatingView;
    private TextView mHoursMinutesView;
    private TextView mSecondsMillisView;
    private TrackingChangedReceiver mTrackingChangedReceiver;

    public void attach(Activity activity) {
        this.activity = activity;

        LayoutInflater inflater =  activity.getLayoutInflater();
        // The overlay is inflated straight into the decor view with attachToRoot true, so it sits
        // above the activity's content and the findViewById calls below reach it.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().getRootView();

        // Inflate the view
        inflater.inflate(R.layout.floating_timer, rootView, true);


        // On API 24 and above, offset the floating view
        // by the height of the soft buttons bar
        if (DeviceUtils.isAndroidVersionAtLeast(Build.VERSION_CODES.N)) {
            View relativeLayout = activity.findViewById(R.id.floating_view_relative_layout);

            // The cast requires the overlay's parent in the decor view to be a FrameLayout, and on
            // N and above the layout must contain floating_view_relative_layout.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) relativeLayout.getLayoutParams();
            params.setMargins(0, 0, 0, getSoftButtonsBarHeight(activity));
            relativeLayout.setLayoutParams(params);
        }

        mHoursMinutesView = activity.findViewById(R.id.hours_minutes);
        mSecondsMillisView = activity.findViewById(R.id.seconds_millis);
        mFloatingView = activity.findViewById(R.id.floating_view);

        // Click behavior
        if (mFloatingView != null) {
            mFloatingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent recordActivity = new Intent(FloatingTimerDelegate.this.activity, NewTrackingActivity_.class);
                    recordActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    FloatingTimerDelegate.this.activity.startActivity(recordActivity);
                }
            });
        }

        // Make the view visible/invisible depending on if a tracking is in progress
        if (mTrackingChangedReceiver == null) {
            // Created and registered only once per delegate. The action is the package name
            // followed directly by INTENT_TRACKING_STATUS_CHANGE with no separator, so senders
            // must build exactly the same string.
            mTrackingChangedReceiver = new TrackingChangedReceiver();

            activity.registerReceiver(mTrackingChangedReceiver, new IntentFilter(activity.getPackageName() + "INTENT_TRACKING_STATUS_CHANGE"));
        }

        // Replaces the field's initial Handler with one bound to the looper of the thread calling
        // attach; mUpdateChrono reads this field each time it reposts.
        mFloatingHandler = new Handler();

        // The delegate now receives callbacks for every activity of the application, hence the
        // identity check against this.activity in each callback.
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /*
     * Determine the height of the soft buttons bar
     */
    private int getSoftButtonsBarHeight(Activity activity) {
        // getMetrics reports the height available to the app and getRealMetrics the full display
        // height; the same DisplayMetrics object is reused, so usableHeight must be read before
        // the second call overwrites it.
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        int usableHeight = metrics.heightPixels;

        display.getRealMetrics(metrics);

        // Example: 2280 px usable and 2400 px real give a 120 px bottom margin; equal heights give
        // 0.
        int realHeight = metrics.heightPixels;

        // The bar height is the difference between the real and the usable height
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }
    
    private void refreshChrono() {
        TrackingService trackingService = TrackingService.getInstance();

        if (trackingService == null) {
            return;
        }

        // Running time of the current session plus time already recorded today: started 90,000 ms
        // ago with 600,000 ms earlier today gives 690,000 ms, split between the hours-minutes and
        // seconds-millis views.
        long time = new DateTime().getMillis() - trackingService.getStartDate() + trackingService.getElapsedTimeToday();

        if (mHoursMinutesView != null) {
            mHoursMinutesView.setText(TimeUtils.formatTimeHourMinutes(time));
        }

        if (mSecondsMillisView != null) {
            mSecondsMillisView.setText(TimeUtils.formatTimeSecondesMillis(time));
        }
    }

    /**
     * Refreshes and reposts itself every 10 ms, so it keeps running until onActivityPaused removes
     * it.
     */
    private Runnable mUpdateChrono = new Runnable() {
        @Override
        public void run() {
            refreshChrono();
            mFloatingHandler.postDelayed(this, 10);
        }
    };

    @Override
    public void onActivityResumed(Activity activity) {
        TrackingService trackingService = TrackingService.getInstance();

        // Nothing changes when the event concerns another activity, when no TrackingService
        // instance exists or when the overlay was not found; the overlay then keeps its previous
        // visibility.
        if (this.activity == activity && trackingService != null && mFloatingView != null) {
            // Show the floating timer while a tracking is in progress

            if (TrackingService.getInstance() != null && TrackingService.isTrackingInProgress()) {
                // A 0 ms post starts the refresh loop on the next turn of the looper.
                mFloatingHandler.postDelayed(mUpdateChrono, 0);
                mFloatingView.setVisibility(View.VISIBLE);
            } else {
                mFloatingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Stop the floating chrono

        if (this.activity == activity) {
            mFloatingHandler.removeCallbacks(mUpdateChrono);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The receiver null check makes this cleanup run only once; after unregistering the
        // callbacks, the delegate gets no further lifecycle events.
        if (this.activity == activity && mTrackingChangedReceiver != null) {
            this.activity.unregisterReceiver(mTrackingChangedReceiver);

            mTrackingChangedReceiver = null;

            // Stop listening to activity life cycle
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    public class TrackingChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared against the string used at registration. Only visibility
            // changes here; the refresh loop is started only from onActivityResumed.
            if (intent != null && intent.getAction() != null && intent.getAction().equals(activity.getPackageName() + "INTENT_TRACKING_STATUS_CHANGE") && mFloatingView != null) {
                if (TrackingService.getInstance() != null && TrackingService.isTrackingInProgress()) {
                    mFloatingView.setVisibility(View.VISIBLE);
                } else {
                    mFloatingView.setVisibility(View.GONE);
                }
            }
        }
    }

    // Unused methods

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
