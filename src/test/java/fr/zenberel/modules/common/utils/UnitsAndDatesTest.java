/*
 * Checks the unit and date helpers against the settings, the client config and the locale. setUp
 * forces the US locale and a metric, Celsius client config. tearDown restores the locale and
 * clears the config because both are process-wide and would leak into other tests. The tests cover
 * distances before and after the setting changes, settings falling back to the config until a
 * value is chosen, the stored uid and language, date and interval formats in US and French
 * locales, and elapsed times and durations.
 */
package fr.zenberel.modules.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import fr.zenberel.modules.common.SettingsManager;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.language.LanguageHelper;

/**
 * Distances, temperatures and dates as the user reads them: by the units of the settings (defaulting
 * to the build's) and in the app's language.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitsAndDatesTest {

    private Context context;
    private Locale previousLocale;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        previousLocale = Locale.getDefault();
        // Pins the formats the date assertions expect, whatever locale the machine runs in.
        Locale.setDefault(Locale.US);
        setClientConfig(ClientConfig.DistanceUnit.METRIC, ClientConfig.TemperatureUnit.CELSIUS);
    }

    @After
    public void tearDown() {
        Locale.setDefault(previousLocale);
        ClientConfig.set(null);
    }

    @Test
    public void distancesFollowTheUnitOfTheSettings() {
        // Under a kilometre the value is printed in whole metres; above it, in kilometres with one
        // decimal, so 1234 gives 1.2.
        assertEquals("850 m", LocationUtils.formattedDistanceFromUser(context, 850f));
        assertEquals("1.2 km", LocationUtils.formattedDistanceFromUser(context, 1234f));
        // A negative distance gives null rather than a string.
        assertNull(LocationUtils.formattedDistanceFromUser(context, -1f));

        SettingsManager_.getInstance_(context).setDistanceUnitMetric(false);

        // 100 m × 3.2808 ft/m is 328.08, printed as 328 ft; 5000 m is 5 km × 0.6214, about 3.107,
        // printed as 3.1 mi.
        assertEquals("328 ft", LocationUtils.formattedDistanceFromUser(context, 100f));
        assertEquals("3.1 mi", LocationUtils.formattedDistanceFromUser(context, 5000f));
        // The boolean picks metric units: false gives miles for distance, and true gives km/h for
        // speed.
        assertEquals("mi", DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DISTANCE, false));
        assertEquals("km/h", DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.SPEED, true));
        assertEquals(6.21, DistanceUtils.convertKmToMiles(10), 0.01);
        assertEquals(3281, DistanceUtils.convertMeterToFeet(1000), 1);
        // One degree of arc on a sphere of radius 6371 km is 6371000 × π / 180, about 111195 m.
        assertEquals(111_195f, LocationUtils.distance(45, 6, 46, 6), 500f);
    }

    @Test
    public void unitsDefaultToTheBuildsAndAreKeptOnceChosen() {
        SettingsManager settings = SettingsManager_.getInstance_(context);
        assertTrue(settings.isDistanceUnitMetric());
        assertTrue(settings.isTemperatureUnitMetric());

        // With nothing chosen yet, both getters follow the client config at the time of the call,
        // so switching it to imperial and Fahrenheit flips them.
        setClientConfig(ClientConfig.DistanceUnit.IMPERIAL, ClientConfig.TemperatureUnit.FAHRENHEIT);
        assertFalse(settings.isDistanceUnitMetric());
        assertFalse(settings.isTemperatureUnitMetric());

        // A chosen value is stored: a fresh instance reads Celsius back, while distance, which was
        // never set, still follows the imperial config.
        settings.setTemperatureUnitMetric(true);
        SettingsManager other = SettingsManager_.getInstance_(context);
        assertTrue(other.isTemperatureUnitMetric());
        assertFalse(other.isDistanceUnitMetric());
        // F = C × 9 / 5 + 32, so −10 gives −18 + 32 = 14 and 100 gives 180 + 32 = 212.
        assertEquals(14f, TemperatureUtils.fromCelsiusToFahrenheit(-10f), 0.001f);
        assertEquals(212f, TemperatureUtils.fromCelsiusToFahrenheit(100f), 0.001f);
    }

    @Test
    public void uidAndLanguageAreKept() {
        String uid = SettingsManager_.getInstance_(context).getUid();
        // 36 characters is the length of a hyphenated UUID string, and the second call must return
        // the same value.
        assertEquals(36, uid.length());
        assertEquals(uid, SettingsManager_.getInstance_(context).getUid());

        // No language is selected until one is set.
        assertNull(SettingsManager_.getInstance_(context).getSelectedLocale());
        assertEquals(2, LanguageHelper.getAvailableLocales(context.getResources()).size());
        SettingsManager_.getInstance_(context).setSelectedLocale(Locale.FRENCH);
        // applySelectedLocale carries the stored choice into the app's resource configuration, as
        // the last assertion checks.
        LanguageHelper.applySelectedLocale(context);

        assertEquals("fr", LanguageHelper.getLanguageISO2Value());
        assertEquals("fr", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void datesAreFormattedInTheAppsLanguage() {
        DateTime morning = new DateTime(2024, 3, 12, 9, 5, DateTimeZone.UTC);
        DateTime evening = new DateTime(2024, 3, 12, 17, 30, DateTimeZone.UTC);
        DateTime midnight = new DateTime(2024, 3, 15, 0, 0, DateTimeZone.UTC);

        assertEquals("3/12/24", DateUtils.formatShortDate(morning));
        // Some locale data put a narrow no-break space before AM or PM; replacing it with a plain
        // space lets one expected string match.
        assertEquals("9:05 AM", DateUtils.formatShortTime(morning).replace('\u202f', ' '));
        assertEquals("March 12, 2024", DateUtils.formatLongDate(morning));
        assertEquals("Tuesday", DateUtils.formatDayOfTheWeek(morning));
        // A start and end on the same day give one date followed by both times.
        assertEquals("3/12/24, 9:05 AM to 5:30 PM", DateUtils.formatInterval(context, morning, evening).replace('\u202f', ' '));
        // Start and end on different days give dates only, in a From … to … form.
        assertEquals("From 3/12/24 to 3/15/24", DateUtils.formatInterval(context, morning, midnight));
        // A null end shows the start alone, and a null start gives an empty string whatever the
        // end is.
        assertEquals("3/15/24", DateUtils.formatInterval(context, midnight, null));
        assertEquals("", DateUtils.formatInterval(context, null, midnight));
        // 9:05 counts as having an hour, while midnight counts as having none.
        assertTrue(DateUtils.dateHasHour(morning));
        assertFalse(DateUtils.dateHasHour(midnight));

        // Changing the default locale changes the next calls: day-month-year with a four-digit
        // year, 24-hour time and a lower-case weekday.
        Locale.setDefault(Locale.FRANCE);
        assertEquals("12/03/2024", DateUtils.formatShortDate(morning));
        assertEquals("09:05", DateUtils.formatShortTime(morning));
        assertEquals("mardi", DateUtils.formatDayOfTheWeek(morning));
    }

    @Test
    public void elapsedTimesAreShortAndSafe() {
        // Lower-casing makes the check independent of how the phrase is capitalised.
        assertEquals("just now", DateUtils.formatTimeAgo(context, DateTime.now().minusSeconds(10)).toLowerCase(Locale.US));
        assertEquals("5 minutes ago", DateUtils.formatTimeAgo(context, DateTime.now().minusMinutes(5)));
        // The short form keeps only the largest unit, so 3 h 2 min gives 3 h.
        assertEquals("3 h", DateUtils.formatTimeAgoShort(DateTime.now().minusHours(3).minusMinutes(2)));
        assertEquals("2 d", DateUtils.formatTimeAgoShort(DateTime.now().minusDays(2)));

        // 3 723 450 ms is 1 h 2 min 3.45 s: the first helper prints hours and minutes as 01:02,
        // and the second prints seconds and hundredths as :03.45.
        assertEquals("01:02", TimeUtils.formatTimeHourMinutes(3_723_450L));
        assertEquals(":03.45", TimeUtils.formatTimeSecondesMillis(3_723_450L));
        DateTime start = new DateTime(2024, 3, 12, 22, 0, DateTimeZone.UTC);
        // An end two hours before the start gives a zero-length interval instead of the exception
        // Joda throws for a reversed interval.
        assertEquals(0, TimeUtils.getSafeInterval(start, start.minusHours(2)).toDurationMillis());
        assertEquals(3_600_000L, TimeUtils.getSafeInterval(start, start.plusHours(1)).toDurationMillis());
    }

    /**
     * Installs a client config that differs from the others only in the two unit arguments.
     */
    private static void setClientConfig(ClientConfig.DistanceUnit distance, ClientConfig.TemperatureUnit temperature) {
        ClientConfig.set(new ClientConfig(0, 3821, "http://127.0.0.1/api", ClientConfig.CustomerType.MOUNTAIN, 0,
                ClientConfig.ResortArea.EU, distance, temperature, ClientConfig.Mode.APP,
                ClientConfig.Platform.MOBILE, ClientConfig.Deployment.LIVE));
    }
}
