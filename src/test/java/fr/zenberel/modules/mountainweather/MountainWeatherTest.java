package fr.zenberel.modules.mountainweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.MainActivity_;
import fr.zenberel.app.dashboard.DashboardFragment;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.ui.WebViewFragment;
import fr.zenberel.modules.menu.ui.MenuFragment;
import fr.zenberel.modules.mountainweather.ui.fragment.MountainWeatherPagerFragment;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mountain weather screens as a user opens them from the menu, and its dashboard widget,
 * against the replacement server with weather dated from the test's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class MountainWeatherTest {

    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");

    /**
     * Source 20: a European resort with every section, a village with hourly weather today and
     * snow, a summit with half-days only; 21: a US resort with snow and a bulletin page; 22: road
     * codes only, one of them unknown. The widget's two layouts tell the zones apart.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer() {
        @Override
        protected void before() throws Throwable {
            super.before();
            LocalDate today = LocalDate.now(PARIS);
            write("cms/application/3821/data.xml", "<config id=\"3821\" productionId=\"3821\" timezone=\"Europe/Paris\">"
                    + "<source id=\"1\" type=\"dashboard\"><name lang=\"en\">Home</name></source>"
                    + "<source id=\"2\" type=\"slidingmenu\"><name lang=\"en\">Menu</name></source>"
                    + "<source id=\"20\" type=\"mountainweather\"><name lang=\"en\">Weather</name></source>"
                    + "<source id=\"21\" type=\"mountainweather\"><name lang=\"en\">US weather</name></source>"
                    + "<source id=\"22\" type=\"mountainweather\"><name lang=\"en\">Roads</name></source>"
                    + "<menu><module source=\"20\" order=\"20\"/><module source=\"21\" order=\"21\"/><module source=\"22\" order=\"22\"/></menu>"
                    + "<topBar><icon source=\"2\" url=\"/cms/images/menu.png\"/></topBar>"
                    + "<dashboard reference=\"home\" customization=\"OFF\"><widget source=\"20\" width=\"12\" height=\"6\"/></dashboard>"
                    + "<uiLayouts><![CDATA[{\"layouts\": ["
                    + "{\"id\": \"MOUNTAIN_WEATHER_WINTER_HOUR\", \"views\": [" + text("lp_widget_mountain_weather_zone") + ","
                    + text("lp_widget_mountain_weather_temperature") + "," + text("lp_widget_mountain_weather_total_snow_value") + ","
                    + "{\"type\": \"view\", \"id\": \"lp_widget_mountain_weather_hours\"}]},"
                    + "{\"id\": \"MOUNTAIN_WEATHER_WINTER_WEATHER\", \"views\": [" + text("lp_widget_mountain_weather_zone") + ","
                    + text("lp_widget_mountain_weather_temperature") + "]},"
                    + "{\"id\": \"MOUNTAIN_WEATHER_HOUR\", \"views\": [" + text("hour") + "," + text("temperature") + "]}"
                    + "]}]]></uiLayouts></config>");
            StringBuilder hours = new StringBuilder();
            for (int hour = 0; hour < 24; hour++) {
                hours.append(hour > 0 ? "," : "").append("{\"hour\": ").append(hour).append(", \"temperature\": ").append(hour - 10)
                        .append(", \"skyStatus\": \"SUNNY\"}");
            }
            write("cms/modulemountainweather/20/v2.json", "{\"data\": {\"pavementState\": \"4\", \"roadState\": \"1\","
                    + "\"bulletin\": {\"comment\": \"Fresh snow\", \"today\": \"Sunny\"}, \"weatherZones\": ["
                    + "{\"name\": \"Village\", \"altitude\": 1300, \"snowTotalDepth\": 80, \"lastSnowFallDepth\": 12, \"snowQuality\": \"POWDER\","
                    + " \"avalancheRisk\": 3, \"weatherInfos\": ["
                    + "{\"date\": \"" + today + "\", \"hPerH\": [" + hours + "]},"
                    + "{\"date\": \"" + today.plusDays(1) + "\", \"am\": {\"temperature\": -3, \"skyStatus\": \"CLOUDY\"},"
                    + " \"pm\": {\"temperature\": 1, \"skyStatus\": \"SUNNY\"}, \"hPerH\": [" + hours + "]},"
                    + "{\"date\": \"" + today.plusDays(2) + "\", \"am\": {\"temperature\": -5, \"skyStatus\": \"FOG\"},"
                    + " \"pm\": {\"temperature\": -4, \"skyStatus\": \"FOG\"}}]},"
                    + "{\"name\": \"Summit\", \"altitude\": 2700, \"weatherInfos\": [{\"date\": \"" + today + "\","
                    + " \"am\": {\"temperature\": -12, \"skyStatus\": \"FOG\"}, \"pm\": {\"temperature\": -9, \"skyStatus\": \"FOG\"}}]}]}}");
            write("cms/modulemountainweather/21/v2.json", "{\"data\": {\"area\": \"US\", \"bulletinUrl\": \"https://www.example.org/bulletin\","
                    + "\"weatherZones\": [{\"name\": \"Peak\", \"altitude\": 3000, \"snowTotalDepth\": 127,"
                    + " \"freshSnowFallDepth24H\": 10.16, \"freshSnowFallDepth48H\": 25.4}]}}");
            write("cms/modulemountainweather/22/v2.json", "{\"data\": {\"roadState\": \"1\", \"pavementState\": \"99\"}}");
        }

        private String text(String id) {
            return "{\"type\": \"text\", \"id\": \"" + id + "\"}";
        }

        private void write(String path, String text) throws Exception {
            Path file = dataDir().resolve(path);
            Files.createDirectories(file.getParent());
            Files.write(file, text.getBytes(StandardCharsets.UTF_8));
        }
    };

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        RecordingCallback.await(() -> current(activity) instanceof DashboardFragment);
        return activity;
    }

    private static Fragment current(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Opens the menu from the top bar's icon, taps its entry at this index and waits for the
     * weather's pages.
     */
    private static ViewPager open(MainActivity activity, int entry) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        RecordingCallback.await(() -> navigationButton(toolbar) != null);
        navigationButton(toolbar).performClick();
        RecordingCallback.await(() -> current(activity) instanceof MenuFragment);
        RecyclerView menu = current(activity).requireView().findViewById(R.id.recyclerView);
        RecordingCallback.await(() -> menu.getChildCount() > entry);
        menu.getChildAt(entry).performClick();
        RecordingCallback.await(() -> current(activity) instanceof MountainWeatherPagerFragment);
        ViewPager pager = current(activity).requireView().findViewById(R.id.pager);
        RecordingCallback.await(() -> pager.getAdapter() != null);
        return pager;
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Shows the page at this index and returns its view once it holds something to read.
     */
    private static View page(ViewPager pager, int index) {
        pager.setCurrentItem(index);
        Fragment page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        RecordingCallback.await(() -> page.getView() != null && !texts(page.getView()).isEmpty());
        return page.getView();
    }

    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static RecyclerView rows(View page) {
        RecyclerView rows = page.findViewById(R.id.recyclerView);
        RecordingCallback.await(() -> rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void theTabsShowTodayForecastSnowBulletinAndRoad() {
        MainActivity activity = start();
        ViewPager pager = open(activity, 0);
        assertEquals(List.of("Today", "Forecast", "Snow", "Bulletin", "Road"), titles(pager));
        assertEquals(View.VISIBLE, current(activity).requireView().findViewById(R.id.tab).getVisibility());

        // Today: both zones, the village hour by hour from the current hour, the summit by halves.
        View today = page(pager, 0);
        int hour = ZonedDateTime.now(PARIS).getHour();
        ViewGroup zones = today.findViewById(R.id.button_container);
        assertEquals(List.of("Village", "1,300 m"), texts(zones.getChildAt(0)).subList(0, 2));
        RecyclerView hours = rows(today);
        assertEquals(24 - hour, hours.getAdapter().getItemCount());
        assertTrue(texts(hours.getChildAt(0)).contains((hour - 10) + "°C"));
        zones.getChildAt(1).performClick();
        RecordingCallback.await(() -> hours.getAdapter().getItemCount() == 2 && hours.getChildCount() == 2);
        assertEquals(List.of("Today - AM", "-12°C"), texts(hours.getChildAt(0)));
        assertEquals(List.of("Today - PM", "-9°C"), texts(hours.getChildAt(1)));

        // Forecast: the later days of the village by halves.
        RecyclerView forecast = rows(page(pager, 1));
        assertEquals(4, forecast.getAdapter().getItemCount());
        String tomorrow = LocalDate.now(PARIS).plusDays(1).format(DateTimeFormatter.ofPattern("E d", Locale.getDefault())).toUpperCase(Locale.getDefault());
        assertEquals(List.of(tomorrow, "AM", "-3°C"), texts(forecast.getChildAt(0)));

        // Snow: the village's European tiles.
        View snow = page(pager, 2);
        assertEquals(List.of("Snow depth", "80", "cm", "Last snowfall", "12", "cm"), texts(snow.findViewById(R.id.topRow)));
        assertEquals(List.of("Snow quality", "Powder", "Avalanche risk", "3", "/5"), texts(snow.findViewById(R.id.bottomRow)));

        assertEquals(List.of("Comment", "Fresh snow", "Today", "Sunny"), texts(rows(page(pager, 3))));
        assertEquals(List.of("Equipment", "Chains required", "Road surface", "Snowy"), texts(rows(page(pager, 4))));
    }

    @Test
    public void aUsResortShowsItsSnowfallsInTheChosenUnitsAndItsBulletinPage() {
        SettingsManager_.getInstance_(RuntimeEnvironment.getApplication()).setDistanceUnitMetric(false);
        MainActivity activity = start();
        ViewPager pager = open(activity, 1);
        assertEquals(List.of("Snow", "Bulletin"), titles(pager));

        View snow = page(pager, 0);
        assertEquals(List.of("Peak", "9,843 ft", "50", "in"), texts(snow.findViewById(R.id.button_container)));
        assertEquals(List.of("Last 24 hours", "4", "in", "Last 48 hours", "10", "in"), texts(snow.findViewById(R.id.topRow)));
        assertEquals("no 7-day tile without its value", List.of("Snow depth", "50", "in"), texts(snow.findViewById(R.id.bottomRow)));

        pager.setCurrentItem(1);
        Fragment bulletin = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        assertTrue(bulletin instanceof WebViewFragment);
        assertEquals("https://www.example.org/bulletin", bulletin.requireArguments().getString("url"));
    }

    @Test
    public void aSingleSectionHasNoTabBarAndAnUnknownCodeNoRow() {
        MainActivity activity = start();
        ViewPager pager = open(activity, 2);
        assertEquals(List.of("Road"), titles(pager));
        assertEquals(View.GONE, current(activity).requireView().findViewById(R.id.tab).getVisibility());
        assertEquals(List.of("Equipment", "Chains required"), texts(rows(page(pager, 0))));
    }

    private static String fahrenheit(int celsius) {
        return String.format(Locale.getDefault(), "%.0f°F", celsius * 9f / 5f + 32f);
    }

    @Test
    public void theWidgetShowsAPagePerZoneInTheLayoutOfItsDataAndTheChosenUnits() {
        SettingsManager_.getInstance_(RuntimeEnvironment.getApplication()).setDistanceUnitMetric(false);
        SettingsManager_.getInstance_(RuntimeEnvironment.getApplication()).setTemperatureUnitMetric(false);
        MainActivity activity = start();
        View tiles = current(activity).requireView().findViewById(R.id.tiles);
        RecordingCallback.await(() -> texts(tiles).size() > 1);
        View view = tiles.findViewById(R.id.lp_widget_mountain_weather_zone);
        while (!(view instanceof ViewAnimator)) {
            view = (View) view.getParent();
        }
        ViewAnimator flipper = (ViewAnimator) view;
        assertEquals(2, flipper.getChildCount());

        // The village has snow and weather now, and hours to come; the summit weather only.
        int hour = ZonedDateTime.now(PARIS).getHour();
        View village = flipper.getChildAt(0);
        assertEquals(List.of("Village - 4,265 ft", fahrenheit(hour - 10), "31"), texts(village).subList(0, 3));
        ViewGroup next = (ViewGroup) ((ViewGroup) village.findViewById(R.id.lp_widget_mountain_weather_hours)).getChildAt(0);
        assertEquals(6, next.getChildCount());
        assertEquals(fahrenheit((hour + 1) % 24 - 10), texts(next.getChildAt(0)).get(1));
        flipper.setDisplayedChild(1);
        assertEquals(List.of("Summit - 8,858 ft", fahrenheit(hour < 12 ? -12 : -9)), texts(flipper.getChildAt(1)));
    }
}
