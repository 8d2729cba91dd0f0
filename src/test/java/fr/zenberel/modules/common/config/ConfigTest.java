/*
 * Parses one fixed data.xml document with Config.DataParser and checks what the resulting Config
 * exposes: source attributes and arguments, texts chosen by the default Locale, nested arrays, the
 * menu, bars, dashboard widgets, start-up surveys and JSON layouts. The document names a weather
 * source and an unknown type, and the tests expect both to be dropped along with every menu entry,
 * icon and widget that refers to them. Tests that change the default Locale rely on the After
 * method to restore it.
 */
package fr.zenberel.modules.common.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.zenberel.modules.common.dashboard.data.DashboardCustomization;
import fr.zenberel.modules.common.menu.MenuHolder;
import fr.zenberel.modules.common.menu.MenuModuleHolder;
import fr.zenberel.modules.common.menu.MenuSectionHolder;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.modules.moduleLogin.LoginInterface;
import fr.zenberel.modules.help.ModuleHelpFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading data.xml: sources and their arguments, texts in several languages, the menu, bars,
 * dashboard and start-up surveys, and what happens to modules the app does not have.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    /**
     * Source 1 is the only module kept. Its second phone item has an unreadable lat and no name,
     * which lets the defaults be checked. The menu's section at order 1 must come before the
     * module at order 5.
     */
    private static final String DOCUMENT = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<config id=\"42\" productionId=\"40\" timezone=\"Europe/Paris\">\n"
            + "  <source id=\"1\" type=\"help\" analytics=\"sos\" tileReference=\"11\" maxTiles=\"2\">\n"
            + "    <name lang=\"en\">Help</name><name lang=\"fr\">Secours</name>\n"
            + "    <arg name=\"launchOnStartup\">true</arg>\n"
            + "    <arg name=\"description\" lang=\"en\">Call</arg><arg name=\"description\" lang=\"fr\">Appelez</arg>\n"
            + "    <array name=\"phones\">\n"
            + "      <item><arg name=\"phone\">112</arg><arg name=\"lat\">45.5</arg><arg name=\"name\" lang=\"en\">Rescue</arg></item>\n"
            + "      <item><arg name=\"phone\">15</arg><arg name=\"lat\">not a number</arg></item>\n"
            + "    </array>\n"
            + "  </source>\n"
            + "  <source id=\"2\" type=\"weather\"><name>Weather</name></source>\n"
            + "  <source id=\"3\" type=\"no-such-module\"><name>Nothing</name></source>\n"
            + "  <menu colorDefault=\"#000000\" colorSelected=\"#ff0000\">\n"
            + "    <module source=\"2\" order=\"0\"/>\n"
            + "    <module source=\"1\" order=\"5\"><title lang=\"en\">Numbers</title></module>\n"
            + "    <section order=\"1\"><title lang=\"en\">Practical</title></section>\n"
            + "  </menu>\n"
            + "  <bottomBar><icon source=\"1\" url=\"/cms/h.png\"><title lang=\"en\">Help</title></icon><icon source=\"2\" url=\"/w.png\"/></bottomBar>\n"
            + "  <dashboard reference=\"home\" customization=\"MOVE\">\n"
            + "    <widget source=\"1\" width=\"12\" height=\"4\" labelType=\"NAME\" backgroundColor=\"#C62828\"/>\n"
            + "    <widget source=\"2\"/>\n"
            + "  </dashboard>\n"
            + "  <splashscreen><survey id=\"9\" type=\"QUIZ\" order=\"2\"/><survey id=\"8\" type=\"POLL\" order=\"1\"/></splashscreen>\n"
            + "  <uiLayouts><![CDATA[{\"layouts\": [{\"id\": \"NAME\", \"views\": [{\"type\": \"text\", \"id\": \"name\", \"left\": 5}]}]}]]></uiLayouts>\n"
            + "</config>";

    /**
     * Captured when the test instance is made, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Each test parses a fresh Config from the same UTF-8 bytes.
     */
    private static Config parse() throws Exception {
        return Config.DataParser.parse(new ByteArrayInputStream(DOCUMENT.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsSourcesWithTheirArgumentsInTheAppLanguage() throws Exception {
        Config config = parse();
        assertEquals(42, config.getId());
        assertEquals(40, config.getProductionId());
        assertEquals("Europe/Paris", config.getTimezone().getID());

        // analytics="sos" lets getSourceWithAnalytics find the same source. getBoolean reads
        // launchOnStartup as true and returns the default for a missing name.
        Source help = config.getSource(1);
        assertEquals(ModuleType.HELP, help.getType());
        assertTrue(help.getFactory() instanceof ModuleHelpFactory);
        assertEquals(11, help.getTileReference());
        assertEquals(2, help.getMaxTiles());
        assertEquals(help, config.getSourceWithAnalytics("sos"));
        assertTrue(help.getBoolean("launchOnStartup", false));
        assertFalse(help.getBoolean("absent", false));

        // Texts with a lang attribute follow the default Locale at the time of the call, not at
        // parsing. French picks Secours, while German has no text and gets the English one.
        Locale.setDefault(Locale.FRENCH);
        assertEquals("Secours", help.getName());
        assertEquals("Appelez", help.getLocalizedString("description").get());
        Locale.setDefault(Locale.GERMAN);
        assertEquals("English is the fallback language", "Help", help.getName());

        // Array items are read like sources: getDouble parses lat, which is 45.5 for the first
        // item, and returns the given default when parsing fails.
        List<ConfigArray> phones = help.getArray("phones");
        assertEquals(2, phones.size());
        assertEquals("112", phones.get(0).getString("phone"));
        assertEquals(45.5, phones.get(0).getDouble("lat", 0), 0);
        assertEquals("Rescue", phones.get(0).getLocalizedString("name").get());
        assertEquals("an unreadable number gives the default", 0, phones.get(1).getDouble("lat", 0), 0);
        assertNull(phones.get(1).getLocalizedString("name"));
        assertEquals("a plain value is a text in every language", "15", phones.get(1).getLocalizedString("phone").get());
    }

    @Test
    public void leavesOutModulesTheAppDoesNotHaveWithWhatRefersToThem() throws Exception {
        // Source 2 is weather and source 3 an unknown type, and both are missing from the result.
        // Only source 1 remains, and lookups by id, module type or interface find nothing.
        Config config = parse();
        assertEquals(1, config.getSources().size());
        assertNull(config.getSource(2));
        assertNull(config.getFirstSourceForKey(ModuleType.WEATHER));
        assertNull(config.getModuleFactory(ModuleType.WEATHER));
        assertNull("no configured module offers the login", config.getFirstSourceWithInterface(LoginInterface.class));

        // The weather entry is dropped, leaving the section at order 1 and the help entry at order
        // 5. "#ff0000" is read as opaque red, 0xffff0000.
        List<MenuHolder> menu = config.getMenuHolders();
        assertEquals(2, menu.size());
        assertTrue("sorted by order", menu.get(0) instanceof MenuSectionHolder);
        assertEquals("Practical", ((MenuSectionHolder) menu.get(0)).getTitle());
        assertEquals("Numbers", ((MenuModuleHolder) menu.get(1)).getTitle());
        assertEquals(0xffff0000, ((MenuModuleHolder) menu.get(1)).getColorSelected());

        // The bottom bar keeps only the icon for source 1. There is no topBar element, so the top
        // bar is empty.
        assertEquals(1, config.getBottomBar().getIconNumber());
        assertTrue(config.getBottomBar().contains(1));
        assertFalse(config.getBottomBar().contains(2));
        assertNull(config.getBottomBar().getIcon(1));
        assertTrue(config.getTopBar().isEmpty());

        assertEquals("home", config.getDashboardConfiguration().reference);
        assertEquals(DashboardCustomization.MOVE, config.getDashboardConfiguration().customization);
        // The widget for source 2 is dropped. The remaining widget takes width 12 from its own
        // attribute and tile reference 11 from source 1, since it declares none.
        assertEquals(1, config.getDashboardConfiguration().getWidgetHolders().size());
        assertEquals(12, config.getDashboardConfiguration().getWidgetHolders().get(0).getWidth());
        assertEquals(11, config.getDashboardConfiguration().getWidgetHolders().get(0).getTileReference());
    }

    @Test
    public void sortsSurveysAndReadsServerLayouts() throws Exception {
        Config config = parse();
        // Surveys are sorted by their order attribute, so id 8 at order 1 comes before the QUIZ
        // with id 9 at order 2.
        assertEquals(8, config.getSurveys().get(0).getId());
        assertEquals("QUIZ", config.getSurveys().get(1).getType());
        // uiLayouts is the JSON inside the CDATA block. It holds only the NAME layout, so TEXTBOX
        // is null.
        assertEquals("name", config.getUiLayouts().getLayout("NAME").getViews().get(0).getId());
        assertNull(config.getUiLayouts().getLayout("TEXTBOX"));
    }
}
