/*
 * Overlays a floating chronometer on the activity's window, shown only while the tracking service
 * reports tracking in progress. While the activity is resumed, a main-thread Handler reruns a
 * runnable every 10 ms that recomputes the elapsed tracking time and updates two text views. A
 * broadcast receiver for the package name plus INTENT_TRACKING_STATUS_CHANGE restarts or stops
 * that loop and toggles the overlay when tracking status changes. Tapping the overlay opens the
 * new tracking screen in a new task.
 */
package fr.zenberel.skiplus.modules.core.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.utils.TimeUtils;
import fr.zenberel.skiplus.modules.core.R;
import fr.zenberel.skiplus.modules.tracking.ui.activity.NewTrackingActivity_;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService;

import org.joda.time.DateTime;

/**
 * Classe qui gere l'affichage du timer flottant qui se superpose à l'application
 */
public class FloatingTimerActivity extends AbstractActivity{

    private View mFloatingView;
    private Handler mFloatingHandler = new Handler();
    private TextView mHoursMinutesView;
    private TextView mSecondsMillisView;

    /**
     * Reposts itself, so once started it runs about 100 times a second until removeCallbacks stops
     * it in onPause or in the receiver.
     */
    private Runnable mUpdateChronometer = new Runnable() {
        @Override
        public void run() {
            refreshChronometer();
            mFloatingHandler.postDelayed(this, 10);
        }
    };

    /**
     * Inflates the overlay into the decor view's root so that it floats above the activity layout;
     * it must run before onResume, which sets the overlay's visibility.
     */
    protected void afterViews() {
        getLayoutInflater().inflate(R.layout.floating_timer, (ViewGroup)getWindow().getDecorView().getRootView(), true);

        mHoursMinutesView = (TextView) findViewById(R.id.hours_minutes);
        mSecondsMillisView = (TextView) findViewById(R.id.seconds_millis);

        mFloatingView = findViewById(R.id.floating_view);
        mFloatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatingTimerActivity.this, NewTrackingActivity_.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private TrackingChangedReceiver mTrackingChangedReceiver;
    private boolean mIsResumed;

    public class TrackingChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null && intent.getAction().equals(getPackageName() + "INTENT_TRACKING_STATUS_CHANGE")) {
                // Removing the callbacks first stops a second status broadcast from starting a
                // second refresh loop.
                mFloatingHandler.removeCallbacks(mUpdateChronometer);
                if (TrackingService.getInstance() != null && TrackingService.isTrackingInProgress()){
                    // While paused the loop stays off, and onResume starts it again, but the
                    // visibility is still updated.
                    if (mIsResumed){
                        mFloatingHandler.postDelayed(mUpdateChronometer, 0);
                    }
                    mFloatingView.setVisibility(View.VISIBLE);
                }
                else{
                    mFloatingView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per instance and unregistered in onDestroy, so status changes are
        // received from create to destroy, even while paused.
        if (mTrackingChangedReceiver == null){
            mTrackingChangedReceiver = new TrackingChangedReceiver();
            registerReceiver(mTrackingChangedReceiver, new IntentFilter( getPackageName() + "INTENT_TRACKING_STATUS_CHANGE"));
        }
        mFloatingHandler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        if (TrackingService.getInstance() != null && TrackingService.isTrackingInProgress()){
            mFloatingHandler.postDelayed(mUpdateChronometer, 0);
            mFloatingView.setVisibility(View.VISIBLE);
        }
        else{
            mFloatingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        mIsResumed = false;
        mFloatingHandler.removeCallbacks(mUpdateChronometer);
        super.onPause();
    }

    private void refreshChronometer(){
        TrackingService trackingService = TrackingService.getInstance();
        if (trackingService != null){
            // Elapsed time is the time since the current start plus the time already tracked
            // today; for example, a start 90,000 ms ago plus 600,000 ms tracked earlier gives
            // 690,000 ms, which is 11 min 30 s.
            long chronometerOffset = new DateTime().getMillis() - trackingService.getStartDate() + trackingService.getElapsedTimeToday();
            if (mHoursMinutesView != null){
                mHoursMinutesView.setText(TimeUtils.formatTimeHourMinutes(chronometerOffset));
            }
            if (mSecondsMillisView != null){
                mSecondsMillisView.setText(TimeUtils.formatTimeSecondesMillis(chronometerOffset));
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Nulling the field after unregistering means a second pass through here does not
        // unregister again.
        if (mTrackingChangedReceiver != null){
            unregisterReceiver(mTrackingChangedReceiver);
            mTrackingChangedReceiver = null;
        }
        super.onDestroy();
    }
}
