/*
 * Tests the listing rules without any screen. The configuration and the items are read from JSON
 * through a mapper configured the way the app's HTTP converter configures its own. The tests then
 * call the configuration's category lookups, DynamicManager's sorts, Item's search and interval
 * predicates, and the calendar periods. item() is the shared builder: it writes an item's JSON and
 * lets the mapper produce the model, so every case goes through that deserialisation.
 */
package fr.zenberel.modules.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.TestConfig;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;
import fr.zenberel.modules.dynamic.core.DynamicManager;
import fr.zenberel.modules.dynamic.core.model.Configuration;
import fr.zenberel.modules.dynamic.core.model.FilterCalendarInterval;
import fr.zenberel.modules.dynamic.core.model.FilterCalendarPredefined;
import fr.zenberel.modules.dynamic.core.model.FilterCalendarPredefined.Period;
import fr.zenberel.modules.dynamic.core.model.FilterTopCategory;
import fr.zenberel.modules.dynamic.core.model.Item;
import fr.zenberel.modules.dynamic.core.model.SortType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.Interval;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules a listing rests on: its configuration as the server sends it, the category lookups, the
 * sorts, the search and the date filters.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicRulesTest {

    /**
     * Shared by all tests; the static block configures it once, before first use.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        CustomJacksonHttpMessageConverter.configureObjectMapper(MAPPER);
    }

    private static Item item(long id, String name, String description, DateTime start, DateTime end) throws Exception {
        // Open hours are written only when a start is given; start and end print as ISO date-times
        // through DateTime.toString.
        String hours = start == null ? "" : ", \"openHours\": [{\"startDate\": \"" + start + "\", \"endDate\": \"" + end + "\"}]";
        return MAPPER.readValue("{\"data\": {\"type\": \"ARTICLE\", \"id\": " + id + ", \"name\": \"" + name + "\", \"description\": \""
                + description + "\"" + hours + "}}", Item.class);
    }

    private static List<String> names(List<Item> items) {
        return items.stream().map(Item::getName).collect(Collectors.toList());
    }

    @Test
    public void theConfigurationReadsItsFiltersByTypeAndFindsCategoriesAndTilesThroughTheTree() throws Exception {
        // Each filter is read by its type field into its own subclass, and the categories form a
        // tree: Top holds Below, which lists item 7.
        Configuration configuration = MAPPER.readValue("{\"id\": 0, \"filter\": ["
                + "{\"type\": \"CALENDAR_PREDEFINED\", \"period\": [\"TODAY\", \"MONTH\"]}, {\"type\": \"CALENDAR_INTERVAL\"}, {\"type\": \"TOP_CATEGORY\"}],"
                + "\"categories\": [{\"id\": 1, \"name\": \"Top\", \"listIconColor\": \"#FF0000\", \"tileView\": {\"labelType\": \"NAME\"},"
                + " \"categories\": [{\"id\": 2, \"name\": \"Below\", \"items\": [7]}]}]}", Configuration.class);
        assertEquals(Arrays.asList(Period.TODAY, Period.MONTH), ((FilterCalendarPredefined) configuration.getFilter().get(0)).getPeriod());
        assertTrue(configuration.getFilter().get(1) instanceof FilterCalendarInterval);
        assertTrue(configuration.getFilter().get(2) instanceof FilterTopCategory);
        // A six-digit colour is read as opaque: #FF0000 becomes 0xFFFF0000.
        assertEquals(0xFFFF0000, configuration.getCategories().get(0).getListIconColor());

        assertEquals("Below", configuration.getCategoryWithId(2).getName());
        // Id 0 is the configuration's own, so the lookup returns the root itself; id 3 matches
        // nothing and gives null.
        assertSame(configuration, configuration.getCategoryWithId(0));
        assertNull(configuration.getCategoryWithId(3));
        Item item = item(7, "Hut", "", null, null);
        assertEquals(7, item.getId());
        assertEquals("Below", configuration.getCategory(item).getName());
        // Below has no tileView, so the lookup climbs to Top's.
        assertEquals("the parent category's tile", "NAME", configuration.getTileView(item).getLabelType().name());
        assertEquals(List.of("Below"), item.getCategories(configuration));
    }

    @Test
    public void datesSortFromTheLatestClosingAndTheSearchIgnoresCaseAndAccentsWithNamesFirst() throws Exception {
        DateTime now = DateTime.now();
        Item early = item(1, "Early", "", now.minusDays(2), now.plusDays(2));
        Item late = item(2, "Late", "A café", now.minusDays(2), now.plusDays(20));
        Item undated = item(3, "Café du lac", "", null, null);
        DynamicManager manager = new DynamicManager();
        // Both dated items start two days ago, so descending order puts the later end first (Late
        // at +20 days, then Early at +2) and the undated item last; ascending order reverses all
        // three.
        assertEquals(List.of("Late", "Early", "Café du lac"), names(manager.getSortedCategory(new ArrayList<>(List.of(early, undated, late)), SortType.START_EVENT_DATE_DESC)));
        assertEquals(List.of("Café du lac", "Early", "Late"), names(manager.getSortedCategory(new ArrayList<>(List.of(late, early, undated)), SortType.START_EVENT_DATE_ASC)));

        // CAFE matches Café du lac by its name and Late by the description "A café", ignoring case
        // and the accent; Early matches nothing.
        List<Item> found = new ArrayList<>(List.of(early, late, undated)).stream().filter(Item.getPredicateSearch("CAFE")::apply).collect(Collectors.toList());
        // Items matched by name sort before items matched only by description.
        found.sort(Item.getSearchOrdering("CAFE"));
        assertEquals(List.of("Café du lac", "Late"), names(found));

        Interval nextWeek = new Interval(now.plusDays(7), now.plusDays(8));
        // Days 7 to 8 from now fall after Early closes at day 2 but inside Late's opening, which
        // runs to day 20.
        assertFalse(Item.getPredicateInInterval(nextWeek).apply(early));
        assertTrue(Item.getPredicateInInterval(nextWeek).apply(late));
        assertFalse("an item without dates is never open", Item.getPredicateInInterval(nextWeek).apply(undated));
        // A null interval accepts every item, dated or not.
        assertTrue(Item.getPredicateInInterval(null).apply(undated));
    }

    @Test
    public void periodsStartAtMidnightOnTheirFirstDayAndKeepTheItemsOpenThen() throws Exception {
        // A configuration with a time zone is set before any period is computed.
        TestConfig.set("<config id=\"1\" timezone=\"Europe/Paris\"/>");
        DateTime midnight = new DateTime().withMillisOfDay(0);
        // TODAY runs from midnight to one millisecond before the next midnight.
        assertEquals(new Interval(midnight, midnight.plusDays(1).minusMillis(1)), Period.TODAY.getInterval());
        // The expected first day of the week depends on the customer type read from ClientConfig.
        assertEquals("a mountain customer's week starts on Saturday", ClientConfig.getInstance().isCustomerTypeMountain() ? DateTimeConstants.SATURDAY : DateTimeConstants.MONDAY,
                Period.WEEK_THIS.getInterval().getStart().getDayOfWeek());
        // MONTH ends one millisecond before the first midnight of the next month.
        assertEquals(midnight.withDayOfMonth(1).plusMonths(1).minusMillis(1), Period.MONTH.getInterval().getEnd());
        // ALL has no interval, yet its predicate still accepts an undated item.
        assertNull(Period.ALL.getInterval());

        DateTime now = DateTime.now();
        // Opening hours from yesterday to tomorrow overlap today; hours that ended eight days ago
        // do not.
        assertTrue(Period.TODAY.getPredicate().apply(item(1, "Open", "", now.minusDays(1), now.plusDays(1))));
        assertFalse(Period.TODAY.getPredicate().apply(item(2, "Closed", "", now.minusDays(9), now.minusDays(8))));
        assertTrue(Period.ALL.getPredicate().apply(item(3, "Undated", "", null, null)));
    }
}
