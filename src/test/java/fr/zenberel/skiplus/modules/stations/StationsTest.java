/*
 * Robolectric tests of the resorts list and of a resort's detail screen. setUp clears the
 * TrackingDBHelper and ConfigHelper singletons, resets StationHelper's static choice, stores user
 * 1, syncs the stations through TrackingDBService and then adds Arvel locally. Tests open screens
 * through Config.showUi or the list, wait with RecordingCallback.await, and compare the visible
 * texts. The server's station files are changed in place to test missing data.
 */
package fr.zenberel.skiplus.modules.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.skiplus.modules.stations.ui.fragment.DetailStationFragment;
import fr.zenberel.skiplus.modules.stations.ui.fragment.DetailStationFragment_;
import fr.zenberel.skiplus.modules.stations.ui.fragment.StationsListTabFragment;
import fr.zenberel.skiplus.modules.stations.ui.fragment.StationsListTabFragment_;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingDBService;
import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Station;
import fr.zenberel.skiplus.modules.trackingcore.core.model.StationHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The resorts list that the pass form opens, and a resort's detail, over the synced sample
 * stations (97 "Zenberel", with photo and video passes, and the fictive 131) plus a resort without
 * passes (98 "Arvel", 70 km north), against the replacement server (station/97.json).
 */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

    /**
     * Serves the station files under its dataDir, which the last test rewrites and then deletes.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    /**
     * Set in setUp; fix() and the market-intent check read it.
     */
    private Application app;
    /**
     * The database helper the tests read from and change directly, such as the favourite flag of
     * station 97.
     */
    private TrackingDBHelper db;

    @Before
    public void setUp() throws Exception {
        // Both helpers keep a static instance; nulling them makes getInstance below start from
        // nothing instead of the previous test's database.
        for (Class<?> type : new Class<?>[]{TrackingDBHelper.class, ConfigHelper.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // StationHelper's choosing flag and chosen station are static, so they are cleared before
        // each test.
        StationHelper.setIsChoosingStation(false);
        StationHelper.setChosenStation(null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Called only after the singleton was cleared, so this helper is new.
        db = TrackingDBHelper.getInstance(app);
        User user = new User();
        user.setId(1);
        db.addUser(user);
        UserHelper.setCurrentUserId(1, app);
        // Loads the sample stations from the server; the callback is empty because the tests do
        // not need to know when it ends.
        new TrackingDBService(app).updateDatabase(() -> { });
        // Arvel has no passes and is not on the server; it exists only in the local database.
        Station arvel = new Station(98);
        arvel.setName("Arvel");
        arvel.setLatitude(45.93);
        arvel.setLongitude(6.58);
        db.addStation(arvel);
    }

    @Test
    public void choosingTheResortOfAPassListsThePassResortsAndHandsTheTappedOneBack() {
        MainActivity activity = start();
        // Set after start() and before the list opens, so the list opens in choosing mode and
        // shows only resorts with passes.
        StationHelper.setIsChoosingStation(true);
        RecyclerView list = openList(activity);
        // One row: Zenberel is the only resort here with passes, so Arvel is left out.
        RecordingCallback.await(() -> list.getChildCount() == 1);
        assertEquals(List.of("Zenberel"), texts(list));

        list.getChildAt(0).performClick();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        // Tapping hands the station back through StationHelper and returns to the dashboard.
        assertEquals(97, StationHelper.getChosenStation().getId());
    }

    @Test
    public void theNearestComeFirstAfterAFixThenTheSearchAndTheFavouritesNarrowTheList() {
        // Marked favourite in the database before the activity starts, so the favourites tab later
        // holds it.
        Station zenberel = db.getStationWithId(97);
        zenberel.setFavorite(true);
        db.updateStation(zenberel);
        MainActivity activity = start();
        RecyclerView list = openList(activity);
        RecordingCallback.await(() -> list.getChildCount() == 2);
        // Without a fix the rows are sorted by name and no distance text shows.
        assertEquals("no fix: by name, no distance", List.of("Arvel", "Zenberel"), texts(list));

        // Arvel lies 0.64° of latitude north of this point (45.93 − 45.29), about 0.64 × 111 ≈ 71
        // km, while Zenberel is 1 km away, so Zenberel comes first.
        fix(45.29, 6.58);
        // Four texts means two names plus two distances, which confirms the fix reached the list.
        RecordingCallback.await(() -> texts(list).size() == 4);
        assertEquals(List.of("Zenberel", "1 km", "Arvel", "71 km"), texts(list));

        Toolbar toolbar = activity.findViewById(fr.zenberel.modules.common.R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The query is applied without submitting and keeps only names matching "zen".
        search.setQuery("zen", false);
        RecordingCallback.await(() -> list.getChildCount() == 1);
        assertEquals("Zenberel", texts(list).get(0));

        // The list fragment's root view is the ViewPager itself.
        ViewPager pager = (ViewPager) current(activity).requireView();
        pager.setCurrentItem(1);
        // The second page's list exists only once the pager has built that page, so favourites()
        // returns null until then.
        RecordingCallback.await(() -> favourites(pager) != null && favourites(pager).getChildCount() == 1);
        assertEquals("Zenberel", texts(favourites(pager)).get(0));
    }

    @Test
    public void aResortShowsItsConditionsItsChallengesAndItsAppAndBecomesAFavourite() {
        MainActivity activity = start();
        RecyclerView list = openList(activity);
        RecordingCallback.await(() -> list.getChildCount() == 2);
        // Row 1 is Zenberel, because without a fix the list is sorted by name.
        list.getChildAt(1).performClick();
        RecordingCallback.await(() -> current(activity) instanceof DetailStationFragment);
        View detail = current(activity).requireView();
        // "14/20" is one of the conditions, so its appearance shows the server's answer has been
        // bound.
        RecordingCallback.await(() -> texts(detail).contains("14/20"));
        assertTrue(texts(detail).containsAll(List.of("-6°", "1°", "180 cm", "65 cm", "12 cm", "14/20", "31/42", "Discover Zenberel", "Summit and speed")));
        // The icons are identified by the drawable resource they were created from.
        assertEquals(R.drawable.meteo_small_101, shadowOf(((ImageView) detail.findViewById(R.id.heightImageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.meteo_small_117, shadowOf(((ImageView) detail.findViewById(R.id.lowImageView)).getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.downloadApplicationLayout).performClick();
        assertEquals("market://details?id=org.example.zenberel", shadowOf(app).getNextStartedActivity().getDataString());

        Toolbar toolbar = activity.findViewById(fr.zenberel.modules.common.R.id.toolbar);
        // The item with id 10 is added to the toolbar only after the detail has built its menu.
        RecordingCallback.await(() -> toolbar.getMenu().findItem(10) != null);
        assertFalse(db.getStationWithId(97).isFavorite());
        // Performing it changes station 97's stored flag, which the database read below sees.
        toolbar.getMenu().performIdentifierAction(10, 0);
        assertTrue(db.getStationWithId(97).isFavorite());
    }

    @Test
    public void missingConditionsLeaveTheirViewsAndAnUnservedResortSaysSo() throws Exception {
        MainActivity activity = start();
        // The file carries only the temperature and the lift total, so every other condition is
        // missing.
        Files.writeString(SERVER.dataDir().resolve("skiplus/station/98.json"), "{\"tempStation\": 3, \"nbRemonteesTotal\": 5}");
        Config.showUi(activity, DetailStationFragment_.builder().station(db.getStationWithId(98)));
        RecordingCallback.await(() -> current(activity) instanceof DetailStationFragment && texts(current(activity).requireView()).contains("3°"));
        View detail = current(activity).requireView();
        // A missing open count reaches the text as "null", giving "null/5".
        assertEquals("an open count missing", "null/5", ((TextView) detail.findViewById(R.id.skiLiftTextView)).getText().toString());
        // Other missing values leave their views empty: no height temperature and no weather icon.
        assertEquals("", ((TextView) detail.findViewById(R.id.heightTempTextView)).getText().toString());
        assertEquals(null, ((ImageView) detail.findViewById(R.id.heightImageView)).getDrawable());
        assertEquals(View.GONE, detail.findViewById(R.id.downloadApplicationLayout).getVisibility());
        assertEquals("no challenge in Arvel", View.GONE, detail.findViewById(R.id.seasonChallengeLayout).getVisibility());

        // With the file deleted the request fails, and the detail shows an error dialog instead of
        // conditions.
        Files.delete(SERVER.dataDir().resolve("skiplus/station/98.json"));
        Config.showUi(activity, DetailStationFragment_.builder().station(db.getStationWithId(98)));
        // The earlier detail may have left a dialog, so the test also waits for it to be showing.
        RecordingCallback.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The resort's conditions cannot be retrieved.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Builds MainActivity_ through the full lifecycle and returns once the dashboard is in the
     * container.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        return activity;
    }

    /** Opens the resorts list as the pass form does, and returns its first tab's list. */
    private static RecyclerView openList(MainActivity activity) {
        // Opened directly through Config.showUi, without going through the pass form itself.
        Config.showUi(activity, StationsListTabFragment_.builder());
        RecordingCallback.await(() -> current(activity) instanceof StationsListTabFragment);
        ViewPager pager = (ViewPager) current(activity).requireView();
        // findViewById returns the first list in view order, which is the first tab's, once more
        // than one page exists.
        RecordingCallback.await(() -> pager.getChildCount() > 1 && pager.findViewById(R.id.list) != null);
        return pager.findViewById(R.id.list);
    }

    /**
     * The favourites page is found by its empty-state layout; its list is a sibling in the same
     * parent. Returns null until the page exists.
     */
    private static RecyclerView favourites(ViewPager pager) {
        View page = pager.findViewById(R.id.noFavoritesLayout);
        return page != null ? ((View) page.getParent()).findViewById(R.id.list) : null;
    }

    /**
     * Enables both GPS and network and gives each one the same position, so the screen gets it
     * whichever provider it listens to.
     */
    private void fix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, true);
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(manager).simulateLocation(location);
        }
        // Runs the delivered updates on the main looper before the caller waits.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs pending transactions first, so a fragment that was just shown is found at once.
     */
    private static Fragment current(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(fr.zenberel.modules.common.R.id.container);
    }

    /**
     * Collects text depth-first. Hidden views and their children are skipped, and so is empty
     * text, so rows with no distance add only their name.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
