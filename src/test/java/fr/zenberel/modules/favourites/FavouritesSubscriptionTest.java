/*
 * Runs the favourites screen with its subscription arguments switched on. Before any test, the
 * class rule edits the sample config in the server's data directory. The test starts the app,
 * waits for the dashboard, opens favourites through FavouritesTest's helper and reads the texts of
 * the empty view. It then waits until none of this server's calls remain in ApiCache's in-flight
 * map.
 */
package fr.zenberel.modules.favourites;

import static fr.zenberel.test.Screens.current;
import static fr.zenberel.test.Screens.texts;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The favourites of the sample data in subscription mode, with a title of their own for the empty
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesSubscriptionTest {

    @ClassRule
    public static final AppServer SERVER = new AppServer() {
        @Override
        protected void before() throws Throwable {
            // Runs first, so the sample config is already in the data directory before it is
            // edited here.
            super.before();
            Path data = dataDir().resolve("cms/application/3821/data.xml");
            // The two args go right after the opening tag whose analytics is favourites; if that
            // text is absent, replace changes nothing and the file is written back as it was.
            Files.writeString(data, Files.readString(data).replace("analytics=\"favourites\">", "analytics=\"favourites\">"
                    + "<arg name=\"subscription\">true</arg><arg name=\"emptyTitleText\">Nothing followed</arg>"));
        }
    };

    @Test
    public void theEmptyListTellsOfSubscriptions() {
        MainActivity activity = Screens.start(new Intent());
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        // The first line is the emptyTitleText given above, and the two others are expected as
        // fixed texts.
        assertEquals(List.of("Nothing followed", "Subscribe to an item to follow it.", "Your subscriptions will be listed here."),
                texts(FavouritesTest.open(activity).requireView().findViewById(R.id.empty)));
        // no call of the start left in flight for the next tests (ApiCache joins calls to one URL); calls an
        // earlier class left to its own server may never end
        RecordingCallback.await(() -> ApiCache.Companion.getCurrentNetworkCalls().keySet().stream().noneMatch(url -> url.startsWith(SERVER.baseUrl())));
    }
}
