/*
 * Tests the settings screen as reached from the menu, on a tall screen so that every row of the
 * list is laid out as a child and can be read. The class rule adds a route that records each
 * module request's path and query before serving the file; restartIn clears that record so the
 * language test can inspect the first request made after a restart. openSettings is the shared
 * entry point. restartIn picks a language, confirms the restart, and builds a new activity from
 * the intent the app started. The last test checks when the configuration is loaded again.
 */
package fr.zenberel.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static fr.zenberel.test.Screens.choose;
import static fr.zenberel.test.Screens.current;
import static fr.zenberel.test.Screens.nextStarted;
import static fr.zenberel.test.Screens.row;
import static fr.zenberel.test.Screens.texts;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.ZenberelApplication;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.notifications.core.push.PushManager_;
import fr.zenberel.modules.settings.ui.SettingsFragment;
import fr.zenberel.modules.tutorial.ui.TutorialActivity;
import fr.zenberel.stubs.StubServer;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings as a user opens them from the menu, against the replacement server with the sample
 * data: their sections, the units, the language, the versions, the support entries and the developer info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SettingsTest {

    /** The module requests that reached the server, path and query. */
    private static final List<String> MODULE_REQUESTS = new CopyOnWriteArrayList<>();

    /**
     * Class rule, so the extra route is added once, before any test runs.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer() {
        @Override
        protected void before() throws Throwable {
            super.before();
            // Reads AppServer's private server field by reflection to add a route to it.
            StubServer server = ReflectionHelpers.getField(this, "server");
            server.route("/cms/module.*", exchange -> {
                // The request is recorded before the file is served. The list is a
                // CopyOnWriteArrayList because the handler appends from the server's thread while
                // the test reads it.
                MODULE_REQUESTS.add(exchange.getRequestURI().toString());
                server.serveFile(exchange);
            });
        }
    };

    /**
     * Starts the app and opens the settings from the menu.
     */
    static RecyclerView openSettings() {
        MainActivity activity = Screens.start(new Intent());
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        Screens.openFromMenu(activity, "Settings");
        RecordingCallback.await(() -> current(activity) instanceof SettingsFragment);
        RecyclerView settings = current(activity).requireView().findViewById(R.id.recyclerView);
        // Waits until the list has bound at least one row before it is returned.
        RecordingCallback.await(() -> settings.getChildCount() > 0);
        return settings;
    }

    private static String read(Path file) {
        try {
            // A file not written yet reads as an empty string, so a wait condition can poll it.
            return Files.exists(file) ? Files.readString(file) : "";
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    public void theSettingsShowTheirSectionsAndKeepTheChosenUnit() {
        RecyclerView settings = openSettings();
        // Section headers and their current values come as separate texts, in screen order;
        // "Version" appears twice, once under Versions and once with the build number.
        assertEquals(List.of("Account", "Log in", "Versions", "Version", "Winter", "Language and units", "Language", "Automatic", "Distance", "Metric",
                "Temperature", "Celsius", "Support", "Tutorial", "Contact us", "Report an issue", "Terms of use", "Legal notice",
                "Version", "1.0 (1)"), texts(settings));

        row(settings, "Distance").performClick();
        choose("Imperial");
        assertTrue(texts(row(settings, "Distance")).contains("Imperial"));
        // The choice is both shown in the row and stored, so the metric flag turns false.
        assertFalse(SettingsManager_.getInstance_(RuntimeEnvironment.getApplication()).isDistanceUnitMetric());
    }

    @Test
    public void anotherVersionRestartsTheAppOnIt() {
        RecyclerView settings = openSettings();
        // Clears the activities started at launch, so nextStarted returns the restart intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the tutorial and the start-up survey
        row(settings, "Winter").performClick();
        choose("Summer");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent restart = nextStarted();
        // The restart intent clears the task, replacing the running screens.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Building a new activity from that intent stands for the relaunch; its title shows the
        // chosen version's home.
        MainActivity restarted = Robolectric.buildActivity(MainActivity_.class, restart).setup().get();
        RecordingCallback.await(() -> current(restarted) instanceof DashboardFragment);
        assertEquals("Summer home", ((Toolbar) restarted.findViewById(R.id.toolbar)).getTitle().toString());
    }

    /** Chooses the language in the settings shown, confirms the restart and starts the app again. */
    private static MainActivity restartIn(RecyclerView settings, String language) {
        // Without this, nextStarted below would return an activity from the launch rather than the
        // restart.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the tutorial and the start-up survey
        RecordingCallback.await(() -> texts(settings).contains("Language"));
        row(settings, "Language").performClick();
        choose(language);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Cleared after confirming and before the relaunch, so only requests made by the restarted
        // app are recorded.
        MODULE_REQUESTS.clear();
        MainActivity restarted = Robolectric.buildActivity(MainActivity_.class, nextStarted()).setup().get();
        RecordingCallback.await(() -> current(restarted) instanceof DashboardFragment);
        return restarted;
    }

    @Test
    public void aLanguageChosenAppliesOnTheRestartAndAutomaticGoesBackToTheDevices() {
        // The language choice can change the default locale, so it is restored in finally, even
        // when an assertion fails.
        Locale device = Locale.getDefault();
        try {
            MainActivity french = restartIn(openSettings(), "French");
            assertEquals("Accueil", ((Toolbar) french.findViewById(R.id.toolbar)).getTitle().toString());
            RecordingCallback.await(() -> !MODULE_REQUESTS.isEmpty());
            // The first module request after the restart carries the chosen language in its query.
            assertTrue(MODULE_REQUESTS.toString(), MODULE_REQUESTS.get(0).contains("lang=fr"));

            // The menu entry is looked up by its French label, because the app now runs in French.
            Screens.openFromMenu(french, "Réglages");
            RecordingCallback.await(() -> current(french) instanceof SettingsFragment);
            MainActivity automatic = restartIn(current(french).requireView().findViewById(R.id.recyclerView), "Automatic");
            // Automatic goes back to the device's English, so the home title is "Home" again.
            assertEquals("Home", ((Toolbar) automatic.findViewById(R.id.toolbar)).getTitle().toString());
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void theSupportEntriesOpenTheTutorialAMailOrAPage() {
        RecyclerView settings = openSettings();
        // Launching the app starts the tutorial first; only the survey is cleared after that.
        Intent tutorialAtStart = nextStarted();
        assertEquals(TutorialActivity.class.getName(), tutorialAtStart.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the start-up survey

        row(settings, "Tutorial").performClick();
        assertEquals(TutorialActivity.class.getName(), nextStarted().getComponent().getClassName());
        row(settings, "Contact us").performClick();
        Intent mail = nextStarted();
        assertEquals("mailto:contact@example.org", mail.getDataString());
        assertEquals("Contact from the Zenberel app", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        row(settings, "Terms of use").performClick();
        MainActivity activity = (MainActivity) settings.getContext();
        RecordingCallback.await(() -> current(activity) instanceof WebViewFragment);
        // Terms of use opens a web view whose url argument and toolbar title come from the sample
        // data.
        assertEquals("https://www.example.org/terms", current(activity).requireArguments().getString("url"));
        assertEquals("Terms of use", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void fourTapsOnTheVersionShowTheRegisteredPushId() {
        RecyclerView settings = openSettings();
        Path registration = SERVER.dataDir().resolve("cms/notification/3821/register.json");
        String pushId = PushManager_.getInstance_(RuntimeEnvironment.getApplication()).getRegistrationId();
        // Waits until the registration holding this install's id reached the server, so the dialog
        // has an id to show.
        RecordingCallback.await(() -> read(registration).contains("\"registrationId\":\"" + pushId + "\""));

        View version = row(settings, "1.0 (1)");
        // Three taps show no dialog; the fourth opens it and copies the same text to the
        // clipboard.
        for (int i = 0; i < 3; i++) {
            version.performClick();
        }
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        version.performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("Push Id : " + pushId));
        assertTrue(copied.contains("Version: 1.0 (1)"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog's message equals the copied text exactly.
        assertEquals(copied, message.getText().toString());
    }

    @Test
    public void theConfigurationIsLoadedAgainOnlyOnceTheAppIdChanged() {
        ZenberelApplication application = (ZenberelApplication) RuntimeEnvironment.getApplication();
        RecordingCallback<fr.zenberel.modules.common.config.Config> first = new RecordingCallback<>();
        application.loadConfiguration(first);
        first.await(1);
        RecordingCallback<fr.zenberel.modules.common.config.Config> same = new RecordingCallback<>();
        application.loadConfiguration(same);
        // The second request is checked without waiting, so it must be answered at once with the
        // same instance as the first.
        assertSame("answered at once with the loaded one", first.data.get(0), same.data.get(0));

        // Changing the app id makes the next request load again, and the new configuration carries
        // id 3822.
        ConfigLoaderManager.forceAppId(3822);
        RecordingCallback<fr.zenberel.modules.common.config.Config> other = new RecordingCallback<>();
        application.loadConfiguration(other);
        assertEquals(3822, other.await(1).data.get(0).getId());
    }
}
