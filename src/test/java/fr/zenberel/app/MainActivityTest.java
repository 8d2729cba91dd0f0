/*
 * Drives MainActivity under Robolectric against the AppServer class rule and checks what the user
 * sees. start builds and resumes the activity, then waits for its first fragment. current reads
 * the fragment in R.id.container after flushing pending transactions. texts flattens the visible
 * text into a list that the assertions compare. setPosition feeds a GPS fix through the shadow
 * LocationManager, and tests call it where the screen uses the position.
 */
package fr.zenberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.help.ui.HelpListFragment;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app as a user starts it, against the replacement server with the sample data: the start
 * screen, the bars, the help numbers and deep links.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @ClassRule
    public static final AppServer SERVER = new AppServer();

    static MainActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // on return, but the first fragment can still arrive later.
        ActivityController<MainActivity_> controller = Robolectric.buildActivity(MainActivity_.class, intent).setup();
        MainActivity activity = controller.get();
        RecordingCallback.await(() -> current(activity) != null);
        return activity;
    }

    static Fragment current(MainActivity activity) {
        // Fragment commits run asynchronously. Flushing them first means a fragment just committed
        // by a click or a load is found, rather than the previous one or null.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Collects the text of every visible TextView under view, depth first with children in index
     * order. A view that is not VISIBLE drops its whole subtree, and any TextView subclass, such
     * as a Button, counts. For a bar of three visible labelled tabs, the result is their three
     * labels, first child first.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Grants both location permissions, enables the GPS provider and delivers one fix stamped with
     * the current time. The fix reaches the listeners registered at that moment and becomes the
     * provider's last known location.
     */
    private static void setPosition(double latitude, double longitude) {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location);
    }

    @Test
    public void startsOnTheDashboardWithTheConfiguredBars() {
        MainActivity activity = start(new Intent());
        assertTrue(current(activity) instanceof DashboardFragment);
        assertEquals("Home", ((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        ViewGroup bottomBar = activity.findViewById(R.id.bottomBar);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertEquals(List.of("Home", "Help", "Ski+"), texts(bottomBar));
        assertTrue(texts(current(activity).getView()).contains("Emergency numbers"));
    }

    @Test
    public void theHelpEntryListsTheNumbersNearestFirstAndATapDials() {
        setPosition(45.801, 6.701);
        MainActivity activity = start(new Intent());
        ViewGroup bottomBar = activity.findViewById(R.id.bottomBar);
        // Child 1 is the second tab, Help.
        bottomBar.getChildAt(1).performClick();
        RecordingCallback.await(() -> current(activity) instanceof HelpListFragment);

        RecyclerView list = current(activity).getView().findViewById(R.id.recyclerView);
        // Repeated once the list is open, so location listeners registered while it opened also
        // receive a fix.
        setPosition(45.801, 6.701);
        // Row 0 is a header, so two rows are needed before row 1 can be read. The wait ends only
        // when the expected nearest entry is listed first.
        RecordingCallback.await(() -> list.getChildCount() > 1 && texts(list.getChildAt(1)).get(0).equals("Tourist office"));
        List<String> nearest = texts(list.getChildAt(1));
        assertEquals("136 m", nearest.get(1));
        assertEquals("+33450000002", nearest.get(2));
        // The header shows the simulated coordinates as they were given to setPosition.
        assertEquals(List.of("45.801", "6.701"), texts(list.getChildAt(0)));

        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).clearNextStartedActivities(); // the start-up survey and the tutorial, shown at the first start
        // The tap starts the dialer, and Robolectric only records the started intent, which is
        // read back below.
        list.getChildAt(1).performClick();
        RecordingCallback.await(() -> shadowOf(application).peekNextStartedActivity() != null);
        Intent dial = shadowOf(application).getNextStartedActivity();
        assertEquals("tel", dial.getData().getScheme());
        assertEquals("+33450000002", dial.getData().getSchemeSpecificPart());
    }

    @Test
    public void aDeepLinkOpensItsTarget() {
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("zenberel://data/module/3")));
        RecordingCallback.await(() -> current(activity) instanceof HelpListFragment);
        assertNotNull(current(activity).getView());
    }
}
