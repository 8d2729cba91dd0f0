/*
 * Drives the login of the sample data under Robolectric against the local server, as a user meets
 * it. The tests cover signing in from the menu and seeing the profile in settings after a restart;
 * logging out, which clears the stored profile, restarts the app with a cleared task and makes the
 * server refuse the session's token; a wrong password's dialog and the forgotten-password page; a
 * web page's JavaScript bridge; and a cancelled Facebook login. openLogin, awaitForm and logIn
 * reach and fill the form, and tokenStatus asks the server directly about a session.
 */
package fr.zenberel.modules.login;

import static fr.zenberel.test.Screens.current;
import static fr.zenberel.test.Screens.nextStarted;
import static fr.zenberel.test.Screens.row;
import static fr.zenberel.test.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.modules.login.ui.LoginFragment;
import fr.zenberel.modules.settings.ui.SettingsFragment;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * The login of the sample data (an in-app provider over the replacement server's accounts, and
 * Facebook) as a user meets it: from the menu, at the start, in the settings and from a page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LoginTest {

    /**
     * Class rule over the server's default data.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    /**
     * Waits for the dashboard before using the menu, because the menu is opened from the
     * dashboard's toolbar.
     */
    private static LoginFragment openLogin(MainActivity activity) {
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        Screens.openFromMenu(activity, "Log in");
        return awaitForm(activity);
    }

    /**
     * The form counts as ready only once its data block is visible, not merely when the fragment
     * is current.
     */
    static LoginFragment awaitForm(MainActivity activity) {
        RecordingCallback.await(() -> current(activity) instanceof LoginFragment
                && current(activity).requireView().findViewById(R.id.data).getVisibility() == View.VISIBLE);
        return (LoginFragment) current(activity);
    }

    /**
     * Fills both fields and submits without waiting, so callers wait for the outcome they expect.
     */
    static void logIn(LoginFragment login, String username, String password) {
        ((TextView) login.requireView().findViewById(R.id.username)).setText(username);
        ((TextView) login.requireView().findViewById(R.id.password)).setText(password);
        login.requireView().findViewById(R.id.login_btn).performClick();
    }

    /**
     * Waits until settings rows exist, so callers can read the texts straight away.
     */
    private static RecyclerView openSettings(MainActivity activity) {
        Screens.openFromMenu(activity, "Settings");
        RecordingCallback.await(() -> current(activity) instanceof SettingsFragment);
        RecyclerView settings = current(activity).requireView().findViewById(R.id.recyclerView);
        RecordingCallback.await(() -> settings.getChildCount() > 0);
        return settings;
    }

    /**
     * Needs a dialog to be showing; the message is read from its standard android.R.id.message
     * view.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The code the server answers a token asked for with the session. */
    private static int tokenStatus(Object specific) throws Exception {
        // setDoOutput makes the connection send a POST. The body carries the session's "token"
        // entry, so specific must be a Map. The server answers 200 while the session is valid and
        // 403 after logout.
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.baseUrl() + "/cms/modulelogin/42/account/token").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("{\"token\": \"" + ((Map<?, ?>) specific).get("token") + "\"}").getBytes(StandardCharsets.UTF_8));
        return connection.getResponseCode();
    }

    @Test
    public void theRightPasswordSignsInForTheSettingsUntilTheUserLogsOut() throws Exception {
        MainActivity activity = Screens.start(new Intent());
        logIn(openLogin(activity), "anna", "powder");
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);

        // A new activity still shows the signed-in user, so the profile survives a restart.
        MainActivity restarted = Screens.start(new Intent());
        RecyclerView settings = openSettings(restarted);
        // The second settings text is the user's full name.
        assertEquals("Anna Martin", texts(settings).get(1));
        assertTrue(texts(settings).contains("My account"));
        Object session = new LoginManager().loadProfile().getSpecific();
        assertEquals(200, tokenStatus(session));

        row(settings, "Log out").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecordingCallback.await(() -> new LoginManager().loadProfile() == null);
        Intent restart = nextStarted();
        // Started intents without flags are skipped until the restart intent arrives, which must
        // carry FLAG_ACTIVITY_CLEAR_TASK.
        while (restart.getFlags() == 0) {
            restart = nextStarted(); // the tutorial of the first start
        }
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("the session ended on the server", 403, tokenStatus(session));
    }

    @Test
    public void aWrongPasswordShowsTheServersTextAndTheForgottenPasswordItsPage() {
        MainActivity activity = Screens.start(new Intent());
        LoginFragment login = openLogin(activity);
        // Wrong password for a known user.
        logIn(login, "anna", "snow");
        RecordingCallback.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Unknown user name or wrong password.", dialogMessage());
        // The form stays visible and no profile is stored.
        assertEquals(View.VISIBLE, login.requireView().findViewById(R.id.data).getVisibility());
        assertNull(new LoginManager().loadProfile());

        ShadowDialog.getLatestDialog().dismiss();
        // Forgotten password opens a web page whose url comes from the fragment's arguments.
        login.requireView().findViewById(R.id.forget_password_btn).performClick();
        RecordingCallback.await(() -> current(activity) instanceof WebViewFragment);
        assertEquals("https://www.example.org/password", current(activity).requireArguments().getString("url"));
    }

    @Test
    public void aPageAsksTheBridgeForTheProfileOrToAuthenticate() {
        MainActivity activity = Screens.start(new Intent());
        logIn(openLogin(activity), "anna", "powder");
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        row(openSettings(activity), "My account").performClick();
        RecordingCallback.await(() -> current(activity) instanceof WebViewFragment);
        WebView page = current(activity).requireView().findViewById(R.id.webView);
        // The page registers the bridge under the name "login".
        LoginJavascriptInterface bridge = (LoginJavascriptInterface) shadowOf(page).getJavascriptInterface("login");
        // getProfile answers by evaluating a getProfileCallback call whose JSON starts with the
        // username.
        bridge.getProfile();
        RecordingCallback.await(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript(), shadowOf(page).getLastEvaluatedJavascript().startsWith("getProfileCallback({\"username\":\"anna\""));

        // With the profile cleared, authenticate opens the login form and shows its info block.
        new LoginManager().clearProfile();
        bridge.authenticate();
        LoginFragment login = awaitForm(activity);
        assertEquals("the login asks for the page", View.VISIBLE, login.requireView().findViewById(R.id.info).getVisibility());

        // Back returns to the page. Its lifecycle is kept so the test can wait for it to be
        // destroyed after the second back.
        activity.onBackPressed();
        RecordingCallback.await(() -> current(activity) instanceof WebViewFragment);
        Lifecycle pageLife = current(activity).getLifecycle();
        activity.onBackPressed();
        RecordingCallback.await(() -> pageLife.getCurrentState() == Lifecycle.State.DESTROYED);
        // isRegistered checks the default bus only.
        assertFalse("the bridge goes with the page", EventBus.getDefault().isRegistered(bridge));
    }

    @Test
    public void aCancelledFacebookLoginShowsItsErrorAndTheFormAgain() {
        MainActivity activity = Screens.start(new Intent());
        LoginFragment login = openLogin(activity);
        // Started intents are skipped until the one for com.facebook.FacebookActivity is found.
        login.requireView().findViewById(R.id.facebook_login_btn).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(activity).getNextStartedActivityForResult();
        while (!facebook.intent.getComponent().getClassName().equals("com.facebook.FacebookActivity")) {
            facebook = shadowOf(activity).getNextStartedActivityForResult();
        }

        // A RESULT_CANCELED answer with no data stands for the user cancelling.
        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null);
        RecordingCallback.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The Facebook login did not succeed.", dialogMessage());
        // The form stays visible and no profile is stored.
        assertEquals(View.VISIBLE, login.requireView().findViewById(R.id.data).getVisibility());
        assertFalse(new LoginManager().loadProfile() != null);
    }
}
