/*
 * Opens the newsletter form from the menu through the shared Screens helpers and sends it by
 * calling the options item handler directly. The tests check the order in which the fields are
 * validated, the body the server received, and the error path. The server stores a received
 * registration as a file under its data directory. One test reads that file, and the other blocks
 * it with a folder of the same path.
 */
package fr.zenberel.modules.newsletter;

import static fr.zenberel.test.Screens.current;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;
import fr.zenberel.test.Screens;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The newsletter form of the sample data, opened from the menu, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a screen tall enough to lay out every entry of the sample menu
public class NewsLetterTest {

    /**
     * The default server with its sample data, which includes the newsletter menu entry.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    private static NewsLetterFragment open(MainActivity activity) {
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        Screens.openFromMenu(activity, "Newsletter");
        RecordingCallback.await(() -> current(activity) instanceof NewsLetterFragment);
        return (NewsLetterFragment) current(activity);
    }

    /**
     * Sets a field's text and returns the field, so the error a send put on it can be read.
     */
    private static EditText field(NewsLetterFragment form, int id, String text) {
        EditText field = form.requireView().findViewById(id);
        field.setText(text);
        return field;
    }

    private static void send(NewsLetterFragment form) {
        // A fake menu item with the send action's id is passed straight to the handler, so no
        // toolbar menu has to be inflated or clicked.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.newsLetterOk));
    }

    /**
     * The file in which the server stores the body of a registration it receives.
     */
    private static Path registration() {
        return SERVER.dataDir().resolve("cms/newsletter/43/register.json");
    }

    private static String dialogMessage() {
        // Reads the message view of the latest dialog shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theFormChecksItsFieldsInOrderThenSendsTheChoicesAndCloses() throws IOException {
        MainActivity activity = Screens.start(new Intent());
        NewsLetterFragment form = open(activity);
        assertEquals("Would you like to receive the news of Zenberel?", ((TextView) form.requireView().findViewById(R.id.question)).getText().toString());

        // Each send stops at the first field that fails, in this order: last name, first name,
        // e-mail, e-mail format, then the choices. The test fills each failing field before
        // sending again.
        send(form);
        assertEquals("Enter your last name", field(form, R.id.lastName, "Martin").getError().toString());
        send(form);
        assertEquals("Enter your first name", field(form, R.id.firstName, "Anna").getError().toString());
        send(form);
        assertEquals("Enter your e-mail address", field(form, R.id.mail, "anna@").getError().toString());
        send(form);
        assertEquals("This e-mail address is not valid.", field(form, R.id.mail, "anna@example.org").getError().toString());
        send(form);
        // With every field valid but no box ticked, the form shows a dialog instead of a field
        // error.
        assertEquals("Tick at least one of the news of Zenberel to subscribe.", dialogMessage());

        ((CheckBox) form.requireView().findViewById(R.id.station)).setChecked(true);
        // Only the station box is ticked, so the body must have subscribed true and partner info
        // false.
        send(form);
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        // Compared as an exact string, so the field order and formatting of the sent JSON are part
        // of what is checked.
        assertEquals("{\"firstname\":\"Anna\",\"lastname\":\"Martin\",\"mail\":\"anna@example.org\",\"subscribed\":true,\"subscribedPartnerInfo\":false}",
                Files.readString(registration()));
        // The app remembers the successful registration.
        assertTrue(NewsLetterUtil.hasRegisteredToNewsletter(activity));
    }

    @Test
    public void aRefusedSendingShowsTheErrorAndEndsTheLoading() throws IOException {
        // a folder where the server would store the body: it cannot, and answers 500
        Files.deleteIfExists(registration());
        // With a folder at that path the server cannot write the body and answers 500. Deleting
        // first clears any file a previous test left.
        Files.createDirectories(registration());
        try {
            MainActivity activity = Screens.start(new Intent());
            NewsLetterFragment form = open(activity);
            field(form, R.id.lastName, "Martin");
            field(form, R.id.firstName, "Anna");
            field(form, R.id.mail, "anna@example.org");
            ((CheckBox) form.requireView().findViewById(R.id.partenaire)).setChecked(true);
            send(form);
            RecordingCallback.await(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("The content could not be loaded.", dialogMessage());
            // A failed send must hide the loading view and keep the form open.
            assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
            assertTrue(current(activity) instanceof NewsLetterFragment);
        } finally {
            // The folder is removed in finally, so a failure cannot leave the server unable to
            // store later registrations.
            Files.delete(registration());
        }
    }
}
