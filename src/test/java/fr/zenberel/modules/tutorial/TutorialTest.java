/*
 * Tests, under Robolectric, when the tutorial screen opens and what it shows. start() builds the
 * main activity and waits until its container holds the dashboard, so each test begins from a
 * settled first screen. progressOfPage() reaches into a tutorial page's fragment for its progress
 * view. The first test walks the tutorial to its end, then restarts the app and checks that the
 * tutorial is not opened again. The second sets a one-screen French configuration and checks the
 * page both at first display and after recreation.
 */
package fr.zenberel.modules.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.common.config.TestConfig;
import fr.zenberel.modules.tutorial.core.TutorialManager;
import fr.zenberel.modules.tutorial.ui.TutorialActivity;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.util.Locale;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The tutorial of the sample data, shown over the app at its first start, and the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * Static, so one server serves every test in the class.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Pending transactions are run on each poll so that a just-added fragment is found by id,
        // and the wait ends only once that fragment is the dashboard.
        RecordingCallback.await(() -> {
            activity.getSupportFragmentManager().executePendingTransactions();
            return activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DashboardFragment;
        });
        return activity;
    }

    private static View progressOfPage(TutorialActivity activity, int page) {
        // The index is into the fragment manager's list of fragments, not the pager's position.
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(page);
        return fragment.requireView().findViewById(R.id.progress);
    }

    @Test
    public void theFirstStartShowsTheTutorialToItsLastPageAndTheNextStartDoesNot() {
        start();
        Application application = RuntimeEnvironment.getApplication();
        // The tutorial is read off the shadow application as the next requested activity rather
        // than being launched, so it is built by hand below with the same intent.
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class, intent).setup();
        TutorialActivity tutorial = controller.get();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        TextView next = tutorial.findViewById(R.id.next);
        assertEquals("the screens in English", 2, pager.getAdapter().getCount());
        assertEquals("Next", next.getText().toString());
        // The picture comes from the stub server, so the check waits until the first page hides
        // its progress view before expecting a drawable in the sibling image.
        RecordingCallback.await(() -> progressOfPage(tutorial, 0).getVisibility() == View.GONE);
        ImageView picture = (ImageView) ((View) progressOfPage(tutorial, 0).getParent()).findViewById(R.id.image);
        assertNotNull("the served picture", picture.getDrawable());

        // With two pages, the first click moves to page 1, where the button reads Start, and the
        // second click finishes the activity.
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Start", next.getText().toString());
        next.performClick();
        assertTrue(tutorial.isFinishing());
        controller.pause().stop().destroy();

        // Clearing drops whatever the first start queued, so the loop below only sees activities
        // requested by the second start.
        shadowOf(application).clearNextStartedActivities(); // the start-up survey
        start();
        for (Intent started = shadowOf(application).getNextStartedActivity(); started != null; started = shadowOf(application).getNextStartedActivity()) {
            assertNotEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aTutorialHasScreensOnlyInItsLanguagesAndABundledPictureShowsAtOnceAndAfterATurn() throws Exception {
        // A single screen, French only, whose picture is a bundled resource rather than a served
        // file.
        TestConfig.set("<config id=\"1\"><tutorial><screen lang=\"fr\" resource=\"widget_placeholder\"/></tutorial></config>");
        assertTrue(TutorialManager.hasScreenForLanguage("fr"));
        assertFalse(TutorialManager.hasScreenForLanguage("en"));

        Locale device = Locale.getDefault();
        // The tutorial picks its screen from the default locale, which is restored in finally so
        // later tests keep the device language.
        Locale.setDefault(Locale.FRENCH);
        try {
            ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class).setup();
            // A bundled picture needs no loading, so the progress view is already gone without any
            // wait.
            assertEquals(View.GONE, progressOfPage(tutorial.get(), 0).getVisibility());
            tutorial.recreate(); // the device turned: the page comes back from the saved state
            assertEquals(View.GONE, progressOfPage(tutorial.get(), 0).getVisibility());
        } finally {
            Locale.setDefault(device);
        }

        // A configuration without a tutorial leaves no language with a screen.
        TestConfig.set("<config id=\"1\"/>");
        assertFalse(TutorialManager.hasScreenForLanguage("fr"));
    }
}
