/*
 * Drives the app's map screen end to end under Robolectric against the class-wide AppServer. Each
 * test builds MainActivity_, reaches a map through the dashboard menu with openFromMenu, and polls
 * with RecordingCallback.await until the tile view has been drawn and holds the expected markers.
 * markers reads TileView's private marker list by reflection, and visible counts the shown ones.
 * drawn renders a view into an off-screen bitmap so that work started by drawing can begin. The
 * same helpers then back checks of filters, search, help, the HD picture, a download prompt,
 * location updates and the refresh timer after a pause.
 */
package fr.zenberel.modules.runwaymap;

import static fr.zenberel.test.Screens.current;
import static fr.zenberel.test.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.components.runwaymap.core.model.MapLevel;
import fr.zenberel.components.runwaymap.ui.RunwayMapView;
import fr.zenberel.components.runwaymap.ui.TileView;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.lifts.ui.WayFragment;
import fr.zenberel.modules.menu.ui.MenuFragment;
import fr.zenberel.modules.runwaymap.core.rest.RunwayMapRepository;
import fr.zenberel.modules.runwaymap.ui.RunwayMapFragment;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The ski map from the app's start against the replacement server: sample map 1001 (its SD picture
 * shipped) with the markers of source 11.
 */
@RunWith(RobolectricTestRunner.class)
public class RunwayMapTest {

    /**
     * One server serves every test of the class, so data one test loads can still be cached for a
     * later one; the pause test clears that cache for this reason.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    /**
     * Polls until find sees a matching child, then looks it up again, because await only reports
     * when the condition holds and returns no view.
     */
    private static View rowWith(ViewGroup list, String text) {
        RecordingCallback.await(() -> find(list, text) != null);
        return find(list, text);
    }

    /**
     * Scans the direct children in order and returns the first whose texts match, or null when
     * none does. For a RecyclerView these are only the rows currently bound.
     */
    private static View find(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Opens the menu from the top bar's icon and the entry of the given name.
     */
    private static void openFromMenu(MainActivity activity, String entry) {
        // The menu icon is only reached from the dashboard, so the first screen must be up before
        // the toolbar is touched.
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Until the navigation icon is set, the toolbar may have no ImageButton to click, and the
        // loop below would click nothing.
        RecordingCallback.await(() -> toolbar.getNavigationIcon() != null);
        // Clicks every ImageButton child of the toolbar, the navigation button among them, rather
        // than looking for one by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        RecordingCallback.await(() -> current(activity) instanceof MenuFragment);
        // The entry row is awaited inside the menu's list before its click, since rows bind after
        // the fragment appears.
        rowWith(current(activity).requireView().findViewById(R.id.recyclerView), entry).performClick();
    }

    /**
     * Draws the view as the screen would: the map's picture starts decoding when first drawn.
     */
    public static boolean drawn(View view) {
        // Before layout the size is zero and Bitmap.createBitmap rejects a zero size, so this
        // returns false and lets an await poll try again later.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        // The bitmap is thrown away; only the draw pass matters, since it triggers the picture's
        // decoding.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /**
     * The marker views the map draws, in drawing order.
     */
    public static List<View> markers(TileView tileView) {
        // Depends on TileView keeping a private list field named markers whose holders each have a
        // field named view; the result keeps that list's order.
        List<View> views = new ArrayList<>();
        try {
            Field field = TileView.class.getDeclaredField("markers");
            field.setAccessible(true);
            for (Object holder : (List<?>) field.get(tileView)) {
                Field view = holder.getClass().getDeclaredField("view");
                view.setAccessible(true);
                views.add((View) view.get(holder));
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test here instead of yielding an empty list
            // that could pass a size check by chance.
            throw new AssertionError(e);
        }
        return views;
    }

    /**
     * Only VISIBLE counts: INVISIBLE and GONE markers are both left out.
     */
    private static int visible(List<View> views) {
        int count = 0;
        for (View view : views) {
            if (view.getVisibility() == View.VISIBLE) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void theMapShowsTheWaysMarkersFiltersThemAndALiftsPanelOpensItsDetail() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        openFromMenu(activity, "Ski map");
        RecordingCallback.await(() -> current(activity) instanceof RunwayMapFragment);
        View screen = current(activity).requireView();
        RunwayMapView map = screen.findViewById(R.id.map);
        // DATA is the state in which the map's content has loaded; drawing again in each poll
        // keeps the picture decoding.
        RecordingCallback.await(() -> drawn(map.getTileView()) && map.getState() == UIStateDelegate.UIState.DATA);
        // The slopes and lifts; links, grooming and services start off.
        RecordingCallback.await(() -> drawn(map.getTileView()) && markers(map.getTileView()).size() == 8 && visible(markers(map.getTileView())) == 5);
        // The toolbar's parent is hidden, so the map fills the screen.
        assertEquals("full screen", View.GONE, ((View) activity.findViewById(R.id.toolbar).getParent()).getVisibility());
        List<View> markers = markers(map.getTileView());
        for (View marker : markers) {
            // Each marker's laid-out width must equal the width its layout params ask for.
            assertEquals("a marker shows at its size", marker.getLayoutParams().width, marker.getWidth());
        }

        // Opens the filter panel so its switches are bound and can be found by label.
        screen.findViewById(R.id.openFilterButton).performClick();
        ViewGroup filters = screen.findViewById(R.id.filterList);
        ((SwitchCompat) rowWith(filters, "Open only").findViewById(R.id.checkbox)).performClick();
        // With Open only switched on, the 5 shown markers drop to 3.
        assertEquals("a legacy open slope stays", 3, visible(markers));
        ((SwitchCompat) rowWith(filters, "Links").findViewById(R.id.checkbox)).performClick();
        // Switching Links on shows one more marker: 3 becomes 4.
        assertEquals(4, visible(markers));
        ((SwitchCompat) rowWith(filters, "Grooming").findViewById(R.id.checkbox)).performClick();
        // Grooming leaves the count at 4 because it trades markers for the same way, as the next
        // two lines check: index 6 shows and index 0 hides.
        assertEquals("one marker a way", 4, visible(markers));
        assertEquals("the grooming marker replaces the schedule one", View.VISIBLE, markers.get(6).getVisibility());
        assertEquals(View.GONE, markers.get(0).getVisibility());

        // Keeps the last shown marker whose texts contain 5-10; hidden markers with that text are
        // skipped.
        View lift = null;
        for (View marker : markers) {
            if (marker.getVisibility() == View.VISIBLE && texts(marker).contains("5-10")) {
                lift = marker;
            }
        }
        lift.performClick();
        View panel = screen.findViewById(R.id.itemBlock);
        RecordingCallback.await(() -> panel.getVisibility() == View.VISIBLE);
        assertTrue(texts(panel).contains("Col chairlift"));
        // The panel's info button leads to the way's detail screen, which must list a row with
        // 5-10.
        panel.findViewById(R.id.info).performClick();
        RecordingCallback.await(() -> current(activity) instanceof WayFragment);
        RecyclerView details = current(activity).requireView().findViewById(R.id.list);
        rowWith(details, "5-10");
    }

    @Test
    public void aSearchListsWaysBeforeItemsOneOpensItsPanelAndTheHdPictureIsDownloaded() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        openFromMenu(activity, "Ski map");
        RecordingCallback.await(() -> current(activity) instanceof RunwayMapFragment);
        View screen = current(activity).requireView();
        RunwayMapView map = screen.findViewById(R.id.map);
        // The eight markers are awaited so the search has all ways and items to look through.
        RecordingCallback.await(() -> drawn(map.getTileView()) && map.getState() == UIStateDelegate.UIState.DATA
                && markers(map.getTileView()).size() == 8);

        screen.findViewById(R.id.searchButton).performClick();
        ((EditText) screen.findViewById(R.id.searchText)).setText("lif");
        RecyclerView results = screen.findViewById(R.id.searchList);
        // Waiting for Ski school, the last expected row, means the list is filled before its
        // titles are read.
        rowWith(results, "Ski school");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            titles.add(((TextView) results.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        // The two ways come first, in this order, and the item last.
        assertEquals(List.of("Col chairlift", "Marmots drag lift", "Ski school"), titles);
        rowWith(results, "Ski school").performClick();
        View panel = screen.findViewById(R.id.itemBlock);
        RecordingCallback.await(() -> panel.getVisibility() == View.VISIBLE);
        assertTrue(texts(panel).contains("Lessons at the foot of the lifts"));

        View hd = screen.findViewById(R.id.hd_button);
        // Before any download the HD button is offered.
        assertEquals(View.VISIBLE, hd.getVisibility());
        hd.performClick();
        // After the download the tile view switches to HD with an 800-pixel source width, against
        // 400 for SD in the next test.
        RecordingCallback.await(() -> drawn(map.getTileView()) && map.getTileView().getLevel() == MapLevel.HD && map.getTileView().getSWidth() == 800
                && map.getTileView().isImageLoaded());
        // Once the HD picture is in place, the HD button's container is hidden.
        RecordingCallback.await(() -> screen.findViewById(R.id.hd_button_container).getVisibility() == View.GONE);
    }

    @Test
    public void aMapWithoutAShippedPictureOffersToDownloadItThenShowsIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // This map has no shipped picture, so opening it shows a dialog that offers the download.
        openFromMenu(activity, "Forest map");
        RecordingCallback.await(() -> current(activity) instanceof RunwayMapFragment);
        RunwayMapView map = current(activity).requireView().findViewById(R.id.map);
        RecordingCallback.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecordingCallback.await(() -> drawn(map.getTileView()) && map.getState() == UIStateDelegate.UIState.DATA
                && map.getTileView().isImageLoaded());
        assertEquals(MapLevel.SD, map.getTileView().getLevel());
        assertEquals(400, map.getTileView().getSWidth());
        // The SD picture now counts as downloaded for this map's data, beyond being shown.
        assertTrue(MapLevel.SD.isMapDownloaded(activity, map.getMapData()));
    }

    /**
     * Grants both location permissions, enables the GPS provider and feeds it one fix. Called
     * before the activity is built, the fix is there from the start; called later, it moves the
     * user.
     */
    private static void setPosition(double latitude, double longitude) {
        Application application = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(locationManager).simulateLocation(location);
    }

    @Test
    public void theUsersPositionIsPinnedOnTheMapAndOutsideItTheLocationButtonSaysSo() {
        // This position lies inside the ski area, so the map adds a pin: 8 markers become 9.
        setPosition(45.91, 6.88);
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        openFromMenu(activity, "Ski map");
        RecordingCallback.await(() -> current(activity) instanceof RunwayMapFragment);
        View screen = current(activity).requireView();
        RunwayMapView map = screen.findViewById(R.id.map);
        RecordingCallback.await(() -> drawn(map.getTileView()) && map.getState() == UIStateDelegate.UIState.DATA
                && markers(map.getTileView()).size() == 9);
        // The pin is the ninth marker and an ImageView, unlike the way and item markers.
        assertTrue("the pin comes last", markers(map.getTileView()).get(8) instanceof ImageView);

        // Moving east to longitude 6.95 takes the user outside the area, so the pin is removed and
        // 8 markers remain.
        setPosition(45.91, 6.95);
        RecordingCallback.await(() -> markers(map.getTileView()).size() == 8);
        screen.findViewById(R.id.location_button).performClick();
        // Outside the area, the location button answers with a toast instead of centring the map.
        assertEquals("You are too far from the ski area", ShadowToast.getTextOfLatestToast());

        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Counts the listeners while the map is open, so that leaving it can be checked to remove
        // exactly one.
        int listening = Shadows.shadowOf(locations).getLocationUpdateListeners().size();
        activity.onBackPressed();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        assertEquals("the map's updates end with it", listening - 1, Shadows.shadowOf(locations).getLocationUpdateListeners().size());
    }

    @Test
    public void aLoadAnsweredAfterTheAppWentToTheBackgroundArmsNoRefresh() {
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean asked = new AtomicBoolean();
        // Holds the answer for source 11's markers until release counts down; asked turns true
        // once the app has asked for them.
        SERVER.hold("/cms/modulerunwaymap/11", release, asked, new AtomicBoolean());
        // Clearing the cache forces a real request, so the hold above takes effect.
        ApiCache.clearCache(new RunwayMapRepository().getService().getRunwayMap(11L)); // loaded by an earlier test
        ActivityController<MainActivity_> app = Robolectric.buildActivity(MainActivity_.class).setup();
        openFromMenu(app.get(), "Ski map");
        RecordingCallback.await(() -> current(app.get()) instanceof RunwayMapFragment);
        RunwayMapFragment skiMap = (RunwayMapFragment) current(app.get());
        RunwayMapView map = skiMap.requireView().findViewById(R.id.map);
        // The request must be out, and the map drawn, before the activity is paused.
        RecordingCallback.await(() -> drawn(map.getTileView()) && asked.get());
        // Pausing first means the answer arrives while the app is in the background.
        app.pause();
        release.countDown();
        // A non-null categories field shows that the held answer has been handled.
        RecordingCallback.await(() -> ReflectionHelpers.getField(skiMap, "categories") != null);
        Timer timer = ReflectionHelpers.getField(skiMap, "timer");
        // Timer.schedule throws IllegalStateException on a cancelled timer, so the throw proves
        // the answer did not start a new refresh.
        assertThrows("the refresh timer stays cancelled", IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    @Test
    public void theHelpShowsTheLegendAndAServiceShownByItsFilterOpensAPanelThatDials() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        openFromMenu(activity, "Ski map");
        RecordingCallback.await(() -> current(activity) instanceof RunwayMapFragment);
        View screen = current(activity).requireView();
        RunwayMapView map = screen.findViewById(R.id.map);
        RecordingCallback.await(() -> drawn(map.getTileView()) && map.getTileView().isImageLoaded()
                && markers(map.getTileView()).size() == 8);

        // The help button opens the legend list, whose rows are checked by label and text.
        screen.findViewById(R.id.help).performClick();
        RecyclerView legend = screen.findViewById(R.id.recyclerview);
        assertTrue(texts(rowWith(legend, "My position")).contains("Shows where you are on the map"));
        rowWith(legend, "Download the detailed map");
        screen.findViewById(R.id.close_btn).performClick();
        // The close button hides the whole help view.
        assertEquals(View.GONE, screen.findViewById(R.id.help_view).getVisibility());

        // Index 7 is the service marker, hidden at first because services start filtered out.
        View service = markers(map.getTileView()).get(7);
        assertEquals("a service starts hidden", View.GONE, service.getVisibility());
        screen.findViewById(R.id.openFilterButton).performClick();
        ((SwitchCompat) rowWith(screen.findViewById(R.id.filterList), "Services").findViewById(R.id.checkbox)).performClick();
        assertEquals(View.VISIBLE, service.getVisibility());
        service.performClick();
        View panel = screen.findViewById(R.id.itemBlock);
        RecordingCallback.await(() -> panel.getVisibility() == View.VISIBLE);
        assertTrue(texts(panel).contains("Ski school"));
        // The call button starts an activity whose data URI holds the phone number as its
        // scheme-specific part.
        panel.findViewById(R.id.call).performClick();
        Intent dial = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("+33450000003", dial.getData().getSchemeSpecificPart());
    }
}
