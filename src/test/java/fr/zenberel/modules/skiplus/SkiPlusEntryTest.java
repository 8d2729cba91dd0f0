/*
 * Tests the Ski+ entry of the app under Robolectric against a class-wide AppServer, following a
 * user's steps through screens, dialogs and the webview bridge. Before each test setUp resets Ski+
 * state through SkiPlusTestSupport and turns on location, and most tests then sign in through
 * logIn, which fills the login module's form from the menu. Screens and RecordingCallback.await
 * move between screens and wait for them. For tracking, the test builds TrackingService_ from the
 * intent the app started and feeds it fixes with SkiPlusTestSupport.fix. The page's skiplus bridge
 * answers by evaluating JavaScript, which the tests read back from the WebView's shadow.
 */
package fr.zenberel.modules.skiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.ui.BaseWebViewFragment;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.skiplus.ui.SkiPlusFragment;
import fr.zenberel.skiplus.modules.SkiPlusTestSupport;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ActivityFragment_;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ActivityFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.ActivityMapFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.DetailActivityFragment;
import fr.zenberel.skiplus.modules.activity.ui.fragment.PhotosFragment;
import fr.zenberel.skiplus.modules.myfriends.ui.fragment.MyFriendsFragment;
import fr.zenberel.skiplus.modules.myfriends.core.services.ShareLocationService;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFileHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService;
import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService_;
import fr.zenberel.skiplus.modules.tracking.ui.activity.NewTrackingActivity_;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.api.BackgroundExecutor;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Ski+ entry of the app as a user meets it: the menu entry with the login module's profile
 * (email and terms asked when missing), the bottom bar, the screen of each mode, a tracking deep
 * link, the `skiplus` bridge of a page with the floating timer of a running tracking and its
 * recording screen, and the logout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SkiPlusEntryTest {

    /**
     * One server serves every test of the class;
     * leavingATrackingLinkBeforeTheSyncAnswersStaysOnTheDashboard holds one of its answers.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    /**
     * Set anew in setUp before each test; used for permissions, started services and service
     * bindings.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resets Ski+ state so no user, tracking or day carries over from the test before.
        SkiPlusTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Location permissions and an enabled GPS provider are needed by the tracking and friend
        // features these tests reach.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void theMenuEntryAsksTheMissingEmailAndTheTermsThenShowsTheHome() {
        MainActivity activity = logIn("leo", "slope");
        Screens.openFromMenu(activity, "Ski+");
        // Null as the previous dialog accepts whichever dialog shows first, here the email prompt.
        AlertDialog email = awaitDialog(null);
        // The address field is found by walking the dialog's views for the first EditText.
        EditText address = find(email.getWindow().getDecorView(), EditText.class);
        address.setText("leo");
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An input without an address form is rejected, and the prompt stays open for another try.
        assertTrue("not an address: the dialog stays", email.isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        address.setText("leo@example.org");
        email.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The terms dialog is awaited as one different from the email prompt, so a prompt still
        // showing is not taken for it.
        AlertDialog terms = awaitDialog(email);
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecordingCallback.await(() -> SkiPlusTestSupport.screen(activity) instanceof ActivityFragment_);
        // The accepted address is stored in both the login profile and the Ski+ user.
        assertEquals("leo@example.org", new LoginManager().loadProfile().getEmail());
        assertEquals("leo@example.org", UserHelper.getCurrentUser(activity).getEmail());
    }

    @Test
    public void theBottomBarIconAndEachModeOpenTheirScreen() {
        MainActivity activity = logIn("anna", "powder");
        ViewGroup bottomBar = activity.findViewById(fr.zenberel.app.R.id.bottomBar);
        // The third bottom-bar item opens Ski+, and the first one goes back to the dashboard.
        bottomBar.getChildAt(2).performClick();
        RecordingCallback.await(() -> SkiPlusTestSupport.screen(activity) instanceof ActivityFragment);
        bottomBar.getChildAt(0).performClick();
        RecordingCallback.await(() -> Screens.current(activity) instanceof DashboardFragment);
        Screens.openFromMenu(activity, "Ski photos");
        RecordingCallback.await(() -> SkiPlusTestSupport.screen(activity) instanceof PhotosFragment);
        bottomBar.getChildAt(0).performClick();
        RecordingCallback.await(() -> Screens.current(activity) instanceof DashboardFragment);
        // With the component declared unbindable, binding to ShareLocationService fails, so the
        // friends screen opens with no sharing service bound.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, ShareLocationService.class)); // none runs
        Screens.openFromMenu(activity, "Ski friends");
        RecordingCallback.await(() -> SkiPlusTestSupport.screen(activity) instanceof MyFriendsFragment);
    }

    @Test
    public void aTrackingDeepLinkOpensThatDayOnItsMap() {
        logIn("anna", "powder");
        // The date parameter 20261214 is the day the tracking map should open on.
        MainActivity activity = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("zenberel://data/tracking?date=20261214")));
        RecordingCallback.await(() -> Screens.current(activity) instanceof ActivityMapFragment);
        Bundle day = Screens.current(activity).requireArguments();
        // The year, month and day come through as separate ints; month 12 shows that months are
        // counted from 1.
        assertEquals("2026-12-14", day.getInt("DATE_YEAR_KEY") + "-" + day.getInt("DATE_MONTH_KEY") + "-" + day.getInt("DATE_DAY_KEY"));
        // Going back from the map lands on that day's detail screen, and going back again reaches
        // the dashboard.
        activity.onBackPressed();
        RecordingCallback.await(() -> SkiPlusTestSupport.screen(activity) instanceof DetailActivityFragment
                && Screens.current(activity).requireView().findViewById(fr.zenberel.app.R.id.container).isShown()); // synced again
        activity.onBackPressed();
        RecordingCallback.await(() -> Screens.current(activity) instanceof DashboardFragment);
    }

    @Test
    public void leavingATrackingLinkBeforeTheSyncAnswersStaysOnTheDashboard() {
        logIn("anna", "powder");
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean answered = new AtomicBoolean();
        // Holds the sync answer until release counts down; answered turns true once the server has
        // sent it.
        SERVER.hold("/skiplus/+sync", release, new AtomicBoolean(), answered);
        MainActivity activity = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("zenberel://data/tracking?date=20261214")));
        // The Ski+ screen stays up while the sync is held, and back is pressed before it answers.
        RecordingCallback.await(() -> Screens.current(activity) instanceof SkiPlusFragment);
        activity.onBackPressed();
        RecordingCallback.await(() -> Screens.current(activity) instanceof DashboardFragment);
        release.countDown();
        // AndroidAnnotations' default executor is a ThreadPoolExecutor, so its active count shows
        // when the background handling of the answer has finished.
        ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        RecordingCallback.await(() -> answered.get() && background.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle(); // the sync's answer reaches the left screen
        // The late answer must not move the app off the dashboard.
        assertTrue(Screens.current(activity) instanceof DashboardFragment);
    }

    @Test
    public void aPageStartsTheTrackingWhoseTimerOpensTheRecordingScreenAndReadsTheDaysThenStopsIt() {
        MainActivity activity = logIn("anna", "powder");
        // Imperial units make the recording screen show miles, mph and feet, as asserted below.
        SettingsManager_.getInstance_(activity).setDistanceUnitMetric(false);
        Screens.openFromMenu(activity, "Ski+");
        RecordingCallback.await(() -> SkiPlusTestSupport.screen(activity) != null);
        activity.onBackPressed();
        RecordingCallback.await(() -> Screens.current(activity) instanceof DashboardFragment);
        Screens.openFromMenu(activity, "Resort website");
        RecordingCallback.await(() -> Screens.current(activity) instanceof BaseWebViewFragment);
        WebView page = ((BaseWebViewFragment) Screens.current(activity)).getWebView();
        // The bridge is the object the page registered under the name skiplus; its calls answer by
        // evaluating JavaScript in the page.
        SkiPlusJavascriptInterface bridge = (SkiPlusJavascriptInterface) shadowOf(page).getJavascriptInterface("skiplus");

        bridge.getToken();
        // The token callback receives the current Ski+ user id as JSON.
        String token = "getTokenCallback({\"userId\":" + UserHelper.getCurrentUserId(activity) + "})";
        RecordingCallback.await(() -> token.equals(shadowOf(page).getLastEvaluatedJavascript()));

        bridge.startTracking();
        // Once startTracking's callback reports tracking true, the started intents are searched
        // for the tracking service.
        RecordingCallback.await(() -> "startTrackingCallback({\"tracking\":true})".equals(shadowOf(page).getLastEvaluatedJavascript()));
        Intent started = shadowOf(app).getNextStartedService();
        // Other services may have been started first, so they are skipped until the tracking
        // service's intent is found.
        while (!TrackingService_.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        // The service is built from the app's own intent and given one start command, flags 0 and
        // start id 1.
        ServiceController<TrackingService_> service = Robolectric.buildService(TrackingService_.class, started).create().startCommand(0, 1);
        // The second fix lies 0.001° of latitude north, about 111 m, and 100 m lower: 111 m is
        // about 0.07 mi, and 1900 m × 3.28084 ≈ 6233.6 ft, shown as 6233.
        SkiPlusTestSupport.fix(app, 45.3000, 6.58, 2000, 5, 5);
        SkiPlusTestSupport.fix(app, 45.3010, 6.58, 1900, 5, 5);
        assertTrue(TrackingService.isTrackingInProgress());

        // Running the main looper's pending work lets the floating timer appear.
        shadowOf(Looper.getMainLooper()).idle();
        View timer = activity.findViewById(fr.zenberel.skiplus.modules.core.R.id.floating_view);
        assertEquals(View.VISIBLE, timer.getVisibility());
        timer.performClick();
        // Binding to TrackingService_ now returns the running service's binder, so the recording
        // screen reads that service's figures.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrackingService_.class), service.get().onBind(null));
        // The timer's click started the recording activity, built here from that intent.
        NewTrackingActivity_ recording = Robolectric.buildActivity(NewTrackingActivity_.class, Screens.nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Distance: 0.07 mi", "Speed: 11 mph", "Altitude: 6233 ft"), Arrays.asList(text(recording, fr.zenberel.app.R.id.distanceTextView),
                text(recording, fr.zenberel.app.R.id.speedTextView), text(recording, fr.zenberel.app.R.id.altitudeTextView)));

        bridge.getTracking();
        RecordingCallback.await(() -> shadowOf(page).getLastEvaluatedJavascript().startsWith("getTrackingCallback"));
        // The day's distance in the bridge's answer starts with 111., the metre length of the
        // 0.001° step.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript().contains("\"distance\":111."));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, TrackingService_.class);
        // The tracking service is declared as running, since stopTracking is checked to stop that
        // service.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        bridge.stopTracking();
        assertEquals(TrackingService_.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy(); // as the system does on that stop
        shadowOf(Looper.getMainLooper()).idle();
        // With the service destroyed, the floating timer hides.
        assertEquals(View.GONE, timer.getVisibility());
    }

    @Test
    public void theLogoutErasesTheSkiPlusUserAndTheirDays() throws Exception {
        MainActivity activity = logIn("anna", "powder");
        Screens.openFromMenu(activity, "Ski+");
        RecordingCallback.await(() -> SkiPlusTestSupport.screen(activity) != null);
        // A track file is created so the logout can be checked to delete the user's days on disk.
        File track = new File(TrackingFileHelper.getTrackDir(activity), "1765700000000.json");
        track.getParentFile().mkdirs();
        track.createNewFile();
        // Opening Ski+ has filled the challenge list, so its emptiness after logout means it was
        // erased.
        assertFalse(TrackingDBHelper.getInstance(activity).getRootChallengeList().isEmpty());

        activity.onBackPressed();
        RecordingCallback.await(() -> Screens.current(activity) instanceof DashboardFragment);
        Screens.openFromMenu(activity, "Settings");
        RecyclerView settings = Screens.current(activity).requireView().findViewById(fr.zenberel.app.R.id.recyclerView);
        RecordingCallback.await(() -> settings.getChildCount() > 0);
        Screens.row(settings, "Log out").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login profile is cleared first; the looper is then run so the Ski+ cleanup can
        // finish.
        RecordingCallback.await(() -> new LoginManager().loadProfile() == null);
        shadowOf(Looper.getMainLooper()).idle();
        // A current user id of 0 means no Ski+ user is left.
        assertEquals(0, UserHelper.getCurrentUserId(activity));
        assertTrue(TrackingDBHelper.getInstance(activity).getRootChallengeList().isEmpty());
        assertFalse(track.exists());
    }

    /** Logs in with the login module's form, as a user does from the menu. */
    private static MainActivity logIn(String username, String password) {
        // An empty intent starts the app normally, on the dashboard.
        MainActivity activity = Screens.start(new Intent());
        RecordingCallback.await(() -> Screens.current(activity) instanceof DashboardFragment);
        Screens.openFromMenu(activity, "Log in");
        // The form's data block becomes visible once the login screen is ready for input, so the
        // fields are filled only after that.
        RecordingCallback.await(() -> Screens.current(activity).getView() != null
                && Screens.current(activity).requireView().findViewById(fr.zenberel.modules.login.R.id.data).getVisibility() == View.VISIBLE);
        View form = Screens.current(activity).requireView();
        ((TextView) form.findViewById(fr.zenberel.modules.login.R.id.username)).setText(username);
        ((TextView) form.findViewById(fr.zenberel.modules.login.R.id.password)).setText(password);
        form.findViewById(fr.zenberel.modules.login.R.id.login_btn).performClick();
        // Returning to the dashboard marks a completed login.
        RecordingCallback.await(() -> Screens.current(activity) instanceof DashboardFragment);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The dialog shown after the given one. */
    private static AlertDialog awaitDialog(Object previous) {
        // The dialog must be showing and differ by identity from the previous one, which must not
        // be a dialog still open on screen.
        RecordingCallback.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle(); // its buttons' listeners are set once it shows
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Searches depth first in child order and returns the first view of the type, the given view
     * included, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
