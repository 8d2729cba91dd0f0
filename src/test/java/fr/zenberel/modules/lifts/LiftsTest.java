/*
 * Runs the lifts module under Robolectric against the server's stock data. The first test goes
 * from the dashboard tile to the domain, a station and its sectors, a way and back out again. The
 * second goes from the menu through the search, which finds ways by name and then by sector, into
 * a way shown in feet and then on the full ski map. The third checks that a domain load answered
 * while the activity is paused leaves the reload timer cancelled. child reads whatever the
 * PRLFragment hosts in its container; rowWith and find locate list rows by text; tap clicks
 * through a sector header's frame; drawn forces a draw so the map's picture gets loaded.
 */
package fr.zenberel.modules.lifts;

import static fr.zenberel.test.Screens.current;
import static fr.zenberel.test.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity;
import fr.zenberel.components.runwaymap.ui.RunwayMapView;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.lifts.core.rest.LiftsRepository;
import fr.zenberel.modules.lifts.ui.DomainFragment;
import fr.zenberel.modules.lifts.ui.PRLFragment;
import fr.zenberel.modules.lifts.ui.StationFragment;
import fr.zenberel.modules.lifts.ui.WayFragment;
import fr.zenberel.modules.menu.ui.MenuFragment;
import fr.zenberel.modules.runwaymap.ui.RunwayMapFragment;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The lifts module from the app's start against the replacement server's sample domain (source 10:
 * two stations, the first with two sectors), on a tall screen that shows whole lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class LiftsTest {

    /**
     * Class rule over the server's default data, with no files overwritten.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    /**
     * Builds the activity with no intent and waits for the dashboard.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        return activity;
    }

    /**
     * The screen the lifts module shows inside itself.
     */
    private static Fragment child(MainActivity activity) {
        // Returns null while the lifts screen is not current or has no view yet, so callers
        // waiting for a child type just keep waiting.
        Fragment prl = current(activity);
        if (!(prl instanceof PRLFragment) || prl.getView() == null) {
            return null;
        }
        // Running pending transactions first makes a child that was just committed visible to
        // findFragmentById right away.
        prl.getChildFragmentManager().executePendingTransactions();
        return prl.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Waits for a row containing the text, then looks it up again, because the lambda cannot
     * return the row.
     */
    private static View rowWith(RecyclerView list, String text) {
        RecordingCallback.await(() -> find(list, text) != null);
        return find(list, text);
    }

    /**
     * Only rows the RecyclerView has laid out are searched, and the whole row is returned, not the
     * TextView. A row matches only if one of its texts equals the text exactly, so "Aiguilles"
     * does not match "Les Aiguilles ski area".
     */
    private static View find(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Taps a row; a sector row is its header's content, inside the frame that the list holds.
     */
    private static void tap(View row) {
        // A row with no listener and exactly one child is the sector frame, and the click goes to
        // the header inside it. Any other row is clicked as it is.
        if (!row.hasOnClickListeners() && row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == 1) {
            row = ((ViewGroup) row).getChildAt(0);
        }
        row.performClick();
    }

    /**
     * Draws the view as the screen would: the map's picture starts decoding when first drawn.
     */
    private static boolean drawn(View view) {
        // A view that is not laid out yet gives false, so the waiting caller tries again.
        // Otherwise the view is drawn into an ARGB_8888 bitmap of its own size.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    @Test
    public void theWidgetOpensTheDomainThenAStationItsSectorsAWayAndBackOutAgain() {
        MainActivity activity = start();
        ViewGroup tiles = current(activity).requireView().findViewById(R.id.tiles);
        // The lifts tile, wherever the other widgets of the sample dashboard put it
        View[] found = new View[1];
        // Scans the first child of each tile for the lifts text and keeps the last tile that
        // matches.
        RecordingCallback.await(() -> {
            for (int i = 0; i < tiles.getChildCount(); i++) {
                View candidate = ((ViewGroup) tiles.getChildAt(i)).getChildAt(0);
                if (texts(candidate).contains("Night skiing on Friday")) {
                    found[0] = candidate;
                }
            }
            return found[0] != null;
        });
        View tile = found[0];
        // The tile must show the counts 5, 8 and 3. On failure the message prints every text of
        // the tile.
        assertTrue(texts(tile).toString(), texts(tile).containsAll(List.of("5", "8", "3")));

        tile.performClick();
        RecordingCallback.await(() -> child(activity) instanceof DomainFragment);
        View domain = child(activity).requireView();
        RecyclerView stations = domain.findViewById(R.id.recyclerView);
        rowWith(stations, "Col des Fées");
        assertEquals("Les Aiguilles ski area", ((TextView) domain.findViewById(R.id.domain)).getText().toString());
        // The domain's open-counter colour is kept so the station header's counter can be compared
        // with it.
        int counterColor = ((TextView) domain.findViewById(R.id.blockOpen).findViewById(R.id.open)).getCurrentTextColor();

        rowWith(stations, "Aiguilles").performClick();
        RecordingCallback.await(() -> child(activity) instanceof StationFragment);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        RecordingCallback.await(() -> "Aiguilles".contentEquals(toolbar.getTitle()));
        RecyclerView list = child(activity).requireView().findViewById(R.id.list);
        TextView headerCounter = rowWith(list, "Night skiing on Friday").findViewById(R.id.open);
        assertEquals("the header's counters are drawn as the domain's", counterColor, headerCounter.getCurrentTextColor());
        // Tapping the Sommet sector expands it so that its way Le Mur appears.
        tap(rowWith(list, "Sommet"));
        rowWith(list, "Le Mur");
        RecyclerView filters = child(activity).requireView().findViewById(R.id.filters);
        TextView all = (TextView) rowWith(filters, "All");
        // The test's graphics don't measure fonts: a line of the label takes 1.17 times its size (Roboto's).
        assertTrue("the label shows whole below its icon",
                all.getHeight() - all.getCompoundPaddingTop() - all.getCompoundPaddingBottom() >= Math.ceil(1.17 * all.getTextSize()));
        // The Open filter removes Le Mur from the list, and All brings it back.
        rowWith(filters, "Open").performClick();
        RecordingCallback.await(() -> find(list, "Le Mur") == null);
        rowWith(filters, "All").performClick();
        rowWith(list, "Sommet");
        // Vallon, opened as the only sector left by the filter, stays open.
        tap(rowWith(list, "Col chairlift"));

        RecordingCallback.await(() -> child(activity) instanceof WayFragment);
        View way = child(activity).requireView();
        RecyclerView details = way.findViewById(R.id.list);
        // Waits for a detail row showing "5-10" before the map is checked.
        rowWith(details, "5-10");
        RunwayMapView map = way.findViewById(R.id.map);
        // The map's tile view must be drawn and the show-map button visible before the title is
        // checked.
        RecordingCallback.await(() -> drawn(map.getTileView()) && way.findViewById(R.id.showMap).getVisibility() == View.VISIBLE);
        assertEquals("Col chairlift", toolbar.getTitle().toString());

        // Each back pops one level: way to station, station to domain, and domain out to the
        // dashboard.
        activity.onBackPressed();
        RecordingCallback.await(() -> child(activity) instanceof StationFragment);
        activity.onBackPressed();
        RecordingCallback.await(() -> child(activity) instanceof DomainFragment);
        activity.onBackPressed();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
    }

    @Test
    public void theMenuOpensTheLiftsWhoseSearchFindsWaysByNameThenSectorAndShowsOneInImperialUnitsThenOnTheSkiMap() {
        // Distances are switched to imperial before the activity starts, so the way's length is
        // shown in feet.
        SettingsManager_.getInstance_(RuntimeEnvironment.getApplication()).setDistanceUnitMetric(false);
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        RecordingCallback.await(() -> toolbar.getNavigationIcon() != null);
        // Clicks every ImageButton in the toolbar, which includes the navigation button that opens
        // the menu.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        RecordingCallback.await(() -> current(activity) instanceof MenuFragment);
        rowWith(current(activity).requireView().findViewById(R.id.recyclerView), "Lifts and slopes").performClick();
        RecordingCallback.await(() -> child(activity) instanceof DomainFragment);

        View prl = current(activity).requireView();
        ((EditText) prl.findViewById(R.id.search_field)).setText("vallon");
        RecyclerView results = prl.findViewById(R.id.search_list);
        rowWith(results, "Chamois");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            titles.add(((TextView) results.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals("the name's match, then the sector's by type", List.of("Vallon link", "Col chairlift", "Edelweiss", "Chamois"), titles);
        // The first result also shows its path, in upper case, as domain/sector.
        assertTrue(texts(results.getChildAt(0)).contains("LES AIGUILLES SKI AREA/VALLON"));

        rowWith(results, "Chamois").performClick();
        RecordingCallback.await(() -> child(activity) instanceof WayFragment);
        View way = child(activity).requireView();
        // Opening a result hides the search list.
        assertEquals(View.GONE, results.getVisibility());
        assertTrue(texts(way).contains("Moguls on the lower part"));
        List<String> details = texts(rowWith(way.findViewById(R.id.list), "Length (ft)"));
        // The row holds exactly the label and the value, and the value 6,234 is written with a
        // grouping separator.
        assertEquals(List.of("Length (ft)", "6,234"), details);

        RunwayMapView map = way.findViewById(R.id.map);
        RecordingCallback.await(() -> drawn(map.getTileView()) && way.findViewById(R.id.showMap).getVisibility() == View.VISIBLE);
        way.findViewById(R.id.showMap).performClick();
        RecordingCallback.await(() -> current(activity) instanceof RunwayMapFragment);
        View skiMap = current(activity).requireView();
        RunwayMapView fullMap = skiMap.findViewById(R.id.map);
        // Waits until the full map's image is loaded and the selected item's block is visible.
        RecordingCallback.await(() -> drawn(fullMap.getTileView()) && fullMap.getTileView().isImageLoaded()
                && skiMap.findViewById(R.id.itemBlock).getVisibility() == View.VISIBLE);
        assertTrue("the way is selected on the ski map", texts(skiMap.findViewById(R.id.itemBlock)).contains("Chamois"));
    }

    @Test
    public void aLoadAnsweredAfterTheAppWentToTheBackgroundArmsNoReload() {
        // The latch holds the domain detail request on the server until the test releases it.
        CountDownLatch release = new CountDownLatch(1);
        SERVER.hold("/cms/moduleplr/10/detail", release, new AtomicBoolean(), new AtomicBoolean());
        // The cached domain is cleared so the module really asks the server and runs into the held
        // request.
        ApiCache.clearCache(new LiftsRepository().getService().getDomain(10L)); // loaded by an earlier test
        ActivityController<MainActivity_> app = Robolectric.buildActivity(MainActivity_.class).setup();
        RecordingCallback.await(() -> current(app.get()) instanceof DashboardFragment);
        Screens.openFromMenu(app.get(), "Lifts and slopes");
        RecordingCallback.await(() -> current(app.get()) instanceof PRLFragment);
        PRLFragment lifts = (PRLFragment) current(app.get());
        // The activity is paused before the answer is released, so the load completes while the
        // app is in the background.
        app.pause();
        release.countDown();
        RecordingCallback.await(() -> lifts.getDomain() != null);
        // Reads the module's private timer by reflection.
        Timer timer = ReflectionHelpers.getField(lifts, "timer");
        // Timer.schedule throws IllegalStateException on a cancelled timer, so the exception
        // proves the timer was not rearmed.
        assertThrows("the reload timer stays cancelled", IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }
}
