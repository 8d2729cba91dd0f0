/*
 * Runs a ski session's GPS tracking as a foreground Android service. It requests high-accuracy
 * location updates, drops fixes that fail accuracy, altitude or speed bounds, and folds each
 * accepted fix into running totals of distance, height difference, runs down, top speed and top
 * altitude. Each accepted fix is added to the current Tracking, broadcast to the UI, and saved
 * into the day's Statistic; the track file is written at most about every ten minutes.
 * onStartCommand restores today's stored totals and starts tracking, while pauseTracking,
 * stopTracking and onDestroy release location updates and the notification. A static flag and a
 * static instance expose the running state, and battery or power-save broadcasts can save or end
 * the session.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.location.LocationManagerInstance;
import fr.zenberel.modules.common.utils.Logger;
import fr.zenberel.skiplus.modules.trackingcore.R;
import fr.zenberel.skiplus.modules.trackingcore.core.model.SkiPlusConfiguration;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.StationHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Tracking;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFile;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFileHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingPosition;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;

import java.sql.SQLException;

import org.joda.time.DateTime;

/**
 * Serves both as the listener that receives location fixes and as the connection listener that
 * learns when location services are up. The fields below hold the state of a single session.
 */
public class TrackingService extends Service implements LocationListener, LocationManagerInstance.OnConnectionListener {

    //***
//To update the tracking UI
    //***

    /**
     * keys used for the information to send through the intents.
     */
    public static final String INTENT_TRACKING_DATA_CHANGE = "INTENT_TRACKING_DATA_CHANGE";
    /**
     * These action suffixes are appended to the package name in onCreate and sendAlertIntent, so
     * the full action is the package name followed by the suffix. Receivers must build the same
     * concatenated string.
     */
    public static final String INTENT_TRACKING_STATUS_CHANGE = "INTENT_TRACKING_STATUS_CHANGE";
    /**
     * A boolean extra on the state-change broadcast, written by setState.
     */
    public static final String INTENT_TRACKING_STATUS_RUNNING_EXTRA = "INTENT_TRACKING_STATUS_RUNNING_EXTRA";
    /**
     * Carries the float distance summed from Location.distanceBetween, in meters.
     */
    public static final String INTENT_TRACKING_DATA_DISTANCE_EXTRA = "INTENT_TRACKING_DATA_DISTANCE_EXTRA";
    public static final String INTENT_TRACKING_DATA_HEIGHT_DIFFERENCE_EXTRA = "INTENT_TRACKING_DATA_HEIGHT_DIFFERENCE_EXTRA";
    public static final String INTENT_TRACKING_DATA_ALTITUDE_EXTRA = "INTENT_TRACKING_DATA_ALTITUDE_EXTRA";
    public static final String INTENT_TRACKING_DATA_SPEED_EXTRA = "INTENT_TRACKING_DATA_SPEED_EXTRA";
    public static final String INTENT_TRACKING_DATA_MAX_SPEED_EXTRA = "INTENT_TRACKING_DATA_MAX_SPEED_EXTRA";
    public static final String INTENT_TRACKING_DATA_DOWN_EXTRA = "INTENT_TRACKING_DATA_DOWN_EXTRA";
    public static final String INTENT_TRACKING_DATA_MAX_ALTITUDE_EXTRA = "INTENT_TRACKING_DATA_MAX_ALTITUDE_EXTRA";
    /**
     * Fixes whose reported accuracy radius is 25 m or more are rejected in onLocationChanged.
     * Despite its name, this is an accuracy bound and not a distance between fixes.
     */
    private static final float DISTANCE_MAX_ACCURACY = 25;
    public static final String SYNC_SERVICE_EXTRA = "SYNC_SERVICE_EXTRA";
    /**
     * Values for UPDATE_ALERT_TYPE_EXTRA; receiveBatteryAlert sends the battery value.
     */
    public static final int UPDATE_ALERT_TYPE_EXTRA_GPS = 1;
    public static final int UPDATE_ALERT_TYPE_EXTRA_BATTERY = 2;
    /**
     * The frequency of location updates in milliseconds.
     */
    public static final long UPDATE_INTERVAL = 10000;
    /**
     * The fastest rate for active location updates, exact. We won't receive updates quicker than this.
     */
    public static final long FASTEST_INTERVAL = 1000;
    /**
     * The minimum possible difference between 2 positions for a record.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    /**
     * Key of a parcelable Intent read in onStartCommand and later wrapped in a PendingIntent that
     * notification taps launch.
     */
    public static final String ACTIVITY_TO_OPEN_EXTRA = "ACTIVITY_TO_OPEN_EXTRA";
    /**
     * The interval for saving tracking files (in ms).
     */
    private static final long MIN_TIME_BW_RECORDING = 1000//secondes
            * 60//minutes
            * 10;//10 minutes

    /**
     * The altitude swing, in meters, needed to switch between climbing and descending. For
     * example, with maxAlt at 2000 a fix at 1935 is 65 below, which is more than 60, so a new run
     * down is counted.
     */
    private static final double MIN_METER_FOR_DOWN = 60;
    /**
     * Fixes at or below this altitude are rejected unless ClientConfig reports a beta build.
     */
    private static final double MIN_ALTITUDE = 0;
    //max altitude to avoid incoherent values recorded
    public static final float MAX_ALTITUDE = 4809;
    /**
     * While descending, a drop is added to heightDifference only once it exceeds 15 m below
     * prevAlt, so small altitude jitter does not add up.
     */
    private static final double MIN_HEIGHT_DIFFERENCE = 15;
    //max up speed (50km/h)
    public static final float MAX_UP_SPEED = 13.8888888889f;
    //max speed (150km/h)
    public static final float MAX_SPEED = 41.666666667f;
    /**
     * Id of the notification passed to startForeground.
     */
    private static final int ID_NOTIFICATION = 1;
    public static final String UPDATE_ALERT_INTENT = "UPDATE_ALERT_INTENT";
    public static final String UPDATE_ALERT_TYPE_EXTRA = "UPDATE_ALERT_TYPE_EXTRA";
    //Battery level percentage before alert
    private static final int BATTERY_ALERT_PERCENTAGE = 10;
    /**
     * These are full action strings; unlike the suffix constants above, no package name is
     * prefixed to them.
     */
    public static final String ACTION_STOP = "fr.zenberel.skiplus.modules.tracking.action.ACTION_STOP";
    public static final String ACTION_TOGGLE = "fr.zenberel.skiplus.modules.tracking.action.ACTION_TOGGLE";
    public static final String UPDATE_ALERT_TITLE_EXTRA = "UPDATE_ALERT_TITLE_EXTRA";
    public static final String UPDATE_ALERT_DESCRIPTION_EXTRA = "UPDATE_ALERT_DESCRIPTION_EXTRA";
    //is Tracking running
    public static boolean inProgress;
    /**
     * Set in onCreate and cleared only by deleteInstance, so getInstance returns null before the
     * first creation.
     */
    private static TrackingService instance;

    /**
     * Requests and removes location updates; pauseTracking and stopTracking check it for null
     * before use.
     */
    LocationManagerInstance locationManager;
    /**
     * Handed to same-process clients by onBind; it returns this service object.
     */
    IBinder binder = new LocalBinder();
    /**
     * The current session's track. It stays null until startTracking runs, and onLocationChanged
     * ignores fixes while it is null.
     */
    private Tracking tracking;
    private Notification notification;
    /**
     * Epoch milliseconds when startTracking ran. It is added to elapsedTimeToday on pause and
     * stored in seconds as the TrackingFile date.
     */
    private long startDate;
    /**
     * The previous accepted fix. While it is null, the next fix adds no distance or duration and
     * skips run detection.
     */
    private Location lastLocation;
    /**
     * To notify the app that there is a new update
     */
    private Intent dataChangeIntent;
    /**
     * To notify the app that the tracking state has changed
     */
    private Intent stateChangeIntent;
    /**
     * Intent to be sent once user click on notification
     */
    private Intent activityToOpenIntent;

    /**
     * Started after each track file write in recordTracking and stopped at the end of
     * stopTracking.
     */
    private Intent syncServiceIntent;

    /**
     * Becomes true in onConnected; it decides whether pause and stop call removeLocationUpdates.
     */
    private Boolean servicesAvailable = false;
    // A request to connect to Location Services
    private LocationRequest locationRequest;
    /**
     * Elapsed time since tracking started.
     */
    private long elapsedTimeToday;
    /**
     * Registered in onCreate and unregistered in onDestroy; the null checks keep each receiver
     * registered at most once.
     */
    private BatteryChangeReceiver batteryChangeReceiver;
    private LowEnergyReceiver lowEnergyReceiver;
    /**
     * All datas for current tracking.
     */
    private double heightDifference = 0;
    private float distance = 0;
    private float maxSpeed = 0;
    private int nbDown = 0;
    /**
     * Held here in milliseconds but stored in seconds in the Statistic, so onStartCommand
     * multiplies by 1000 and saveStatistics divides by 1000.
     */
    private long duration = 0;
    /**
     * The highest accepted altitude, which is broadcast and stored.
     */
    private double maxAltitude = 0;
    /**
     * State for run detection: minAlt is the lowest point of the current descent, maxAlt the
     * highest point of the current climb, and prevAlt the reference for height-difference steps.
     * reset sets minAlt to Double.MAX_VALUE and maxAlt to Double.MIN_VALUE, which is the smallest
     * positive double, so the first compared fix replaces them.
     */
    private double minAlt, maxAlt, prevAlt;
    /**
     * True while a descent is in progress; it picks which branch of run detection runs.
     */
    private boolean goDown = false;
    /**
     * The station on which the user is when he starts his tracking
     */
    private Station station = null;
    /**
     * The user who is tracking
     */
    private User user = null;
    /**
     * Timestamp of the last tracking record.
     */
    private long lastRecordDate;


    /**
     * Returns the most recently created service, or null; this does not depend on any client being
     * bound.
     */
    public static TrackingService getInstance() {
        return instance;
    }

    /**
     * onDestroy does not clear the static instance, so callers use this method to drop it.
     */
    public static void deleteInstance() {
        instance = null;
    }

    /**
     * Scans the running services through ActivityManager and compares each class name with the
     * canonical name of TrackingService_. This is independent of inProgress, so it can return true
     * while tracking is paused.
     */
    public static boolean isTrackingServiceRunning(Context c) {

        Logger.debug("isTrackingServiceRunning()");

		/* Test if there is already an instance running of the service */
        ActivityManager manager = (ActivityManager) c.getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (TrackingService_.class.getCanonicalName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Grows only in pauseTracking and is zeroed by reset.
     */
    public long getElapsedTimeToday() {
        return elapsedTimeToday;
    }

    public long getStartDate() {
        return startDate;
    }

    /**
     * Rebroadcasts the current totals; altitude and speed are sent as 0 when there is no fix yet.
     */
    public void resendInfo() {
        sendGPSIntent(distance, lastLocation != null ? lastLocation.getAltitude() : 0, lastLocation != null ? lastLocation.getSpeed() : 0, nbDown, heightDifference, maxSpeed, maxAltitude);
    }

    public static boolean isTrackingInProgress() {
        return inProgress;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("onCreate()");

        // Published before anything else so getInstance works during the rest of creation.
        instance = this;
        // At this point stateChangeIntent is still null, so a true flag left by an earlier
        // instance is cleared without sending a broadcast.
        setState(false);

        // Asks for high-accuracy fixes about every 10 s, no faster than every 1 s, and only after
        // at least 10 m of movement.
        locationRequest = LocationRequest.create();

        // Use high accuracy
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(UPDATE_INTERVAL);
        locationRequest.setFastestInterval(FASTEST_INTERVAL);
        locationRequest.setSmallestDisplacement(MIN_DISTANCE_CHANGE_FOR_UPDATES);

        String packageName = getPackageName();
        Logger.debug("TrackingService " + packageName);
        // Full actions are the package name followed by the suffix, for example the package name
        // plus INTENT_TRACKING_DATA_CHANGE.
        dataChangeIntent = new Intent(packageName + INTENT_TRACKING_DATA_CHANGE);
        stateChangeIntent = new Intent(packageName + INTENT_TRACKING_STATUS_CHANGE);

        // Register receiver for battery infos
        if (batteryChangeReceiver == null) {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // level right away. A level already at or below 10 triggers receiveBatteryAlert during
            // creation.
            batteryChangeReceiver = new BatteryChangeReceiver();
            registerReceiver(batteryChangeReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }

        if (lowEnergyReceiver == null) {
            lowEnergyReceiver = new LowEnergyReceiver();
            // Notified whenever power save mode turns on or off; LowEnergyReceiver checks which
            // one happened.
            registerReceiver(lowEnergyReceiver, new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("onStartCommand()");
        super.onStartCommand(intent, flags, startId);

        /*
          Retrieve intents and instanciate objects
         */
        if (intent != null) {
            // The extras are read on every start that has an intent, even while tracking runs, so
            // a later start replaces them. A null intent, as on a sticky restart, keeps the
            // earlier values.
            activityToOpenIntent = intent.getParcelableExtra(ACTIVITY_TO_OPEN_EXTRA);
            syncServiceIntent = intent.getParcelableExtra(SYNC_SERVICE_EXTRA);
        }

        // A start command while tracking is running keeps the current session as it is
        if (inProgress) {
            // Returns early so a running session keeps its totals and track.
            return Service.START_STICKY;
        }

        // Set all tracking fields to zero
        reset();

        // Restores today's stored totals so the new session continues the day's figures. For
        // example, a Statistic with distance 12000 and duration 3600 restarts distance at 12000
        // and duration at 3,600,000 ms. This local user shadows the field.
        User user = UserHelper.getCurrentUser(this);
        if (user != null) {
            DateTime currentDate = new DateTime();
            Statistic statistic = TrackingDBHelper.getInstance(this).
                    searchStatisticWithIdUserAndDate(user.getId(), currentDate.getDayOfMonth(),
                            currentDate.getMonthOfYear(),
                            currentDate.getYear());
            if (statistic != null) {
                heightDifference = statistic.getDenivele();
                distance = statistic.getDistance();
                maxSpeed = statistic.getMaxSpeed();
                nbDown = statistic.getNbDown();
                maxAltitude = statistic.getMaxAltitude();
                heightDifference = statistic.getDenivele();
                // Stored seconds are converted to the milliseconds used here.
                duration = statistic.getDuration() * 1000L;
                resendInfo();
            }
        }
        // Enters the foreground with the notification and begins a new session.
        restartTracking();

        //restart if killed by the system
        return Service.START_STICKY;
    }

    private Notification createNotificationForTrackingService() {

        RemoteViews layout = new RemoteViews(getPackageName(), R.layout.sp_trackingcore_notification);
        // The chronometer counts from the moment the notification is built, not from the day's
        // restored duration.
        layout.setChronometer(R.id.chronometer, SystemClock.elapsedRealtime(), null, true);

        /*
        * Set a notification that the GPS is on
        */
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "FOREGROUND_CHANNEL_ID");
        mBuilder
                .setContentTitle(getString(R.string.sp_trackingcore_in_progress))
                .setSmallIcon(R.drawable.sp_trackingcore_notification_tracking)
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(layout);

        /*
         * Load the activity to open
         */
        if (activityToOpenIntent != null) {
            // Request code 0 with FLAG_UPDATE_CURRENT means each build reuses the same pending
            // intent and updates its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    activityToOpenIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            mBuilder.setContentIntent(pendingIntent);
        }

        return mBuilder.build();
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix is accepted only if every bound holds. For example, accuracy 30 m, altitude 5000 m
        // or speed 45 m/s (162 km/h) each reject it.
        if (location.hasAccuracy() &&
                location.getAccuracy() < DISTANCE_MAX_ACCURACY &&
                (location.getAltitude() > MIN_ALTITUDE || ClientConfig.getInstance().isBeta()) &&
                location.getAltitude() < MAX_ALTITUDE &&
                location.getSpeed() < MAX_SPEED) {
            // Fixes that arrive before startTracking has created a Tracking are dropped.
            if (tracking == null) {
                return;
            }

            // The station is resolved once per session, from the first accepted fix. It comes from
            // the configured resort id, or from the fix's coordinates when ClientConfig reports
            // isNotResort.
            if (station == null) {
                if (!ClientConfig.getInstance().isNotResort()) {
                    station = TrackingDBHelper.getInstance(this).getStationWithId(ClientConfig.getInstance().skiPlusResortId);
                    if (station != null) {
                        tracking.setIdStation(station.getId());
                    }
                } else {
                    station = StationHelper.getCurrentStation(this, location.getLatitude(), location.getLongitude());
                    if (station != null) {
                        tracking.setIdStation(station.getId());
                    }
                }
            }

            // Leaving the station's shape stops the service when the configuration asks for it;
            // onDestroy then runs stopTracking, which saves.
            if (ClientConfig.getInstance().isNotResort()) {
                // Si task global ou moutains ==> stop global task
                if (SkiPlusConfiguration.getInstance().shouldStopTrackingWhenLeavingPerimeter() && station != null && !station.isLocationInShape(location.getLatitude(), location.getLongitude())) {
                    stopSelf();
                    return;
                }
            }

            // Run detection needs a previous fix. Climbing and descending phases alternate, and
            // each switch requires a swing of more than MIN_METER_FOR_DOWN.
            if (lastLocation != null) {
                //we are going down
                if (goDown) {
                    //check difference if > to minimal height difference we set it
                    if (prevAlt > location.getAltitude() && prevAlt - location.getAltitude() > MIN_HEIGHT_DIFFERENCE) {
                        // Example: prevAlt 2000 and a fix at 1980 add 20 m and move prevAlt to
                        // 1980. A later fix at 1970 is only 10 below and adds nothing, leaving
                        // prevAlt where it is, so a fix at 1960 then adds 20.
                        heightDifference += (prevAlt - location.getAltitude());
                        prevAlt = location.getAltitude();
                    }

                    // Climbing more than 60 m above the lowest point ends the descent. For
                    // example, with minAlt 1500 a fix at 1570 sets maxAlt and prevAlt to 1570 and
                    // clears goDown.
                    if (minAlt < location.getAltitude()) {
                        //we climb
                        if (location.getAltitude() - minAlt > MIN_METER_FOR_DOWN) {
                            //new max
                            maxAlt = location.getAltitude();
                            prevAlt = location.getAltitude();
                            goDown = false;
                        }
                    } else {
                        // Otherwise the lowest point of the descent follows the fix down.
                        minAlt = location.getAltitude();
                    }
                } else {
                    //we are going up
                    if (location.getAltitude() > prevAlt) {
                        // A rising fix moves prevAlt up. If it is also faster than MAX_UP_SPEED,
                        // the method returns before adding duration, distance, a track point, a
                        // broadcast or a save, and lastLocation is not moved to this fix.
                        prevAlt = location.getAltitude();
                        if (location.getSpeed() > MAX_UP_SPEED) {
                            return;
                        }
                    }
                    // Falling more than 60 m below the climb's top starts a run. For example, with
                    // maxAlt and prevAlt at 2100, a fix at 2030 adds one to nbDown, adds 70 m of
                    // height difference, sets minAlt to 2030 and sets goDown.
                    if (maxAlt > location.getAltitude()) {
                        if (maxAlt - location.getAltitude() > MIN_METER_FOR_DOWN) {
                            nbDown++;
                            minAlt = location.getAltitude();
                            heightDifference += (prevAlt - location.getAltitude());
                            prevAlt = location.getAltitude();
                            goDown = true;
                        }
                    } else {
                        maxAlt = location.getAltitude();
                    }
                }
                // Adds the wall-clock time since the previous fix's own timestamp.
                duration += System.currentTimeMillis() - lastLocation.getTime();

            }

            if (lastLocation != null) {
                // Adds the distance in meters between consecutive accepted fixes, as computed by
                // Location.distanceBetween.
                float[] results = new float[1];
                Location.distanceBetween(
                        lastLocation.getLatitude(),
                        lastLocation.getLongitude(),
                        location.getLatitude(),
                        location.getLongitude(),
                        results);
                distance += results[0];
            }


            if (location.getAltitude() > maxAltitude) {
                maxAltitude = location.getAltitude();
            }
            if (location.getSpeed() > maxSpeed) {
                maxSpeed = location.getSpeed();
            }

            lastLocation = location;
            // The position time is the fix time in seconds.
            TrackingPosition trackingPosition = new TrackingPosition(lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAltitude(), lastLocation.getSpeed(), lastLocation.getTime() / 1000);
            tracking.getTrack().add(trackingPosition);
            sendGPSIntent(distance,
                    location.getAltitude(),
                    location.getSpeed(),
                    nbDown,
                    heightDifference,
                    maxSpeed,
                    maxAltitude);

            try {
                // Statistics are saved on every accepted fix, but the track file at most once per
                // ten minutes. Because lastRecordDate starts at 0, the first accepted fix writes
                // the file; a fix five minutes after that write saves statistics only.
                if ((System.currentTimeMillis() - lastRecordDate) < MIN_TIME_BW_RECORDING) {
                    //Save only the statistics, not the tracking
                    recordTracking(true);
                } else {
                    //Record statistics and tracking
                    lastRecordDate = System.currentTimeMillis();
                    recordTracking(false);
                }
            } catch (Throwable e) {
                // Failures are logged so the listener keeps receiving later fixes.
                Logger.error("", e);
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * Lets same-process clients that bind reach this service's public methods directly.
     */
    public class LocalBinder extends Binder {
        public TrackingService getInstance() {
            return TrackingService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // stopTracking runs first so the final save and its zeroed rebroadcast happen while the
        // intents still exist; clearing the intents afterwards makes later sendGPSIntent or
        // setState calls send nothing.
        stopTracking();
        /*
		 * Remove the notification
		 */
        stopForeground(true);
        dataChangeIntent = null;
        stateChangeIntent = null;
        if (batteryChangeReceiver != null) {
            unregisterReceiver(batteryChangeReceiver);
            batteryChangeReceiver = null;
        }
        if (lowEnergyReceiver != null) {
            unregisterReceiver(lowEnergyReceiver);
            lowEnergyReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the user kill the app from the task manager, stop the tracking
        stopSelf();
    }

    private void sendAlertIntent(String title, String description, int type) {
        Logger.debug("sendAlertIntent()");
        String packageName = getPackageName();

        // A fresh Intent is built for each alert, unlike the reused data and state intents.
        Intent intent = new Intent(packageName + UPDATE_ALERT_INTENT);
        intent.putExtra(UPDATE_ALERT_TITLE_EXTRA, title);
        intent.putExtra(UPDATE_ALERT_DESCRIPTION_EXTRA, description);
        intent.putExtra(UPDATE_ALERT_TYPE_EXTRA, type);
        sendBroadcast(intent);
    }

    private void sendGPSIntent(float distance, double currentAltitude, float currentSpeed, int nbDown,
                               double heightDiff, float maxSpeed, double maxAltitude) {
        Logger.debug("sendGPSIntent()");
        // One Intent is reused and its extras overwritten on each call; nothing is sent after
        // onDestroy clears it.
        if (dataChangeIntent != null) {
            dataChangeIntent.putExtra(INTENT_TRACKING_DATA_DISTANCE_EXTRA, distance);
            dataChangeIntent.putExtra(INTENT_TRACKING_DATA_HEIGHT_DIFFERENCE_EXTRA, heightDiff);
            dataChangeIntent.putExtra(INTENT_TRACKING_DATA_ALTITUDE_EXTRA, currentAltitude);
            dataChangeIntent.putExtra(INTENT_TRACKING_DATA_SPEED_EXTRA, currentSpeed);
            dataChangeIntent.putExtra(INTENT_TRACKING_DATA_MAX_SPEED_EXTRA, maxSpeed);
            dataChangeIntent.putExtra(INTENT_TRACKING_DATA_DOWN_EXTRA, nbDown);
            dataChangeIntent.putExtra(INTENT_TRACKING_DATA_MAX_ALTITUDE_EXTRA, maxAltitude);
            sendBroadcast(dataChangeIntent);
        }
    }

    /**
     * Called on first start and on restart.
     */
    private void startTracking() {
        Logger.debug("startTracking()");

        startDate = System.currentTimeMillis();
        // Zero makes the first accepted fix write the track file.
        lastRecordDate = 0;
        lastLocation = null;
        tracking = new Tracking();
        // This local shadows the station field. It gives the track a default station id, or 0,
        // until onLocationChanged resolves the field.
        Station station = StationHelper.getDefaultStation(this);
        tracking.setIdStation(station != null ? station.getId() : 0);
        // The Tracking timestamp is the session start in seconds.
        tracking.setTimestamp(startDate / 1000);

        // Set the tracking at running state
        setState(true);
        // Fixes are delivered to onLocationChanged from here on.
        locationManager.requestLocationUpdates(locationRequest, this, this);

        //Instantiate the current location
        if (lastLocation != null) {
            sendGPSIntent(distance, lastLocation.getAltitude(), lastLocation.getSpeed(), nbDown,
                    heightDifference, maxSpeed, maxAltitude);
            TrackingPosition trackingPosition = new TrackingPosition(lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAltitude(), lastLocation.getSpeed(), startDate / 1000);
            tracking.getTrack().add(trackingPosition);
        } else {
            // With no fix yet, restored totals are broadcast with zero altitude and speed.
            sendGPSIntent(distance, 0, 0, nbDown,
                    heightDifference, maxSpeed, maxAltitude);
        }
    }

    /**
     * Stop listening to location updates and remove the notification
     */
    public void pauseTracking() {
        setState(false);
        // Adds this session's time. For example, a start at 10:00 and a pause at 10:45 add
        // 2,700,000 ms.
        elapsedTimeToday += System.currentTimeMillis() - startDate;
        // Updates are removed only once onConnected has reported services available.
        if (servicesAvailable && locationManager != null) {
            locationManager.removeLocationUpdates(this);
            locationManager.disconnectLocationClient();
        } else if (locationManager != null) {
            locationManager.getGoogleApiClient();
        }
		/*
		 * Remove the notification
		 */
        notification = null;
        // Passing true also removes the notification; the service keeps running, but no longer in
        // the foreground.
        stopForeground(true);
    }

    /**
     * Returns whether anything was recorded, as decided by stopTracking.
     */
    public boolean endTracking() {
        return stopTracking();
    }

    /**
     * Does nothing while tracking runs. The notification is shown and the service put in the
     * foreground before startTracking requests location updates.
     */
    public void restartTracking() {
        if (!inProgress) {
            /*
             * Create the notification
             */
            notification = createNotificationForTrackingService();
            startForeground(ID_NOTIFICATION, notification);
            startTracking();
        }
    }

    /**
     * Positive only after pauseTracking has added time and before reset clears it; stopTracking's
     * own reset zeroes it.
     */
    public boolean trackerAlreadyStartedToday() {
        return elapsedTimeToday > 0;
    }

    /**
     * Called on application stop. Stop listening and saving tracking
     *
     * @return Should record tracking
     */
    protected boolean stopTracking() {
        // Pausing first adds the session time and drops the notification. After that, inProgress
        // is false, so pauseTracking does not run twice.
        if (inProgress) {
            pauseTracking();
        }

        setState(false);

        if (servicesAvailable && locationManager != null) {
            locationManager.removeLocationUpdates(this);
            locationManager.disconnectLocationClient();
        } else if (locationManager != null) {
            locationManager.disconnectLocationClient();
        }

        // When nothing has been accumulated, totals are cleared and false tells callers that
        // nothing was recorded.
        if (heightDifference == 0 &&
                distance == 0 &&
                lastLocation == null &&
                maxSpeed == 0 &&
                nbDown == 0 &&
                maxAltitude == 0) {
            reset();
            return false;
        } else {
            try {
                // The final save includes the track file; the sync service is then stopped.
                recordTracking(false);
                if (syncServiceIntent != null) {
                    stopService(syncServiceIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both paths end by resetting, which broadcasts zeroed totals.
            reset();
            return true;
        }

    }

    /**
     * Clears the totals and run-detection state, then broadcasts them. duration, tracking, station
     * and lastRecordDate are left as they are.
     */
    private void reset() {
        heightDifference = 0;
        distance = 0;
        lastLocation = null;
        maxSpeed = 0;
        nbDown = 0;
        maxAltitude = 0;
        elapsedTimeToday = 0;
        startDate = 0;
        goDown = false;
        minAlt = Double.MAX_VALUE;
        maxAlt = Double.MIN_VALUE;
        prevAlt = 0;
        resendInfo();
    }

    /**
     * Write the file in the private folder of the app, the TrackingFile object in the DB, and save the statistic
     */
    private void recordTracking(boolean onlyStatistics) throws Exception {
        Logger.debug("recordTracking()");
        // Skips everything when no total has moved from zero. onlyStatistics true saves the
        // Statistic but skips the file write and the sync start.
        if (heightDifference != 0 ||
                distance != 0 ||
                lastLocation != null ||
                maxSpeed != 0 ||
                nbDown != 0 ||
                maxAltitude != 0) {

            saveStatistics();

            if (!onlyStatistics) {
                TrackingFileHelper.writeTrackingFile(this, tracking);
                if (syncServiceIntent != null) {
                    startService(syncServiceIntent);
                }
            }
        }
    }

    /**
     * Create or update the statistic of the day using the tracking information, link it to the user object and
     * attach the tracking file to it
     */
    public void saveStatistics() {
        Logger.debug("saveStatistics()");
        Statistic currentStatisticSend;
        // Nothing is saved when there is no current user.
        User user = UserHelper.getCurrentUser(this);
        if (user != null) {
            DateTime currentDate = new DateTime();
            Logger.debug("User :" + user.getFirstname() + " " + user.getLastname());
            Logger.debug("Statistics :" + user.getStatistics().toString());
            Logger.debug("duration: " + duration);
            // The day's Statistic is found by user id and calendar date, so every session on the
            // same day writes into one record.
            currentStatisticSend = TrackingDBHelper.getInstance(this).searchStatisticWithIdUserAndDate(user.getId(),
                    currentDate.getDayOfMonth(),
                    currentDate.getMonthOfYear(),
                    currentDate.getYear());
            if (currentStatisticSend == null) {
                Logger.debug("Create a new statistic for date:" + currentDate.getDayOfMonth() + "/" +
                        currentDate.getMonthOfYear() + "/" + currentDate.getYear());
                currentStatisticSend = new Statistic();
                currentStatisticSend.setUser(user);
                currentStatisticSend.setYear(currentDate.getYear());
                currentStatisticSend.setMonth(currentDate.getMonthOfYear());
                currentStatisticSend.setDay(currentDate.getDayOfMonth());
                currentStatisticSend.setDenivele(heightDifference);
                currentStatisticSend.setDistance(distance);
                currentStatisticSend.setMaxAltitude(maxAltitude);
                currentStatisticSend.setSent(false);
                currentStatisticSend.setMaxSpeed(maxSpeed);
                currentStatisticSend.setNbDown(nbDown);
                currentStatisticSend.setDuration((int) (duration / 1000));
                // The points are the height difference divided by 100 and truncated; for example,
                // 1250.7 m gives 12.
                currentStatisticSend.setPointsDenivele((int) (heightDifference / 100));

                if (station != null) {
                    currentStatisticSend.setStation(station);
                } else {
                    currentStatisticSend.setStation(StationHelper.getDefaultStation(this));
                }
                // A new Statistic is added to the user's statistics collection, rather than
                // through updateStatistic.
                user.getStatistics().add(currentStatisticSend);
            } else {
                // The stored values are overwritten, not added to. This is correct only because
                // onStartCommand loaded the day's earlier totals into these fields.
                currentStatisticSend.setSent(false);
                currentStatisticSend.setDenivele(heightDifference);
                currentStatisticSend.setDistance(distance);
                currentStatisticSend.setPointsDenivele((int) heightDifference / 100);
                currentStatisticSend.setMaxAltitude(maxAltitude);
                currentStatisticSend.setMaxSpeed(maxSpeed);
                currentStatisticSend.setNbDown(nbDown);
                currentStatisticSend.setDuration((int) (duration / 1000));
                //if the tracking started out of a resort
                if (station != null
                        && (currentStatisticSend.getStation() == null || currentStatisticSend.getStation().getId() == StationHelper.OUT_OF_RESORT_STATION_ID)) {
                    //we set the current resort
                    currentStatisticSend.setStation(station);
                }
                // The station is replaced only when the stored one is missing or is the
                // out-of-resort id, so a resort found later in the day upgrades the record; then
                // the row is saved.
                TrackingDBHelper.getInstance(this).updateStatistic(currentStatisticSend);
            }

            // The file entry is keyed by the session start in seconds. Repeated saves in one
            // session share that date, so the loop below updates the existing entry instead of
            // adding another.
            TrackingFile trackingFile = new TrackingFile();
            trackingFile.setDate(startDate / 1000);
            trackingFile.setSent(false);
            trackingFile.setAnalyzed(false);
            trackingFile.setStatistic(currentStatisticSend);

            // Re-reads the day's Statistic to reach its stored trackings collection.
            Statistic st = TrackingDBHelper.getInstance(this).
                    searchStatisticWithIdUserAndDate(user.getId(), currentDate.getDayOfMonth(),
                            currentDate.getMonthOfYear(),
                            currentDate.getYear());
            if (st != null) {
                boolean trouve = false;
                // An entry with the same date is updated; otherwise the new entry is added, and
                // the Statistic is then saved.
                for (TrackingFile tf : st.getTrackings()) {
                    if (trackingFile.getDate() == tf.getDate()) {
                        try {
                            st.getTrackings().update(trackingFile);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                        trouve = true;
                    }
                }
                if (!trouve) {
                    st.getTrackings().add(trackingFile);
                }
                TrackingDBHelper.getInstance(this).updateStatistic(st);
            }
        }
    }

    /**
     * Intent if the battery is under a certain threshold
     */
    private void receiveBatteryAlert() {
        Logger.debug("receiveBatteryAlert()");
        // Runs on every battery broadcast reporting 10 or less, so the save, including the file,
        // and the alert repeat with each update. recordTracking does nothing when all totals are
        // zero.
        try {
            recordTracking(false);
            sendAlertIntent(getString(R.string.sp_trackingcore_error_notification_title), getString(R.string.sp_trackingcore_error_notification_message), UPDATE_ALERT_TYPE_EXTRA_BATTERY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected() {
        Logger.debug("onConnected()");
        // From here on, pause and stop remove location updates.
        servicesAvailable = true;
    }

    @Override
    public void onConnectionFailed() {
        // Marks tracking stopped and broadcasts only if it was running.
        setState(false);
        Logger.debug("onConnectionFailed");
    }

    /**
     * Set the state of the tracking service (paused or started)
     * If the state has changed ==> send the broadcast to update UI
     */
    private void setState(boolean state) {
        // Broadcasts only on a real change, and only while stateChangeIntent exists, which is
        // between onCreate and onDestroy.
        if (inProgress != state) {
            TrackingService.inProgress = state;
            if (stateChangeIntent != null) {
                stateChangeIntent.putExtra(INTENT_TRACKING_STATUS_RUNNING_EXTRA, state);
                sendBroadcast(stateChangeIntent);
            }
        }
    }

    public void setUser(User currentUser) {
        // Only stores the user; saveStatistics and onStartCommand look the current user up through
        // UserHelper instead.
        this.user = currentUser;
    }

    public class LowEnergyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // Acts only when power save mode has just been turned on while tracking runs.
                // pauseTracking stops updates, and endTracking saves and resets the totals.
                if (pm.isPowerSaveMode() && isTrackingInProgress()) {
                    pauseTracking();
                    endTracking();

                    // Set the notification as high priority to show it in HUD

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "FOREGROUND_CHANNEL_ID");
                    mBuilder
                            .setContentTitle(getString(R.string.sp_trackingcore_low_energy_notification_title))
                            .setContentText(getString(R.string.sp_trackingcore_low_energy_notification_message))
                            .setSmallIcon(R.drawable.sp_trackingcore_notification_tracking)
                            .setAutoCancel(true)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.sp_trackingcore_low_energy_notification_message)))
                            .build();

                    // Tapping the alert opens the same activity as the tracking notification.
                    if (activityToOpenIntent != null) {
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                TrackingService.this,
                                0,
                                activityToOpenIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT
                        );
                        mBuilder.setContentIntent(pendingIntent);
                    }
                    Notification lowEnergyNotification = mBuilder.build();

                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (mNotificationManager != null) {
                        mNotificationManager.notify(android.R.attr.id, lowEnergyNotification);
                    }
                }
            }
        }
    }

    public class BatteryChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing level extra reads as -1, which also passes the low-battery check.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            if (level <= BATTERY_ALERT_PERCENTAGE) {
                receiveBatteryAlert();
            }

        }
    }

}
