/*
 * Checks that DashboardManager keeps the user's dashboard edits across configuration reloads. A
 * test installs a document through TestConfig, edits the dashboard and listens on the default
 * EventBus for the CustomizationEvent each edit posts. It then installs the document again and
 * expects the edits applied to a new Dashboard. Each test fills in the customization attribute
 * with String.format.
 */
package fr.zenberel.modules.common.dashboard.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fr.zenberel.modules.common.config.TestConfig;
import fr.zenberel.modules.common.userpreference.UserPreferenceManager;
import fr.zenberel.modules.common.widget.WidgetHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's changes to the dashboard are saved and applied again when the configuration is loaded
 * anew, as after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardManagerTest {

    /**
     * %s takes the customization mode. Source 1 allows two tiles, so its one widget leaves room
     * for a second.
     */
    private static final String DOCUMENT = "<config id=\"5\">"
            + "<source id=\"1\" type=\"dashboard\" maxTiles=\"2\"><name>Home</name></source>"
            + "<source id=\"2\" type=\"dashboard\"><name>News</name></source>"
            + "<dashboard reference=\"home\" customization=\"%s\">"
            + "<widget source=\"1\" width=\"6\" height=\"6\"/>"
            + "<widget source=\"2\" width=\"12\" height=\"6\"/>"
            + "</dashboard></config>";

    /**
     * Events collected by onCustomization, in the order they were posted.
     */
    private final List<UserPreferenceManager.CustomizationEvent> sent = new ArrayList<>();

    /**
     * Unregisters after every test so events from a later test do not reach this instance.
     */
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCustomization(UserPreferenceManager.CustomizationEvent event) {
        sent.add(event);
    }

    @Test
    public void aCustomizationIsSavedAndRestored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        TestConfig.set(String.format(DOCUMENT, "EDIT"));

        Dashboard dashboard = DashboardManager.getInstance().getEditableDashboard();
        assertNotNull(dashboard);
        assertSame(dashboard, DashboardManager.getInstance().getDashboard());
        assertEquals(2, dashboard.getVisibleWidgetHolders().size());

        WidgetHolder news = dashboard.getVisibleWidgetHolders().get(1);
        // Removing the News widget (source 2) frees its place. The first hidden holder offered
        // back is source 1, which can still show one more tile.
        assertTrue(dashboard.removeVisibleWidget(context, news.getUuid()));
        WidgetHolder second = dashboard.getInvisibleWidgetHolders().get(0);
        assertEquals("source 1 still has a tile free", 1, second.getSource().getId());
        // The restored dashboard must show this item id on its second widget.
        second.setItemId("42");
        assertTrue(dashboard.addVisibleWidget(context, second));
        // One event for the removal and one for the addition; the last event describes both
        // visible widgets.
        assertEquals(2, sent.size());
        assertEquals(2, sent.get(1).getWidgetCustomizations().size());

        // The app starts again: the configuration is read anew.
        TestConfig.set(String.format(DOCUMENT, "EDIT"));
        // A new Config makes the manager build a new Dashboard, here with two source 1 widgets and
        // item 42 on the second, taken from the saved customization.
        Dashboard restored = DashboardManager.getInstance().getDashboard();
        assertTrue(restored != dashboard);
        assertEquals(2, restored.getVisibleWidgetHolders().size());
        assertEquals(1, restored.getVisibleWidgetHolders().get(0).getSource().getId());
        assertEquals(1, restored.getVisibleWidgetHolders().get(1).getSource().getId());
        assertEquals("42", restored.getVisibleWidgetHolders().get(1).getItemId());
    }

    @Test
    public void onlyAnEditDashboardIsEditable() throws Exception {
        // MOVE still gives a dashboard, but only EDIT gives an editable one. A document with no
        // dashboard element gives no dashboard at all.
        TestConfig.set(String.format(DOCUMENT, "MOVE"));
        assertNotNull(DashboardManager.getInstance().getDashboard());
        assertNull(DashboardManager.getInstance().getEditableDashboard());

        TestConfig.set("<config id=\"5\"/>");
        assertNull(DashboardManager.getInstance().getDashboard());
    }
}
