/*
 * Drives the app under Robolectric against the test server. It starts the main activity twice so
 * the resort data gets fetched, stores two favourite items read with the app's JSON setup, and
 * waits until the app list of source 44 is cached. It then opens the favourites from the menu,
 * checks each row's texts and removes one item through its star. Last, it checks the empty screen.
 * The open helper relies on the current fragment changing, because reopening the same screen type
 * must still give a fresh instance.
 */
package fr.zenberel.modules.favourites;

import static fr.zenberel.test.Screens.current;
import static fr.zenberel.test.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.appswitch.core.AppSwitchManager;
import fr.zenberel.modules.appswitch.core.model.AppSwitchConfiguration;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;
import fr.zenberel.modules.favourites.ui.FavoriteListFragment;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The favourites of the sample data, opened from the menu, against the replacement server: the
 * items saved with FavoriteManager, named with their resorts, and the empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /**
     * A class rule, so one server runs for all tests of the class; its baseUrl is used at the end
     * to tell this class's calls from those of other classes.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    /** Opens the favourites from the menu and waits for a new list screen. */
    static FavoriteListFragment open(MainActivity activity) {
        // The screen before the tap is kept so the wait cannot succeed on a favourites list that
        // is already open, as on the second call in the test.
        Fragment before = current(activity);
        Screens.openFromMenu(activity, "Favourites");
        RecordingCallback.await(() -> current(activity) instanceof FavoriteListFragment && current(activity) != before);
        return (FavoriteListFragment) current(activity);
    }

    @Test
    public void savedItemsShowTheirResortAndStarThenTheEmptyTexts() throws Exception {
        // The first start only has to reach the dashboard; its activity is dropped.
        RecordingCallback.await(() -> current(Screens.start(new Intent())) instanceof DashboardFragment);
        // started again: the resorts are fetched when the app resumes with its modules started
        MainActivity activity = Screens.start(new Intent());
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        // The mapper gets the app's own configuration so the JSON below is read into a BaseItem
        // the way the app reads its server data.
        ObjectMapper mapper = new ObjectMapper();
        CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
        BaseItem bikePark = mapper.readValue("{\"type\": \"SIMPLE\", \"id\": 8, \"name\": \"Bike park\", \"appId\": 3822}", BaseItem.class);
        // Saving replaces the stored favourites with these two items; bikePark is kept to check
        // its removal later.
        FavoriteManager.saveFavorites(activity, List.of(
                mapper.readValue("{\"type\": \"SIMPLE\", \"id\": 7, \"name\": \"Ski school\", \"appId\": 3800}", BaseItem.class), bikePark));
        // The rows name each item's resort from the app list, so the wait below makes sure source
        // 44's list is cached before the screen is opened.
        AppSwitchManager apps = new AppSwitchManager(new AppSwitchConfiguration(Config.getInstance().getSource(44)));
        apps.setSourceId(44);
        RecordingCallback.await(() -> apps.getAppsFromCache() != null);

        RecyclerView list = open(activity).requireView().findViewById(R.id.recyler);
        // Two children means both saved items are bound as rows.
        RecordingCallback.await(() -> list.getChildCount() == 2);
        // texts flattens every text of the list in order: each row gives its item name and then
        // its resort, so two rows give four strings.
        assertEquals("an old id of a resort names it", List.of("Ski school", "Zenberel Winter", "Bike park", "Zenberel Summer"), texts(list));
        assertTrue("rows are laid out at a height", list.getChildAt(0).getHeight() > 0 && list.getChildAt(1).getHeight() > 0);
        // Tapping the star of a saved item removes it from the favourites at once, as the two
        // checks right after the click show.
        Screens.row(list, "Bike park").findViewById(R.id.favorite).performClick();
        assertFalse(FavoriteManager.contains(activity, bikePark));
        assertEquals(1, FavoriteManager.getFavorites().size());

        // An empty list is saved, and the screen is opened again so it shows the empty state
        // instead of rows.
        FavoriteManager.saveFavorites(activity, List.of());
        View empty = open(activity).requireView().findViewById(R.id.empty);
        assertEquals(List.of("No favourites yet", "Tap the star of an item to add it to your favourites.",
                "Your favourites will be listed here."), texts(empty));
        // no call of the start left in flight for the next tests (ApiCache joins calls to one URL); calls an
        // earlier class left to its own server may never end
        RecordingCallback.await(() -> ApiCache.Companion.getCurrentNetworkCalls().keySet().stream().noneMatch(url -> url.startsWith(SERVER.baseUrl())));
    }
}
