/*
 * Drives the app switcher through the real MainActivity under Robolectric. It covers opening it
 * from the menu, the favourite and around-me lists, search and favourite removal, notification
 * subscription, switching resort by a tap or a deep link, the launcher alias and the web page
 * bridge. Switching apps starts the main activity again with a clear-task intent. restarted()
 * drains the started intents up to that one and launches it, so each test goes on in the new app.
 * The server rule turns on app 3821's dynamic icon before any test, which the launcher-alias test
 * depends on. The h1600dp qualifier gives a tall screen, so the list rows the tests read are laid
 * out as children.
 */
package fr.zenberel.modules.appswitch;

import static fr.zenberel.test.Screens.current;
import static fr.zenberel.test.Screens.nextStarted;
import static fr.zenberel.test.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.appswitch.core.AppSwitchManager;
import fr.zenberel.modules.appswitch.core.model.AppSwitchConfiguration;
import fr.zenberel.modules.appswitch.core.model.AppVersion;
import fr.zenberel.modules.appswitch.ui.fragment.AppSwitchFragment;
import fr.zenberel.modules.appswitch.ui.fragment.AppSwitchLoadingFragment;
import fr.zenberel.modules.common.ui.BaseWebViewFragment;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app switcher of the sample data (apps 3821, 3822 and one found only by a search), opened from
 * the menu, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AppSwitchTest {

    /** App 3821 with the dynamic launcher icon. */
    @ClassRule
    public static final AppServer SERVER = new AppServer() {
        // Runs once for the class, after the base rule has filled the data directory.
        @Override
        protected void before() throws Throwable {
            // The base setup must come first, so the data file exists before it is edited.
            super.before();
            Path data = dataDir().resolve("cms/application/3821/data.xml");
            // A plain text replace: if the file lacks exactly dynamicIcon="false", nothing changes
            // and the icon stays off without any error.
            Files.writeString(data, Files.readString(data).replace("dynamicIcon=\"false\"", "dynamicIcon=\"true\""));
        }
    };

    /** Takes the started activities up to the app's restart, and starts the app with it. */
    private static MainActivity restarted() {
        // Intents without FLAG_ACTIVITY_CLEAR_TASK come before the restart, such as screens
        // started on the way, and are skipped.
        Intent restart = nextStarted();
        while ((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0) {
            restart = nextStarted();
        }
        // The restart intent is launched by hand, and the wait returns once the new app's
        // dashboard is the current screen.
        MainActivity activity = Screens.start(restart);
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        return activity;
    }

    private static AppSwitchFragment openSwitcher(MainActivity activity) {
        // the lists are laid out a pass after the data
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        // Opens the switcher through the menu entry titled "Resorts".
        Screens.openFromMenu(activity, "Resorts");
        // The data view turning visible marks the end of loading, so the lists read next hold the
        // loaded apps.
        RecordingCallback.await(() -> current(activity) instanceof AppSwitchFragment
                && current(activity).requireView().findViewById(R.id.data).getVisibility() == View.VISIBLE);
        return (AppSwitchFragment) current(activity);
    }

    private static List<String> list(AppSwitchFragment switcher, int id) {
        // The parent of the list is its section, so a hidden section reads as an empty list, the
        // same as a section with no rows.
        View section = (View) switcher.requireView().findViewById(id).getParent();
        return section.getVisibility() == View.VISIBLE ? texts(switcher.requireView().findViewById(id)) : List.of();
    }

    private static String received(String path) {
        Path file = SERVER.dataDir().resolve("cms/notification/" + path);
        try {
            // A file not yet written reads as an empty string, so a contains check polled inside
            // await simply keeps waiting.
            return Files.exists(file) ? Files.readString(file) : "";
        } catch (IOException e) {
            // The helper is called from await lambdas, which cannot throw checked exceptions, so
            // the IOException is wrapped.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void withoutAFavouriteTheProductionAppOpensThenTheSwitcherListsAndSearches() {
        MainActivity activity = Screens.start(new Intent());
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        Screens.openFromMenu(activity, "Resorts");
        // With no favourite yet, the menu entry first shows the loading screen, which then
        // switches to the production app.
        RecordingCallback.await(() -> current(activity) instanceof AppSwitchLoadingFragment);

        // The switcher is opened again in the app that was restarted into.
        AppSwitchFragment switcher = openSwitcher(restarted());
        // Favourites hold only the current app; around me holds the other one, while the app
        // reachable only through search stays out of both.
        RecordingCallback.await(() -> list(switcher, R.id.favorite_recycle_view).equals(List.of("Zenberel Winter")));
        assertEquals("the app found only by a search is left out", List.of("Zenberel Summer"), list(switcher, R.id.aroundme_recycle_view));

        RecyclerView favorites = switcher.requireView().findViewById(R.id.favorite_recycle_view);
        favorites.getChildAt(0).findViewById(R.id.favorite).performClick();
        // Tapping the star asks for confirmation; declining leaves the favourite in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.decline_button).performClick();
        assertEquals("kept after No", List.of("Zenberel Winter"), list(switcher, R.id.favorite_recycle_view));
        favorites.getChildAt(0).findViewById(R.id.favorite).performClick();
        // Accepting removes it, which shows up once the list rebuilds, hence the wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept_button).performClick();
        RecordingCallback.await(() -> list(switcher, R.id.favorite_recycle_view).isEmpty());

        EditText search = switcher.requireView().findViewById(R.id.search);
        // Typing a postcode switches the around-me list to search results, which include the
        // search-only app.
        search.setText("73000");
        RecyclerView aroundMe = switcher.requireView().findViewById(R.id.aroundme_recycle_view);
        RecordingCallback.await(() -> texts(aroundMe).equals(List.of("Valley Village")));
        assertEquals("no favourite matches", List.of(), list(switcher, R.id.favorite_recycle_view));
        // Back is consumed to clear the search rather than to leave the screen: it returns true
        // and empties the field.
        assertTrue(switcher.onBackPressed());
        assertEquals("", search.getText().toString());
    }

    @Test
    public void aroundMeShowsTheDistancesNearestFirstAtTheFirstOpening() {
        new AppSwitchManager(null).placeFirstInFavorite(3823); // both resorts around me
        Application application = RuntimeEnvironment.getApplication();
        // Location permission is granted and the last known GPS fix is set before the switcher
        // opens, so distances exist on its first opening.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location atWinter = new Location(LocationManager.GPS_PROVIDER);
        atWinter.setLatitude(45.9237);
        atWinter.setLongitude(6.8694);
        shadowOf((LocationManager) application.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, atWinter);

        AppSwitchFragment switcher = openSwitcher(Screens.start(new Intent()));
        RecordingCallback.await(() -> !list(switcher, R.id.aroundme_recycle_view).isEmpty());
        // Rows read as name then distance, nearest first: the fix sits on the winter resort, hence
        // 0 m, and the summer one is 1.1 km away.
        assertEquals(List.of("Zenberel Winter", "0 m", "Zenberel Summer", "1.1 km"), list(switcher, R.id.aroundme_recycle_view));
    }

    @Test
    public void aBellSubscribesAFavouriteAndTappingAResortStarsItAndSwitchesToIt() {
        MainActivity activity = Screens.start(new Intent());
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        Screens.openFromMenu(activity, "Resorts");
        AppSwitchFragment switcher = openSwitcher(restarted());
        // The fully qualified name is needed because the Robolectric Config annotation is imported
        // under the same simple name; the manager reads source 44's configuration.
        AppSwitchManager manager = new AppSwitchManager(new AppSwitchConfiguration(fr.zenberel.modules.common.config.Config.getInstance().getSource(44)));
        RecyclerView favorites = switcher.requireView().findViewById(R.id.favorite_recycle_view);
        RecordingCallback.await(() -> favorites.getChildCount() == 1);
        // The bell subscribes that favourite, and the wait lasts until the server has recorded
        // 3821 among the subscribed app ids.
        favorites.getChildAt(0).findViewById(R.id.notification).performClick();
        RecordingCallback.await(() -> received("apps.json").contains("\"appIds\":[3821]"));

        RecyclerView aroundMe = switcher.requireView().findViewById(R.id.aroundme_recycle_view);
        RecordingCallback.await(() -> aroundMe.getChildCount() == 1);
        // Tapping the around-me row stars the summer app and switches to it, which restarts the
        // activity.
        aroundMe.getChildAt(0).performClick();
        MainActivity summer = restarted();
        assertEquals("Summer home", ((Toolbar) summer.findViewById(R.id.toolbar)).getTitle().toString());
        // false lists every favourite, the app just starred first, while true keeps only those
        // whose notifications are on.
        assertEquals(List.of(3822, 3821), manager.getFavoriteAppIds(false));
        assertEquals("the push goes to the subscribed ones", List.of(3821), manager.getFavoriteAppIds(true));
    }

    @Test
    public void aDeepLinkToAnotherAppSwitchesToIt() {
        // An application deep link to 3822 restarts into that app, whose dashboard title shows
        // once restarted() returns.
        Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("zenberel://application/3822")));
        assertEquals("Summer home", ((Toolbar) restarted().findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void aFavouriteNotYetAskedIsAskedOnceForItsNotificationsWhenTheAppShows() {
        AppSwitchManager manager = new AppSwitchManager(null);
        // 3821 becomes a favourite that has not yet been asked about notifications.
        manager.placeFirstInFavorite(3821);
        ActivityController<MainActivity_> app = Robolectric.buildActivity(MainActivity_.class).setup();
        // The question is shown as a dialog once the app is set up, and its message names the
        // favourite.
        RecordingCallback.await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.message)).get(0).contains("Zenberel Winter"));
        ShadowDialog.getLatestDialog().findViewById(R.id.accept_button).performClick();
        // Accepting turns the subscription on for that favourite.
        assertTrue(manager.getFavorites().get(0).isSubscriptionEnabled());

        // The resume starts the same check again, which must not ask a second time.
        app.pause().resume();
        // Switches the manager to source 44's configuration before the request below.
        manager.setSourceId(44);
        RecordingCallback<List<AppVersion>> apps = new RecordingCallback<>();
        manager.getApps(apps); // answered after the resume's call
        apps.await(1);
        // The latest dialog is the one already answered; no new prompt was opened by the resume.
        assertFalse("asked once", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void goingToTheBackgroundEnablesTheAppsLauncherAlias() throws Exception {
        // the tests share one process, whose activities started by earlier tests never stop
        for (String counter : new String[] {"mStartedCounter", "mResumedCounter"}) {
            Field field = ProcessLifecycleOwner.class.getDeclaredField(counter);
            field.setAccessible(true);
            // Zeroing both counters lets the stop below bring them back to zero, which
            // ProcessLifecycleOwner treats as the app going to the background.
            field.setInt(ProcessLifecycleOwner.get(), 0);
        }
        ActivityController<MainActivity_> app = Robolectric.buildActivity(MainActivity_.class).setup();
        RecordingCallback.await(() -> current(app.get()) instanceof DashboardFragment);
        // Pausing and stopping the only counted activity sends the process to the background.
        app.pause().stop();
        ComponentName alias = new ComponentName(app.get(), "fr.zenberel.app.Launcher3821");
        // The launcher alias named after app 3821 ends up enabled, the dynamic icon having been
        // turned on by the server rule.
        RecordingCallback.await(() -> app.get().getPackageManager().getComponentEnabledSetting(alias) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    @Test
    public void aWebPageGetsTheFavouriteAppIdsFromItsBridge() {
        // 3822 is placed first among the favourites, so it is the id the bridge must report.
        new AppSwitchManager(null).placeFirstInFavorite(3822);
        MainActivity activity = Screens.start(new Intent());
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        // The "Resort website" menu entry opens a web view fragment whose page has the "appswitch"
        // bridge attached.
        Screens.openFromMenu(activity, "Resort website");
        RecordingCallback.await(() -> current(activity) instanceof BaseWebViewFragment);
        WebView page = ((BaseWebViewFragment) current(activity)).getWebView();
        ((AppSwitchJavascriptInterface) shadowOf(page).getJavascriptInterface("appswitch")).getSelectedAppIds();
        // The bridge answers by evaluating a JavaScript callback with the favourite ids as an
        // array, here only 3822.
        RecordingCallback.await(() -> "getSelectedAppIdsCallback([3822])".equals(shadowOf(page).getLastEvaluatedJavascript()));
    }
}
