/*
 * Checks that the app, started against a test server whose sample data turn geo push on and keep a
 * single widget, posts the device position and the dashboard widgets to the server's notification
 * files. start grants location access and enables GPS before building the activity, then waits for
 * the dashboard. received reads what the server has written. pushId builds the JSON fragment
 * carrying the current registration id, which each test waits for before it asserts on the rest of
 * the body.
 */
package fr.zenberel.modules.notifications;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.R;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.notifications.core.push.PushManager_;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * What the push registration sends the replacement server, over the sample data with geo push on:
 * the position at the start, the widgets after a dashboard edit.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Class rule, so the server and its rewritten data are set up once, before any test of the
     * class runs.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer() {
        @Override
        protected void before() throws Throwable {
            // Runs the base setup first, then edits the data file found under dataDir().
            super.before();
            Path data = dataDir().resolve("cms/application/3821/data.xml");
            // The lookahead keeps only widget elements whose source value is exactly 3. With
            // source="31", the text after the opening quote is 31, which does not start with 3
            // followed by a quote, so that element is removed. It also assumes source is the first
            // attribute after the tag name.
            Files.writeString(data, Files.readString(data).replace("geoPush=\"false\"", "geoPush=\"true\"")
                    .replaceAll("<widget source=\"(?!3\")[^>]*/>", "")); // the help widget alone
        }
    };

    private static MainActivity start() {
        Application application = RuntimeEnvironment.getApplication();
        // Permissions and the GPS provider are set before the activity is built, so the app can
        // read the position as soon as it starts.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Waits until the container holds the dashboard fragment.
        RecordingCallback.await(() -> dashboard(activity) != null);
        return activity;
    }

    private static DashboardFragment dashboard(MainActivity activity) {
        // Applies committed but pending fragment transactions, so the lookup below sees the
        // fragment that is really shown.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Yields null while the container is empty or shows another fragment, which lets callers
        // use it as a wait condition.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment
                ? (DashboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container) : null;
    }

    private static String received(String path) {
        Path file = SERVER.dataDir().resolve("cms/notification/" + path);
        try {
            // A file not written yet reads as an empty string, so a waiting condition keeps
            // polling instead of throwing.
            return Files.exists(file) ? Files.readString(file) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String pushId() {
        // The id is read at call time and matched as the exact JSON pair, with no spaces, as the
        // server file stores it.
        return "\"registrationId\":\"" + PushManager_.getInstance_(RuntimeEnvironment.getApplication()).getRegistrationId() + "\"";
    }

    @Test
    public void theStartSendsThePositionWithGeoPush() {
        start();
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.9237);
        location.setLongitude(6.8694);
        location.setTime(System.currentTimeMillis());
        // The location is simulated again on every poll, so a listener registered after start
        // still receives it; the wait ends once the posted file carries this install's id.
        RecordingCallback.await(() -> {
            shadowOf(locationManager).simulateLocation(location);
            return received("location.json").contains(pushId());
        });
        // The file body is the failure message, so a mismatch shows what was actually sent.
        assertTrue(received("location.json"), received("location.json").contains("\"latitude\":45.9237,\"longitude\":6.8694"));
    }

    @Test
    public void aDashboardEditSendsTheWidgets() {
        DashboardFragment dashboard = dashboard(start());
        ViewGroup tiles = dashboard.requireView().findViewById(R.id.tiles);
        // Enters customize mode, then removes the only tile the data rewrite left.
        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.customize));
        tiles.findViewById(R.id.remove_button).performClick();
        RecordingCallback.await(() -> received("dashboards.json").contains(pushId()));
        // After the removal, app 3821 is posted with an empty widget list.
        assertTrue(received("dashboards.json").contains("\"appId\":3821,\"widgets\":[]"));

        dashboard.requireView().findViewById(R.id.add_widget).performClick();
        Screens.choose("Emergency numbers");
        // Adding the entry re-posts the list; the wait ends when it references tile 3.
        RecordingCallback.await(() -> received("dashboards.json").contains("\"tileReference\":3"));
    }
}
