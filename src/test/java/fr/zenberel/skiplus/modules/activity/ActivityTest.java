/*
 * Tests the Ski+ home and the screens it opens, over the sample server's configuration and sync.
 * The configuration is edited so that the speed is hidden and the friends category is left out.
 * setUp clears the Ski+ singletons, starts MainActivity, syncs user 1 and sets metric units. Tests
 * that need days call recordDay first, storing a statistic and a track file the way the tracking
 * service does, and then open rows through SkiPlusTestSupport. Tests that edit the served
 * sync.json write the original content back at their end, because SERVER is shared by every test
 * of the class.
 */
package fr.zenberel.skiplus.modules.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.R;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.login.core.model.Profile;
import fr.zenberel.skiplus.modules.SkiPlusTestSupport;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ActivityFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ActivityMapFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.DaysListActivityFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.DetailActivityFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.PointsListActivityFragment;
import fr.zenberel.skiplus.modules.challenge.ui.fragment.BadgeFragment;
import fr.zenberel.skiplus.modules.tracking.ui.activity.NewTrackingActivity_;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Tracking;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFile;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFileHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingPosition;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Ski+ home and its activity screens over the synced sample data and days recorded as the
 * tracking service records them: the home's rows and season numbers, the days list and its swipe
 * to delete, a day's detail and map, the points list, the start button, the pull to refresh, and
 * the banner widget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen tall enough to lay out every row of the lists
public class ActivityTest {

    /** The sample, whose source 80 hides the speed and lists every category but the friends. */
    @ClassRule
    public static final AppServer SERVER = new AppServer() {
        @Override
        protected void before() throws Throwable {
            super.before();
            // Rewrites the served configuration in place before any test runs; String.replace
            // leaves the file unchanged when the displaySpeed argument is not found.
            Path data = dataDir().resolve("cms/application/3821/data.xml");
            Files.write(data, new String(Files.readAllBytes(data), StandardCharsets.UTF_8)
                    .replace("<arg name=\"displaySpeed\">true</arg>",
                            "<arg name=\"displaySpeed\">false</arg><arg name=\"categories\">BRAND,POINTS,CHALLENGE,PHOTO,VIDEO</arg>")
                    .getBytes(StandardCharsets.UTF_8));
        }
    };

    private MainActivity activity;
    private ActivityFragment home;

    @Before
    public void setUp() throws Exception {
        // Must run before the activity is built, or it would reuse singletons created by an
        // earlier test's Application.
        SkiPlusTestSupport.reset();
        activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecordingCallback.await(() -> current() instanceof DashboardFragment);
        SkiPlusTestSupport.sync(activity);
        // Fixes the unit for every test; the season test switches to miles on its own.
        SettingsManager_.getInstance_(activity).setDistanceUnitMetric(true);
    }

    @Test
    public void theHomeListsTheConfiguredRowsAndMediaOnlyForAResortWithPasses() throws Exception {
        home = SkiPlusTestSupport.openHome(activity);
        List<String> texts = Screens.texts(list());
        // Rows come from the categories argument added to the configuration, and the friends
        // category is not in it.
        assertTrue(texts.containsAll(Arrays.asList("Points", "Days", "Challenges", "Ranking", "My photos", "My videos")));
        assertFalse("FRIENDS is not configured", texts.contains("My friends"));
        assertTrue("the carousel of the root challenges", list().getChildAt(0).findViewById(R.id.viewPager) != null);

        Path sync = SERVER.dataDir().resolve("skiplus/sync.json"); // the resort without photos or videos, as the entry's sync reads it
        String served = new String(Files.readAllBytes(sync), StandardCharsets.UTF_8);
        // Setting both counts to 0 makes the sync describe a resort without photo or video passes;
        // the home reads it again when it is reopened.
        Files.write(sync, served.replace("\"photoRFID\": 1, \"videoRFID\": 1", "\"photoRFID\": 0, \"videoRFID\": 0").getBytes(StandardCharsets.UTF_8));
        activity.onBackPressed();
        home = SkiPlusTestSupport.openHome(activity);
        texts = Screens.texts(list());
        assertFalse(texts.contains("My photos") || texts.contains("My videos"));
        // Writes the original sync back for the other tests of the class.
        Files.write(sync, served.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void theSeasonNumbersAddTheDaysInTheUsersUnitsWithoutTheSpeed() throws Exception {
        // Each day is 16093.44 m, that is 10 miles, so the two days add up to 20 mi.
        recordDay(12, 16093.44f, 500, 2000, 3, 45.30, 6.58);
        recordDay(13, 16093.44f, 500, 2500, 4, 45.30, 6.58);
        SettingsManager_.getInstance_(activity).setDistanceUnitMetric(false);
        home = SkiPlusTestSupport.openHome(activity);
        assertEquals("Season 2025", value(R.id.seasonTitle));
        // Traced: 2 days, 3+4 = 7 runs, 2 × 10 mi = 20 mi, a 500+500 = 1000 m drop giving 3280 ft,
        // and a top altitude of 2500 m giving 8202 ft. The altitude is the maximum, not a sum.
        assertEquals(Arrays.asList("2", "7", "20", "3280", "8202"), Arrays.asList(value(R.id.daysValue), value(R.id.runsValue),
                value(R.id.distanceValue), value(R.id.dropValue), value(R.id.altitudeValue)));
        assertEquals("Distance (mi)", value(R.id.distanceTitle));
        // With displaySpeed set to false by the server rule, the test expects layout6 to be gone.
        assertEquals(View.GONE, list().findViewById(R.id.layout6).getVisibility());
    }

    @Test
    public void aSwipedDayIsDeletedOnceConfirmedHereAndOnTheServer() throws Exception {
        recordDay(12, 5000, 800, 2400, 5, 45.30, 6.58);
        recordDay(13, 8000, 900, 2500, 6, 45.30, 6.58);
        openRow("Days");
        RecyclerView days = await(DaysListActivityFragment.class).requireView().findViewById(R.id.mDayRecyclerView);
        RecordingCallback.await(() -> Screens.texts(days).contains("2025/2026"));
        View cell = Screens.row(days, "12");
        View front = cell.findViewById(R.id.content);
        // Drags from x=600 to x=100, a 500-pixel move to the left, enough to open the row's delete
        // button.
        swipe(cell, 600, 100);
        assertTrue("the front is dragged aside", front.getLeft() < 0);
        cell.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polled for because the row leaves the list only after the confirmed delete has been
        // applied.
        RecordingCallback.await(() -> !Screens.texts(days).contains("12"));
        assertNull(TrackingDBHelper.getInstance(activity).searchStatisticWithIdUserAndDate(1, 12, 12, 2025));
        // The delete is also sent to the server, which stores it as remove.json under the user,
        // the statistic and that day.
        assertTrue(Files.exists(SERVER.dataDir().resolve("skiplus/user/1/statistic/20251212/remove.json")));
    }

    @Test
    public void aDayShowsItsNumbersItsBadgesAndChallengesAndItsTrackOnTheMap() throws Exception {
        // Three latitude/longitude pairs give a track of three positions for the map check.
        recordDay(12, 5000, 800, 2400, 5, 45.30, 6.58, 45.31, 6.59, 45.29, 6.56);
        openRow("Days");
        RecyclerView days = await(DaysListActivityFragment.class).requireView().findViewById(R.id.mDayRecyclerView);
        RecordingCallback.await(() -> Screens.texts(days).contains("12"));
        Screens.row(days, "12").findViewById(R.id.content).performClick();
        View detail = await(DetailActivityFragment.class).requireView();
        assertEquals(Arrays.asList("5", "800", "2400"), Arrays.asList(text(detail, R.id.runsValue), text(detail, R.id.dropValue), text(detail, R.id.altitudeValue)));
        assertEquals(Arrays.asList("Badges of the day", "1"), Screens.texts(detail.findViewById(R.id.dayBadges)));
        assertEquals(Arrays.asList("Challenges of the day", "1"), Screens.texts(detail.findViewById(R.id.dayChallenges)));
        detail.findViewById(R.id.dayMap).performClick();
        // Waits for the fragment's map field to be set, read by reflection because the map arrives
        // later than the fragment.
        RecordingCallback.await(() -> current() instanceof ActivityMapFragment && ReflectionHelpers.getField(current(), "map") != null);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = ReflectionHelpers.getField(current(), "map");
        // Reads the polylines the map keeps, so that the drawn track can be checked without
        // rendering.
        List<Polyline> lines = ReflectionHelpers.getField(map, "polylines");
        assertEquals(1, lines.size());
        assertEquals(3, lines.get(0).getPoints().size());
        // The second point is the second pair given to recordDay, which shows the track keeps its
        // recorded order.
        assertEquals(45.31, lines.get(0).getPoints().get(1).latitude, 1e-9);
    }

    @Test
    public void thePointsListsTheDaysWithPointsBySeasonAndOpensTheirBadges() throws Exception {
        recordDay(12, 5000, 800, 2400, 5, 45.30, 6.58);
        // A 50 m drop gives (int)(50 / 100) = 0 drop points, so this day is left out of the points
        // list.
        recordDay(13, 5000, 50, 2400, 5, 45.30, 6.58);
        Statistic withBadge = TrackingDBHelper.getInstance(activity).searchStatisticWithIdUserAndDate(1, 12, 12, 2025);
        withBadge.setPointsBadges(40);
        TrackingDBHelper.getInstance(activity).updateStatistic(withBadge);
        openRow("Points");
        RecyclerView points = await(PointsListActivityFragment.class).requireView().findViewById(R.id.mPointsRecyclerView);
        RecordingCallback.await(() -> points.getChildCount() > 0);
        // The count covers only day 12 and its season header, as day 13 earned nothing.
        assertEquals("a season header and the one day with points", 2, points.getAdapter().getItemCount());
        // 48 is day 12's 8 drop points (800 / 100) plus the 40 badge points set above.
        assertEquals(Arrays.asList("2025/2026", "48"), Screens.texts(points.getChildAt(0)));
        RecyclerView badges = points.getChildAt(1).findViewById(R.id.badgesRecyclerView);
        RecordingCallback.await(() -> badges.getChildCount() == 1);
        badges.getChildAt(0).performClick();
        await(BadgeFragment.class);
    }

    @Test
    public void theHomeFollowsTheRecordedDataAndItsButtonOpensTheRecording() throws Exception {
        home = SkiPlusTestSupport.openHome(activity);
        assertEquals("0", Screens.texts(cell("Days")).get(1));
        recordDay(12, 5000, 800, 2400, 5, 45.30, 6.58);
        // The action is the package name with INTENT_TRACKING_DATA_CHANGE appended directly, and
        // the home listens for it to reload its numbers.
        activity.sendBroadcast(new Intent(activity.getPackageName() + "INTENT_TRACKING_DATA_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the count shown under the row's title; it moves from 0 to 1 after the
        // broadcast.
        RecordingCallback.await(() -> "1".equals(Screens.texts(cell("Days")).get(1)));

        home.requireView().findViewById(R.id.mStartSessionButton).performClick();
        assertEquals(NewTrackingActivity_.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPullOnTheHomeShowsTheNewSync() throws Exception {
        home = SkiPlusTestSupport.openHome(activity);
        Path sync = SERVER.dataDir().resolve("skiplus/sync.json");
        String served = new String(Files.readAllBytes(sync), StandardCharsets.UTF_8);
        Files.write(sync, served.replace("\"challenges\": [", "\"challenges\": [{\"id\": 5, \"name\": \"Night skiing\", \"root\": true,"
                + " \"order\": 5, \"stationId\": 97, \"children\": [], \"badges\": [{\"id\": 12}]},").getBytes(StandardCharsets.UTF_8));
        // Takes the refresh listener from the layout's private mListener field, as the pull
        // gesture itself is not simulated.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(home.requireView().findViewById(R.id.mSwipeRefreshLayout), "mListener");
        pull.onRefresh();
        // The carousel in the first row lists the root challenges, so the challenge added to the
        // sync shows there after the refresh.
        RecordingCallback.await(() -> Screens.texts(list().getChildAt(0)).contains("Night skiing"));
        Files.write(sync, served.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void theBannerWidgetFlipsThroughTheRootChallengesAndOpensTheHome() {
        Profile profile = new Profile();
        profile.setEmail("camille@example.org");
        new LoginManager().saveProfile(profile);
        MainActivity started = Screens.start(new Intent()); // its dashboard built over the synced challenges
        ViewGroup tiles = Screens.current(started).requireView().findViewById(R.id.tiles);
        ArrayList<View> found = new ArrayList<>();
        // Finds the banner tile by its content description rather than by its position among the
        // tiles.
        tiles.findViewsWithText(found, "My challenges", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View widget = found.get(0);
        assertEquals(Arrays.asList("Discover Zenberel"), Screens.texts(widget));
        // The widget first shows its opening text and then flips to the first root challenge; the
        // poll waits for that flip.
        RecordingCallback.await(() -> Screens.texts(widget).equals(Arrays.asList("First day")));
        widget.performClick();
        RecordingCallback.await(() -> SkiPlusTestSupport.home(started) != null);
    }

    /**
     * Stores a day of December 2025 at the resort as the tracking service does: its statistic, and
     * its track (the positions given, latitude then longitude) in a file listed under it.
     */
    private void recordDay(int day, float distance, double drop, double maxAltitude, int runs, double... positions) throws Exception {
        // The statistic is stored through the user's collection, then read back from the database,
        // so that the track file is attached to the stored row.
        TrackingDBHelper db = TrackingDBHelper.getInstance(activity);
        User user = UserHelper.getCurrentUser(activity);
        Statistic statistic = new Statistic();
        statistic.setUser(user);
        statistic.setYear(2025);
        statistic.setMonth(12);
        statistic.setDay(day);
        statistic.setDistance(distance);
        statistic.setDenivele(drop);
        statistic.setMaxAltitude(maxAltitude);
        statistic.setMaxSpeed(15);
        statistic.setNbDown(runs);
        // Drop points are whole hundreds of metres, truncated: 800 gives 8, 50 gives 0.
        statistic.setPointsDenivele((int) (drop / 100));
        statistic.setStation(db.getStationWithId(97));
        user.getStatistics().add(statistic);

        // Timestamps are in seconds, counted from 10:00 on the given day.
        long start = new DateTime(2025, 12, day, 10, 0).getMillis() / 1000;
        List<TrackingPosition> track = new ArrayList<>();
        for (int i = 0; i < positions.length; i += 2) {
            // i steps by 2 over the flat array, so position k has timestamp start + 20·k seconds,
            // and every point takes the day's maximum altitude.
            track.add(new TrackingPosition(positions[i], positions[i + 1], maxAltitude, 10, start + i * 10));
        }
        Tracking tracking = new Tracking();
        tracking.setIdStation(97);
        tracking.setTimestamp(start);
        tracking.setTrack(track);
        TrackingFileHelper.writeTrackingFile(activity, tracking);
        TrackingFile file = new TrackingFile();
        file.setDate(start);
        file.setStatistic(statistic);
        // Looked up by user, day, month and year, matching the values set on the statistic above.
        Statistic stored = db.searchStatisticWithIdUserAndDate(user.getId(), day, 12, 2025);
        stored.getTrackings().add(file);
        db.updateStatistic(stored);
    }

    private void openRow(String title) throws Exception {
        home = SkiPlusTestSupport.openHome(activity);
        cell(title).performClick();
        // Runs the navigation that the row click posted, before the caller waits for the new
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home's row of that title. */
    private View cell(String title) {
        for (int i = 0; i < list().getChildCount(); i++) {
            // Matches on a row's first text only, so a value shown further down the row never
            // matches a title.
            if (title.equals(Screens.texts(list().getChildAt(i)).get(0))) {
                return list().getChildAt(i);
            }
        }
        // The message lists every text of the home, so a missing or renamed row shows what was
        // there instead.
        throw new AssertionError("No row " + title + " in " + Screens.texts(list()));
    }

    /** Drags the row from x1 to x2 as a finger does. */
    private static void swipe(View row, float x1, float x2) {
        long time = SystemClock.uptimeMillis();
        // Every event uses y=10 and the same down time. The move passes through the midpoint, 350
        // for a drag from 600 to 100, before reaching x2 and lifting.
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x1, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x2, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x2, 10, 0));
    }

    private RecyclerView list() {
        return home.requireView().findViewById(R.id.mRecyclerView);
    }

    private String value(int id) {
        return text(list(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private <T extends Fragment> T await(Class<T> type) {
        // Polls until the current screen has the given type, so the cast below cannot fail.
        RecordingCallback.await(() -> type.isInstance(current()));
        return type.cast(current());
    }

    private Fragment current() {
        return Screens.current(activity);
    }
}
