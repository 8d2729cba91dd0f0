/*
 * Turns on the login at start in the sample data by editing the served application file before the
 * tests. It then starts the app twice: the first time it passes the form, the second time it signs
 * in. Each start must end on the dashboard. LoginTest's helpers wait for the form and fill it.
 */
package fr.zenberel.modules.login;

import static fr.zenberel.test.Screens.current;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.login.core.LoginManager;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login of the sample data, asked for at the start (launchOnStartup) and not mandatory.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAtStartTest {

    @ClassRule
    public static final AppServer SERVER = new AppServer() {
        @Override
        protected void before() throws Throwable {
            super.before();
            // The flag is inserted right before the myAccountUrl argument, so the data file must
            // hold that argument; the copy is edited only after super.before() has run.
            Path data = dataDir().resolve("cms/application/3821/data.xml");
            Files.writeString(data, Files.readString(data).replace("<arg name=\"myAccountUrl\">",
                    "<arg name=\"launchOnStartup\">true</arg><arg name=\"myAccountUrl\">"));
        }
    };

    @Test
    public void theLoginComesFirstAndPassingOrSigningInLeadsToTheDashboard() {
        MainActivity activity = Screens.start(new Intent());
        // The pass button leaves the form without signing in.
        LoginTest.awaitForm(activity).requireView().findViewById(R.id.pass_btn).performClick();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);

        // A second start meets the form again and signs in with the sample account's right
        // password.
        MainActivity restarted = Screens.start(new Intent());
        LoginTest.logIn(LoginTest.awaitForm(restarted), "anna", "powder");
        RecordingCallback.await(() -> current(restarted) instanceof DashboardFragment);
        // The profile the sign-in stored is read back through a new LoginManager.
        assertEquals("Anna", new LoginManager().loadProfile().getFirstname());
    }
}
