/*
 * Runs the app under Robolectric against a local server seeded with a config of three dynamic
 * listings, and checks what a user sees after opening a listing from the menu. The screens checked
 * are category levels and their titles, a listing that opens its only item, a single top category
 * that opens on its subcategories, the map page, adding items to the dashboard, search and
 * filters, and the dashboard carousel. The class rule writes every fixture file once, before the
 * first test. Each test then starts its own MainActivity with start(), opens a menu row by
 * position with openFromMenu, and reads or taps rows through list, listTexts, texts, find and tap.
 */
package fr.zenberel.modules.dynamic;

import static fr.zenberel.test.Screens.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.tabs.TabLayout;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.dynamic.ui.DynamicFragment;
import fr.zenberel.modules.dynamic.ui.DynamicMapFragment;
import fr.zenberel.modules.menu.ui.MenuFragment;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A listing as the user opens it from the menu, against the replacement server's sample listing 31
 * (two categories of articles, opening dates set around today) and a listing 32 of one article;
 * the dashboard shows listing 31's carousel.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest {

    /**
     * Static class rule, so the config and listing files are written once for the whole class. The
     * anonymous subclass runs the base setup first, then overwrites the fixture files through
     * write(), which resolves them against SERVER.dataDir(); SERVER is already assigned by the
     * time the rule calls before().
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer() {
        @Override
        protected void before() throws Throwable {
            super.before();
            // The stored sample config is read only so that its uiLayouts block can be copied into
            // the replacement config below.
            String sample = new String(Files.readAllBytes(Paths.get("stubs/data/cms/application/3821/data.xml")), StandardCharsets.UTF_8);
            // Replaces application 3821's config with one holding three dynamic sources and one
            // dashboard widget (source 31), so the dashboard starts with a single tile. The
            // substring ends at indexOf("</uiLayouts>") + 12, and 12 is the length of
            // "</uiLayouts>", so the closing tag is kept.
            write("cms/application/3821/data.xml", "<config id=\"3821\" productionId=\"3821\" timezone=\"Europe/Paris\">"
                    + "<source id=\"1\" type=\"dashboard\"><name lang=\"en\">Home</name></source>"
                    + "<source id=\"2\" type=\"slidingmenu\"><name lang=\"en\">Menu</name></source>"
                    + "<source id=\"30\" type=\"article\"><name lang=\"en\">Articles</name></source>"
                    + "<source id=\"31\" type=\"dynamic\" tileReference=\"31\"><name lang=\"en\">Discover</name></source>"
                    + "<source id=\"32\" type=\"dynamic\" tileReference=\"32\"><name lang=\"en\">Walks</name></source>"
                    + "<source id=\"33\" type=\"dynamic\"><name lang=\"en\">Places</name></source>"
                    + "<menu><module source=\"31\" order=\"31\"/><module source=\"32\" order=\"32\"/><module source=\"33\" order=\"33\"/></menu>"
                    + "<topBar><icon source=\"2\" url=\"/cms/images/menu.png\"/></topBar>"
                    + "<dashboard reference=\"home\" customization=\"EDIT\">"
                    + "<widget source=\"31\" width=\"12\" height=\"6\" labelType=\"NONE\"/></dashboard>"
                    + sample.substring(sample.indexOf("<uiLayouts>"), sample.indexOf("</uiLayouts>") + 12)
                    + "</config>");
            // Opening hours are built relative to the current UTC time, in OffsetDateTime's
            // ISO-8601 text form, so the "This month" filter gives the same answer on any day. Ski
            // school (3000) opens from yesterday to tomorrow, Mountain hut (3001) was open from
            // 200 to 100 days ago, and Lake walk (3002) has no hours.
            java.time.OffsetDateTime now = java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC);
            // Listing 31 holds three articles, each with coordinates; the map test counts one
            // marker per item, 3 in all.
            write("cms/moduledynamic/31/items.json", "{\"data\": ["
                    + "{\"data\": {\"type\": \"ARTICLE\", \"id\": 3000, \"name\": \"Ski school\", \"description\": \"Lessons every morning\","
                    + " \"latitude\": 45.9237, \"longitude\": 6.8694, \"openHours\": [{\"startDate\": \"" + now.minusDays(1) + "\", \"endDate\": \"" + now.plusDays(1) + "\"}]}, \"tileView\": {\"labelType\": \"NAME\"}},"
                    + "{\"data\": {\"type\": \"ARTICLE\", \"id\": 3001, \"name\": \"Mountain hut\", \"description\": \"Local dishes at 2000 m\","
                    + " \"latitude\": 45.935, \"longitude\": 6.88, \"openHours\": [{\"startDate\": \"" + now.minusDays(200) + "\", \"endDate\": \"" + now.minusDays(100) + "\"}]}},"
                    + "{\"data\": {\"type\": \"ARTICLE\", \"id\": 3002, \"complete\": true, \"name\": \"Lake walk\", \"description\": \"An hour around the lake\","
                    + " \"latitude\": 45.97, \"longitude\": 6.93}, \"tileView\": {\"labelType\": \"NAME\"}}]}");
            // Listing 32 has one category that holds a single item, the case in which opening the
            // listing goes straight on to that article.
            write("cms/moduledynamic/32/configuration.json", "{\"data\": {\"id\": 0, \"categories\": [{\"id\": 320, \"name\": \"Walks\", \"items\": [3002]}]}}");
            write("cms/moduledynamic/32/items.json", "{\"data\": [{\"data\": {\"type\": \"ARTICLE\", \"id\": 3002, \"name\": \"Lake walk\", \"complete\": true}}]}");
            // Listing 33 has one top category (330) with two subcategories, Huts and Lakes; the
            // test expects the listing to open on those two subcategories.
            write("cms/moduledynamic/33/configuration.json", "{\"data\": {\"id\": 0, \"categories\": [{\"id\": 330, \"name\": \"Places\","
                    + " \"categories\": [{\"id\": 331, \"name\": \"Huts\", \"items\": [3001]}, {\"id\": 332, \"name\": \"Lakes\", \"items\": [3002]}]}]}}");
            write("cms/moduledynamic/33/items.json", "{\"data\": [{\"data\": {\"type\": \"ARTICLE\", \"id\": 3001, \"name\": \"Mountain hut\"}},"
                    + " {\"data\": {\"type\": \"ARTICLE\", \"id\": 3002, \"name\": \"Lake walk\"}}]}");
        }
    };

    /**
     * Writes the text as UTF-8 under the server's data directory, creating parent directories
     * first. Files.write with no options truncates an existing file, so each call replaces the
     * earlier content.
     */
    private static void write(String path, String text) throws Exception {
        Path file = SERVER.dataDir().resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * setup() takes the activity through create, start and resume; the helper then waits until the
     * dashboard is the current screen. A test may call it a second time to get a fresh activity
     * over the same stored state.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class, new Intent()).setup().get();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        return activity;
    }

    /**
     * String.valueOf turns a null title into "null" instead of throwing, so assertions on the
     * title fail by comparison and not with an exception.
     */
    private static String title(MainActivity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    /**
     * Opens the menu from the top bar's icon and taps its entry at the position.
     */
    private static DynamicFragment openFromMenu(MainActivity activity, int entry) {
        // The toolbar's navigation icon may not be added yet, so the helper waits until
        // navigationButton finds it before clicking.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        RecordingCallback.await(() -> navigationButton(toolbar) != null);
        navigationButton(toolbar).performClick();
        RecordingCallback.await(() -> current(activity) instanceof MenuFragment);
        RecyclerView menu = current(activity).requireView().findViewById(R.id.recyclerView);
        // Waits until the menu has more than entry rows, so getChildAt(entry) is not null. Entry 2
        // needs at least 3 rows.
        RecordingCallback.await(() -> menu.getChildCount() > entry);
        menu.getChildAt(entry).performClick();
        RecordingCallback.await(() -> current(activity) instanceof DynamicFragment);
        return (DynamicFragment) current(activity);
    }

    /**
     * Returns the toolbar's first ImageButton child, or null if it has none.
     */
    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The texts of the list page, once it shows the expected first one.
     */
    private static List<String> listTexts(DynamicFragment listing, String first) {
        // The first text is compared against the expected one because the previous page can still
        // be on screen just after a tap. For example, after tapping Activities the helper waits
        // for "Lake walk" to come first.
        RecordingCallback.await(() -> {
            RecyclerView list = list(listing);
            return list != null && list.getChildCount() > 0 && texts(list).size() > 0 && first.equals(texts(list).get(0));
        });
        return texts(list(listing));
    }

    /**
     * The list page's rows; null until the page has its view.
     */
    private static RecyclerView list(DynamicFragment listing) {
        // Among the listing's child fragments, the map page and any page without a view are
        // skipped, and the first remaining page's recyclerView is taken. The result is null while
        // no such page exists.
        return listing.getChildFragmentManager().getFragments().stream()
                .filter(f -> !(f instanceof DynamicMapFragment) && f.getView() != null)
                .map(f -> (RecyclerView) f.requireView().findViewById(R.id.recyclerView))
                .findFirst().orElse(null);
    }

    /**
     * Collects texts depth first in child order, keeping only visible TextViews with non-empty
     * text. A group that is not VISIBLE hides its whole subtree, and an EditText counts as a
     * TextView.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Climbs from the matching TextView to the nearest ancestor that has a click listener, usually
     * the row itself. The text must be present under root: if it is not, find returns null and the
     * first hasOnClickListeners call throws a NullPointerException.
     */
    private static void tap(View root, String text) {
        View row = find(root, text);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. Unlike texts(),
     * it ignores visibility, and it returns the first match.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theMenuEntryListsThePrunedCategoriesWhoseItemsComeInTheirSortAndTheLastCategoryComesBack() {
        // Entry 0 is the listing titled Discover (source 31). Later steps rely on that.
        MainActivity activity = start();
        DynamicFragment listing = openFromMenu(activity, 0);
        assertEquals("the empty category is left out", List.of("Activities", "Food"), listTexts(listing, "Activities"));
        assertEquals("Discover", title(activity));

        tap(list(listing), "Activities");
        // Each row gives its name and then its description, so two items give four texts. Lake
        // walk comes before Ski school.
        assertEquals(List.of("Lake walk", "An hour around the lake", "Ski school", "Lessons every morning"), listTexts(listing, "Lake walk"));
        assertEquals("Activities", title(activity));
        // Back leaves the category but stays in the same DynamicFragment, and the toolbar title
        // returns to the listing's name.
        activity.onBackPressed();
        listTexts(listing, "Activities");
        assertEquals("Discover", title(activity));

        tap(list(listing), "Food");
        // Waits for the Food page before restarting, so the category opened last is the one a new
        // activity should come back to.
        listTexts(listing, "Mountain hut");
        // A new activity reopening entry 0 lands directly in Food, showing its items under the
        // title Food.
        MainActivity restarted = start();
        DynamicFragment again = openFromMenu(restarted, 0);
        listTexts(again, "Mountain hut");
        assertEquals("Food", title(restarted));
    }

    @Test
    public void aListingOfOneItemOpensIt() {
        MainActivity activity = start();
        // openFromMenu still waits for the listing screen first. Because listing 32 holds one
        // item, the listing then moves on to that item's article, titled Lake walk.
        openFromMenu(activity, 1);
        RecordingCallback.await(() -> current(activity) instanceof ArticleFragment && "Lake walk".equals(title(activity)));
    }

    @Test
    public void underASingleTopCategoryBackFromASubcategoryComesBackToIt() {
        MainActivity activity = start();
        // Entry 2 is listing 33. Its only top category (330) is skipped, so the first page lists
        // its subcategories instead of a lone "Places" row.
        DynamicFragment listing = openFromMenu(activity, 2);
        assertEquals(List.of("Huts", "Lakes"), listTexts(listing, "Huts"));
        tap(list(listing), "Huts");
        listTexts(listing, "Mountain hut");
        activity.onBackPressed();
        // Back from Huts returns to the subcategories. The next assertion checks that the same
        // DynamicFragment instance is still the current screen, which means back did not leave the
        // listing.
        assertEquals(List.of("Huts", "Lakes"), listTexts(listing, "Huts"));
        assertEquals(listing, current(activity));
    }

    @Test
    public void theMapShowsTheItemsWhoseSheetOpensTheArticleToAddToTheDashboardWhereItsTileOpensIt() {
        MainActivity activity = start();
        DynamicFragment listing = openFromMenu(activity, 0);
        listTexts(listing, "Activities");
        // The view-type tabs must be visible for the listing. Selecting tab 0 brings up the map
        // page.
        TabLayout tabs = listing.requireView().findViewById(R.id.viewTypeTab);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        tabs.getTabAt(0).select();
        DynamicMapFragment mapPage = (DynamicMapFragment) listing.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DynamicMapFragment).findFirst().get();
        // A one-element array lets the getMapAsync callback hand the map out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        RecordingCallback.await(() -> mapPage.getView() != null && mapPage.getChildFragmentManager().findFragmentById(R.id.map) != null);
        ((SupportMapFragment) mapPage.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // One marker for each of listing 31's three items.
        RecordingCallback.await(() -> map[0] != null && map[0].getMarkers().size() == 3);

        // The zone menu item opens a dialog. performItemClick(null, 1, 1) picks position 1 with no
        // row view, and the camera should then move to a target north of latitude 45.96.
        shadowOf(activity).clickMenuItem(R.id.zone);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        RecordingCallback.await(() -> map[0].getCameraPosition() != null && map[0].getCameraPosition().target.latitude > 45.96);

        // Each marker's tag holds its Item, so the marker for id 3001 (Mountain hut) is found by
        // the tag's id.
        map[0].performMarkerClick(map[0].getMarkers().stream().filter(m -> ((fr.zenberel.modules.dynamic.core.model.Item) m.getTag()).getId() == 3001).findFirst().get());
        View sheet = mapPage.requireView().findViewById(R.id.itemPopup);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        ((ViewGroup) sheet).getChildAt(0).performClick();
        RecordingCallback.await(() -> current(activity) instanceof ArticleFragment && "Mountain hut".equals(title(activity)));
        View add = current(activity).requireView().findViewById(R.id.add_to_dashboard_button);
        RecordingCallback.await(() -> add.getVisibility() == View.VISIBLE);
        add.performClick();

        // The first back returns from the article to the listing, and the second returns to the
        // dashboard.
        activity.onBackPressed();
        activity.onBackPressed();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        ViewGroup tiles = current(activity).requireView().findViewById(R.id.tiles);
        // The dashboard started with the single carousel tile of listing 31, so the added item
        // makes two tiles, with the new one at index 1.
        RecordingCallback.await(() -> tiles.getChildCount() == 2 && texts(tiles.getChildAt(1)).contains("Mountain hut"));
        tap(tiles.getChildAt(1), "Mountain hut");
        RecordingCallback.await(() -> current(activity) instanceof ArticleFragment && "Mountain hut".equals(title(activity)));
    }

    @Test
    public void twoItemsAddedToTheDashboardOneAfterTheOtherKeepATileEach() {
        MainActivity activity = start();
        DynamicFragment listing = openFromMenu(activity, 0);
        listTexts(listing, "Activities");
        tap(list(listing), "Activities");
        // Each pass waits for the Activities page, opens the item, adds it to the dashboard and
        // goes back to the category.
        for (String item : List.of("Lake walk", "Ski school")) {
            listTexts(listing, "Lake walk");
            tap(list(listing), item);
            RecordingCallback.await(() -> current(activity) instanceof ArticleFragment && item.equals(title(activity)));
            View add = current(activity).requireView().findViewById(R.id.add_to_dashboard_button);
            RecordingCallback.await(() -> add.getVisibility() == View.VISIBLE);
            add.performClick();
            activity.onBackPressed();
        }
        // From the category page, the first back returns to the listing's top level and the second
        // returns to the dashboard.
        activity.onBackPressed();
        activity.onBackPressed();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        ViewGroup tiles = current(activity).requireView().findViewById(R.id.tiles);
        // One carousel tile plus one tile per added item makes three, kept in the order the items
        // were added.
        RecordingCallback.await(() -> tiles.getChildCount() == 3 && texts(tiles.getChildAt(1)).contains("Lake walk") && texts(tiles.getChildAt(2)).contains("Ski school"));
    }

    @Test
    public void searchPeriodAndDrawerFiltersNarrowTheItemsUntilACategoryOfOneItemOpensIt() {
        MainActivity activity = start();
        DynamicFragment listing = openFromMenu(activity, 0);
        listTexts(listing, "Activities");
        shadowOf(activity).clickMenuItem(R.id.search);
        ((EditText) listing.requireView().findViewById(R.id.searchText)).setText("LAKE");
        RecyclerView results = listing.requireView().findViewById(R.id.searchList);
        RecordingCallback.await(() -> results.getChildCount() == 1);
        assertEquals("Lake walk", texts(results).get(0));
        // Back closes the search before the category list is used again.
        activity.onBackPressed();

        tap(list(listing), "Activities");
        listTexts(listing, "Lake walk");
        // Inside Activities, "This month" keeps Ski school, whose hours run from yesterday to
        // tomorrow, and drops Lake walk, which has no hours.
        find(listing.requireView().findViewById(R.id.topFilterBlock), "This month").performClick();
        List<String> open = listTexts(listing, "Ski school");
        assertTrue("only the ski school is open this month: " + open, open.contains("Lessons every morning") && !open.contains("Lake walk"));
        find(listing.requireView().findViewById(R.id.topFilterBlock), "All").performClick();
        listTexts(listing, "Lake walk");

        // The drawer pane holds two checkboxes; the first is unchecked.
        ViewGroup pane = listing.requireView().findViewById(R.id.pane);
        assertEquals(2, pane.getChildCount());
        ((CheckBox) pane.getChildAt(0)).setChecked(false);
        // Back closes the drawer, and both categories are still listed.
        activity.onBackPressed();
        assertEquals(List.of("Activities", "Food"), listTexts(listing, "Activities"));
        // With the first drawer option off, Food holds a single item, so tapping it opens the
        // article directly instead of a list.
        tap(list(listing), "Food");
        RecordingCallback.await(() -> current(activity) instanceof ArticleFragment && "Mountain hut".equals(title(activity)));
    }

    @Test
    public void theDashboardCarouselShowsTheListingsItems() {
        MainActivity activity = start();
        ViewGroup tiles = current(activity).requireView().findViewById(R.id.tiles);
        // Waits for the carousel to show Lake walk. An index below 1 means its text comes first
        // among all texts of the tiles.
        RecordingCallback.await(() -> texts(tiles).contains("Lake walk"));
        assertTrue("the first in the listing's alphabetical sort", texts(tiles).indexOf("Lake walk") < 1);
    }
}
