/*
 * Reads JSON into the weather model classes with the object mapper set up as the app's HTTP
 * converter sets it, then checks what the model derives: whether a day holds weather, which day is
 * today, the next hours and unknown codes. One test changes the default Joda timezone and installs
 * a configuration in the resort's timezone. forget() puts back the device's zone and clears the
 * Config singleton after every test, so no test inherits another's state.
 */
package fr.zenberel.modules.mountainweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.TestConfig;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;
import fr.zenberel.modules.mountainweather.core.model.AvalancheRisk;
import fr.zenberel.modules.mountainweather.core.model.MountainWeather;
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherArea;
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherDay;
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherDayPart;
import fr.zenberel.modules.mountainweather.core.model.RoadEquipment;
import fr.zenberel.modules.mountainweather.core.model.RoadSurface;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The weather model as the server's JSON fills it: which days hold weather, which day is today,
 * and codes the app does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class MountainWeatherModelTest {

    private static <T> T read(String json, Class<T> type) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // The app's converter configuration is applied so the test reads JSON exactly as the app's
        // network layer does.
        CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
        return mapper.readValue(json, type);
    }

    private static String hours(int first) {
        // Builds 24 hourly entries, hours 0 to 23, with temperature first + hour, so a temperature
        // tells which day and hour an entry came from: in hours(100), hour 3 reads 103.
        StringBuilder hours = new StringBuilder("[");
        for (int hour = 0; hour < 24; hour++) {
            hours.append(hour > 0 ? "," : "").append("{\"hour\": ").append(hour).append(", \"temperature\": ").append(first + hour).append("}");
        }
        return hours.append("]").toString();
    }

    /**
     * Captured at construction, before any test changes the default zone.
     */
    private final DateTimeZone deviceZone = DateTimeZone.getDefault();

    @After
    public void forget() {
        DateTimeZone.setDefault(deviceZone);
        // Config keeps its instance in a static field, so it is cleared by reflection, or the
        // resort configuration set by one test would be seen by the next.
        ReflectionHelpers.setStaticField(Config.class, "instance", null);
    }

    @Test
    public void aDayHoldsWeatherWhenAnHourOrEitherHalfDoes() throws Exception {
        assertTrue("an empty morning leaves the afternoon's weather",
                read("{\"am\": {}, \"pm\": {\"skyStatus\": \"SUNNY\"}}", MountainWeatherDay.class).getContainsWeatherData());
        assertTrue(read("{\"am\": {}, \"hPerH\": [{\"hour\": 8, \"temperature\": 0}]}", MountainWeatherDay.class).getContainsWeatherData());
        // A half that holds only an hour and an empty half give a day without weather: an hour
        // field alone is not weather.
        assertFalse(read("{\"am\": {\"hour\": 8}, \"pm\": {}}", MountainWeatherDay.class).getContainsWeatherData());
    }

    /**
     * The resort's timezone is a day ahead of the device's at any hour, so a rule that took the
     * device's date or hour would pick other entries.
     */
    @Test
    public void todayTheLaterDaysAndTheNextHoursAreThoseOfTheResortsTimezone() throws Exception {
        DateTimeZone resort = DateTimeZone.forID("Pacific/Kiritimati");
        DateTimeZone.setDefault(DateTimeZone.forID("Etc/GMT+12"));
        TestConfig.set("<config id=\"1\" timezone=\"Pacific/Kiritimati\"/>");
        // Today is taken in the resort's zone, the zone the installed configuration names.
        LocalDate today = LocalDate.now(resort);
        // Yesterday's temperatures are -100 + hour, today's 0 + hour and tomorrow's 100 + hour, so
        // every value read back shows which entry it came from.
        MountainWeatherArea area = read("{\"weatherInfos\": ["
                + "{\"date\": \"" + today.minusDays(1) + "\", \"hPerH\": " + hours(-100) + "},"
                + "{\"date\": \"" + today + "\", \"hPerH\": " + hours(0) + "},"
                + "{\"date\": \"" + today.plusDays(1) + "\", \"hPerH\": " + hours(100) + "}]}", MountainWeatherArea.class);

        assertEquals(today, area.getToday().getDate());
        // Yesterday is left out of the later days, which hold only tomorrow.
        assertEquals(1, area.getFutureDays().size());
        assertEquals(today.plusDays(1), area.getFutureDays().get(0).getDate());
        int hour = DateTime.now(resort).getHourOfDay();
        // Today's temperature at each hour equals that hour, so the current part must read the
        // resort's current hour.
        assertEquals(Float.valueOf(hour), area.getCurrentDayPart().getTemperature());
        List<Float> expected = new ArrayList<>();
        // The six hours after the current one run past midnight into tomorrow's entries: at hour
        // 21 they read 22, 23, 100, 101, 102, 103.
        for (int next = hour + 1; expected.size() < 6; next++) {
            expected.add((float) (next < 24 ? next : 100 + next - 24));
        }
        List<Float> next = new ArrayList<>();
        for (MountainWeatherDayPart part : area.getNext6Hour()) {
            next.add(part.getTemperature());
        }
        assertEquals(expected, next);
    }

    @Test
    public void unknownCodesReadAsUndefined() throws Exception {
        // Codes 42, 9 and 7 are outside the values these enums map, and each is expected to read
        // as UNDEF instead of failing the parse.
        MountainWeather weather = read("{\"pavementState\": \"42\", \"roadState\": \"9\", \"weatherZones\": [{\"avalancheRisk\": 7}]}",
                MountainWeather.class);
        assertEquals(RoadSurface.UNDEF, weather.getRoadSurface());
        assertEquals(RoadEquipment.UNDEF, weather.getRoadEquipment());
        assertEquals(AvalancheRisk.UNDEF, weather.getAreas().get(0).getAvalancheRisk());
    }
}
