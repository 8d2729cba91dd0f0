/*
 * Views are bound by the subclass, whose content-view hook calls afterViews. From there the screen
 * builds one service intent, starts and binds the tracking service, and listens for its
 * package-prefixed data and status broadcasts. Live figures arrive as intent extras and are
 * converted to the user's units in showData. A main-thread runnable recomputes the day's time
 * every second from the bound service. The pause label and the toggle both read the service's
 * static in-progress flag, and every call into the service waits until the binding delivers an
 * instance.
 */
package fr.zenberel.skiplus.modules.tracking.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.utils.DistanceUtils;
import fr.zenberel.modules.common.utils.TimeUtils;
import fr.zenberel.skiplus.modules.tracking.R;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService_;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService_;

/**
 * The recording screen: starts the tracking service when no recording runs (with this screen to
 * open from its notification and the sync service to start), binds to it, shows its figures and
 * the day's running time, pauses and restarts it, and stops it, which saves the day and returns
 * RESULT_OK.
 */
public class NewTrackingActivity extends AppCompatActivity {

    /**
     * Refresh period of the chronometer, in milliseconds.
     */
    private static final long CHRONO_PERIOD = 1000;

    TextView chronoTextView;
    TextView distanceTextView;
    TextView dropTextView;
    TextView speedTextView;
    TextView maxSpeedTextView;
    TextView runsTextView;
    TextView altitudeTextView;
    Button pauseButton;
    Button stopButton;

    /**
     * Set only while bound: null before onServiceConnected and after a disconnect, which
     * togglePause, stop and the chrono runnable all check for.
     */
    private TrackingService trackingService;
    /**
     * Kept so that stop() stops the same service that afterViews started; onDestroy also takes it
     * as the sign that the receiver and the binding were set up.
     */
    private Intent serviceIntent;
    /**
     * Posts onto the main looper, so the chrono runs on the UI thread and may touch the views
     * directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast only holds for the service's in-process local binder.
            trackingService = ((TrackingService.LocalBinder) binder).getInstance();
            // Figures reach this screen only through broadcasts handled by trackingReceiver, so
            // resendInfo is called once on connecting, before the pause label is refreshed.
            trackingService.resendInfo();
            refreshState();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; the chrono keeps rescheduling itself and simply stops
            // updating until a new connection arrives.
            trackingService = null;
        }
    };

    private final BroadcastReceiver trackingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions are prefixed with the package name, matching the filter registered in
            // afterViews. Any action other than the data change is treated as a status change and
            // only relabels the pause button.
            if ((getPackageName() + TrackingService.INTENT_TRACKING_DATA_CHANGE).equals(intent.getAction())) {
                showData(intent);
            } else {
                refreshState();
            }
        }
    };

    private final Runnable chrono = new Runnable() {
        @Override
        public void run() {
            // Until bound, nothing is drawn, but the runnable still reposts itself, so it keeps
            // polling once per period.
            if (trackingService != null) {
                // Example: 3,600,000 ms already recorded today, plus a segment started 90,000 ms
                // ago while tracking runs, gives 3,690,000 ms; when paused, only the stored total
                // is shown.
                long time = trackingService.getElapsedTimeToday();
                if (TrackingService.isTrackingInProgress()) {
                    time += System.currentTimeMillis() - trackingService.getStartDate();
                }
                // The hour-and-minute text is followed by the first three characters of the
                // seconds-and-millis text, which must be at least three characters long.
                chronoTextView.setText(TimeUtils.formatTimeHourMinutes(time) + TimeUtils.formatTimeSecondesMillis(time).substring(0, 3));
            }
            // Rescheduling happens on every pass, bound or not; onDestroy removes the pending
            // callback to end the loop.
            handler.postDelayed(this, CHRONO_PERIOD);
        }
    };

    /**
     * Runs once the views are bound, from the subclass's view-change callback; it uses the button
     * fields, so it must not run earlier.
     */
    void afterViews() {
        serviceIntent = TrackingService_.intent(this).get();
        // Extras for the tracking service: the screen to reopen (the view-binding subclass, so its
        // views are bound again) and the sync service intent.
        serviceIntent.putExtra(TrackingService.ACTIVITY_TO_OPEN_EXTRA, new Intent(this, NewTrackingActivity_.class));
        serviceIntent.putExtra(TrackingService.SYNC_SERVICE_EXTRA, TrackingSyncService_.intent(this).get());
        // When a recording already runs, the service is only bound and gets no second start
        // command.
        if (!TrackingService.isTrackingInProgress()) {
            startService(serviceIntent);
        }
        // BIND_AUTO_CREATE creates the service if needed; the explicit start keeps it running
        // after this screen unbinds, until stopService.
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);

        IntentFilter filter = new IntentFilter(getPackageName() + TrackingService.INTENT_TRACKING_DATA_CHANGE);
        filter.addAction(getPackageName() + TrackingService.INTENT_TRACKING_STATUS_CHANGE);
        // Unregistered in onDestroy behind the serviceIntent check, so both sides depend on
        // afterViews having run.
        registerReceiver(trackingReceiver, filter);

        pauseButton.setOnClickListener(v -> togglePause());
        stopButton.setOnClickListener(v -> stop());
        // The first tick runs at once on the main thread, then one follows every CHRONO_PERIOD.
        handler.post(chrono);
    }

    private void showData(Intent intent) {
        // In the user's units, converted as the home's numbers are (NumbersViewHolder).
        boolean metric = SettingsManager_.getInstance_(this).isDistanceUnitMetric();
        // The factors are 1 in metric; otherwise each converter is applied to 1 to get a per-unit
        // multiplier, such as the miles in one kilometre.
        double km = metric ? 1 : DistanceUtils.convertKmToMiles(1);
        double m = metric ? 1 : DistanceUtils.convertMeterToFeet(1);
        // Distance arrives in metres: 12,500 m / 1000 = 12.5 km, then multiplied by the miles
        // factor when not metric.
        distanceTextView.setText(getString(R.string.sp_tracking_distance, intent.getFloatExtra(TrackingService.INTENT_TRACKING_DATA_DISTANCE_EXTRA, 0) / 1000 * km, DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DISTANCE, metric)));
        // Height difference and altitude are truncated to whole metres or feet after scaling; a
        // missing extra shows 0.
        dropTextView.setText(getString(R.string.sp_tracking_drop, (int) (intent.getDoubleExtra(TrackingService.INTENT_TRACKING_DATA_HEIGHT_DIFFERENCE_EXTRA, 0) * m), DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DENIVELE, metric)));
        // Speeds arrive in m/s: 10 m/s * 3.6 = 36 km/h, then scaled by the same factor as
        // distance.
        speedTextView.setText(getString(R.string.sp_tracking_speed, intent.getFloatExtra(TrackingService.INTENT_TRACKING_DATA_SPEED_EXTRA, 0) * 3.6f * km, DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.SPEED, metric)));
        maxSpeedTextView.setText(getString(R.string.sp_tracking_max_speed, intent.getFloatExtra(TrackingService.INTENT_TRACKING_DATA_MAX_SPEED_EXTRA, 0) * 3.6f * km, DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.SPEED, metric)));
        runsTextView.setText(getString(R.string.sp_tracking_runs, intent.getIntExtra(TrackingService.INTENT_TRACKING_DATA_DOWN_EXTRA, 0)));
        altitudeTextView.setText(getString(R.string.sp_tracking_altitude, (int) (intent.getDoubleExtra(TrackingService.INTENT_TRACKING_DATA_ALTITUDE_EXTRA, 0) * m), DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.ALTITUDE, metric)));
    }

    private void refreshState() {
        // The label offers the opposite of the current state: pause while recording, resume while
        // paused.
        pauseButton.setText(TrackingService.isTrackingInProgress() ? R.string.sp_tracking_pause : R.string.sp_tracking_resume);
    }

    private void togglePause() {
        // Presses before the binding completes are ignored.
        if (trackingService == null) {
            return;
        }
        if (TrackingService.isTrackingInProgress()) {
            trackingService.pauseTracking();
        } else {
            trackingService.restartTracking();
        }
        // The label is set at once from the static flag; a later status broadcast sets it again
        // through the receiver.
        refreshState();
    }

    /**
     * Ends the recording (the day is saved), stops the service and leaves with RESULT_OK.
     */
    private void stop() {
        if (trackingService != null) {
            // Without a bound instance the recording is not ended; only the service is stopped.
            trackingService.endTracking();
        }
        // Uses the same intent that started the service, so it targets the same component.
        stopService(serviceIntent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the chronometer loop, which would otherwise keep posting to a destroyed screen.
        handler.removeCallbacks(chrono);
        // serviceIntent is set only in afterViews, so it shows that the receiver and the binding
        // exist; unregistering or unbinding without them throws IllegalArgumentException.
        if (serviceIntent != null) {
            unregisterReceiver(trackingReceiver);
            unbindService(connection);
        }
        super.onDestroy();
    }
}
