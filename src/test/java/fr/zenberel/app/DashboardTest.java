/*
 * Drives the dashboard through MainActivityTest's helpers, against the class's AppServer. The test
 * counts the tiles and removes one in customize mode. It then finishes the activity, reloads the
 * configuration and starts a new activity to check the count and the missing widget.
 */
package fr.zenberel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.ConfigLoaderManager;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The dashboard shows the configured widgets, and a user's removal of one is kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * One server for the whole class; every configuration load in its tests goes to it.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    @Test
    public void showsItsWidgetsAndKeepsACustomizationAcrossARestart() {
        MainActivity activity = MainActivityTest.start(new Intent());
        DashboardFragment dashboard = (DashboardFragment) MainActivityTest.current(activity);
        ViewGroup tiles = dashboard.getView().findViewById(R.id.tiles);
        int shown = tiles.getChildCount();
        assertTrue(MainActivityTest.texts(tiles).contains("Emergency numbers"));

        dashboard.onOptionsItemSelected(new RoboMenuItem(R.id.customize));
        // Clicks the first remove button found among the tiles; the checks after the restart
        // assume it belongs to the emergency-numbers widget.
        tiles.findViewById(R.id.remove_button).performClick();
        assertEquals(shown - 1, tiles.getChildCount());
        // Customize mode also shows the add-widget control.
        assertEquals(View.VISIBLE, dashboard.getView().findViewById(R.id.add_widget).getVisibility());

        activity.finish();
        // A restart reads the configuration anew and the dashboard with it, from what was saved.
        RecordingCallback<Config> reload = new RecordingCallback<>();
        ConfigLoaderManager.load(RuntimeEnvironment.getApplication(), reload);
        // Waits for the single callback, so the new activity starts from the reloaded
        // configuration.
        reload.await(1);
        MainActivity restarted = MainActivityTest.start(new Intent());
        ViewGroup restartedTiles = MainActivityTest.current(restarted).getView().findViewById(R.id.tiles);
        assertEquals("the removal was kept", shown - 1, restartedTiles.getChildCount());
        assertFalse(MainActivityTest.texts(restartedTiles).contains("Emergency numbers"));
    }
}
