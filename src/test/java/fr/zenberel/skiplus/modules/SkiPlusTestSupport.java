/*
 * Shared setup and navigation for the Ski+ Robolectric tests. reset clears the static singletons
 * by reflection, so that each test's Application builds them afresh. sync then stores user 1 and
 * makes it current before running the database update, and openHome and openMedia go from any
 * screen back to the dashboard and into the Ski+ entry. Screen lookups go through Screens.current
 * and then the Ski+ fragment's own child container, and every wait polls through
 * RecordingCallback.await.
 */
package fr.zenberel.skiplus.modules;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.location.LocationManager;
import android.os.Looper;
import android.location.Location;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.app.R;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.login.core.model.Profile;
import fr.zenberel.modules.skiplus.ui.SkiPlusFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ActivityFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.MediaFragment;
import fr.zenberel.skiplus.modules.tracking.core.model.rfid.SkiPassManager;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingDBService;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.SkiPlusConfiguration;
import fr.zenberel.skiplus.modules.trackingcore.core.model.StationHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * What the Ski+ tests share: fresh Ski+ singletons, and user 1 of the sample data logged in on the
 * device and synced, and the way a user goes to the Ski+ home and its media screens.
 */
public final class SkiPlusTestSupport {

    private SkiPlusTestSupport() {
    }

    /** The Ski+ singletons outlive a test's Application: each test starts with its own. */
    public static void reset() throws Exception {
        // Each class keeps its singleton in a private static field named instance. Setting it to
        // null makes the next getInstance build a new one; a renamed field makes getDeclaredField
        // throw NoSuchFieldException.
        for (Class<?> type : new Class<?>[]{TrackingDBHelper.class, ConfigHelper.class, SkiPlusConfiguration.class, TrackingService.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // SkiPassManager keeps its singleton under a different field name, so it is cleared
        // separately.
        Field passes = SkiPassManager.class.getDeclaredField("ourInstance");
        passes.setAccessible(true);
        passes.set(null, null);
        // Clears the running flag of the tracking service, so a test cannot start with a session
        // left marked as in progress.
        TrackingService.inProgress = false;
        StationHelper.setSavedStation(null);
    }

    /** Logs user 1 in on the device and runs the sync. */
    public static TrackingDBService sync(Context context) throws Exception {
        User user = new User();
        user.setId(1);
        // The user row must exist in the database before it is made current and before the sync
        // fills in its data.
        TrackingDBHelper.getInstance(context).addUser(user);
        UserHelper.setCurrentUserId(1, context);
        TrackingDBService service = new TrackingDBService(context);
        // The sync's completion callback is left empty; the returned service lets callers run it
        // again.
        service.updateDatabase(() -> { });
        return service;
    }

    /** Opens the photos or the videos of the ski passes from their row of the Ski+ home. */
    public static MediaFragment openMedia(MainActivity activity, boolean photos) throws Exception {
        RecyclerView rows = openHome(activity).requireView().findViewById(R.id.mRecyclerView);
        // photos=false looks for the "My videos" row, photos=true for "My photos".
        String title = photos ? "My photos" : "My videos";
        RecordingCallback.await(() -> {
            if (Screens.texts(rows).contains(title)) {
                return true;
            }
            // When the row is not yet laid out, each poll scrolls the list down by half its
            // height, then checks again on the next try.
            rows.scrollBy(0, rows.getHeight() / 2); // a row below the screen
            return false;
        });
        Screens.row(rows, title).performClick();
        RecordingCallback.await(() -> Screens.current(activity) instanceof MediaFragment);
        return (MediaFragment) Screens.current(activity);
    }

    /**
     * Opens the Ski+ home from the dashboard's menu entry "Ski+" (source 80, mode ACTIVITY), with the login
     * module's profile of user 1 saved as its screens save it when none is; returns the home,
     * shown inside SkiPlusFragment once its rows are laid out.
     */
    public static ActivityFragment openHome(MainActivity activity) throws Exception {
        // Saves a profile only when none is stored, so a profile saved earlier by a test is kept.
        if (new LoginManager().loadProfile() == null) {
            Profile profile = new Profile();
            profile.setEmail("camille@example.org");
            new LoginManager().saveProfile(profile);
        }
        // Presses back once per poll until the dashboard is current. A test can therefore call
        // openHome again from inside the Ski+ screens.
        RecordingCallback.await(() -> { // back to the dashboard, whose top bar has the menu
            if (Screens.current(activity) instanceof DashboardFragment) {
                return true;
            }
            activity.onBackPressed();
            return false;
        });
        Screens.openFromMenu(activity, "Ski+");
        // Waits for a laid-out row, not only for the fragment, so that callers can read and click
        // rows at once.
        RecordingCallback.await(() -> home(activity) != null && home(activity).getView() != null
                && ((RecyclerView) home(activity).requireView().findViewById(R.id.mRecyclerView)).getChildCount() > 0);
        return home(activity);
    }

    /** The Ski+ home shown inside SkiPlusFragment, else null. */
    public static ActivityFragment home(MainActivity activity) {
        Fragment home = screen(activity);
        return home instanceof ActivityFragment ? (ActivityFragment) home : null;
    }

    /** The screen the Ski+ entry shows in its own container, else null. */
    public static Fragment screen(MainActivity activity) {
        Fragment entry = Screens.current(activity);
        // Returns null while the Ski+ entry is not current or has no view yet, as its child
        // manager has nothing to find before then.
        if (!(entry instanceof SkiPlusFragment) || entry.getView() == null) {
            return null;
        }
        // Runs commits pending on the child manager, so a child screen replaced just before is the
        // one returned.
        entry.getChildFragmentManager().executePendingTransactions();
        return entry.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** Sets a GPS position 10 s after the last one. */
    public static void fix(Context context, double latitude, double longitude, double altitude, float speed, float accuracy) {
        // Advancing the main looper's clock by 10 seconds first puts successive fixes 10 seconds
        // apart, and runs any timers due in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        // Elapsed realtime is read after the clock advance, so it matches the moment of this fix.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager passes the fix to its registered listeners, and idle then
        // runs what they posted to the main looper.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
