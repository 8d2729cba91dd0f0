package fr.zenberel.modules.lifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zenberel.components.runwaymap.core.model.MapData;
import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.components.runwaymap.core.model.WayType;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.lifts.core.LiftsManager;
import fr.zenberel.modules.lifts.core.WayUtils;
import fr.zenberel.modules.lifts.core.model.Domain;
import fr.zenberel.modules.lifts.core.model.Filter;
import fr.zenberel.modules.lifts.core.model.Sector;
import fr.zenberel.modules.lifts.core.model.Station;
import fr.zenberel.modules.lifts.core.model.WayDetailItem;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the lifts screens rest on, over the sample domain (stubs/data/cms/moduleplr/10).
 */
@RunWith(RobolectricTestRunner.class)
public class LiftsRulesTest {

    @ClassRule
    public static final AppServer SERVER = new AppServer();

    private static final MapData MAP = new MapData(1001);

    private static Domain domain() {
        LiftsManager manager = new LiftsManager();
        manager.setSourceId(10);
        RecordingCallback<Domain> domain = new RecordingCallback<>();
        manager.retrieveDomain(CacheStrategy.ASYNC_IF_NEEDED, domain);
        return domain.await(1).data.get(0);
    }

    private static List<String> names(Sector sector) {
        List<String> names = new ArrayList<>();
        for (Way way : sector.getWays()) {
            names.add(way.getName());
        }
        return names;
    }

    @Test
    public void stationsFilterTheirSectorsWaysAndTheDomainFindsAWayItsLatestDateAndMessages() {
        Context context = RuntimeEnvironment.getApplication();
        Domain domain = domain();
        Station aiguilles = domain.getStation("Aiguilles");
        Sector vallon = aiguilles.getSectors().get(0);
        Sector sommet = aiguilles.getSectors().get(1);
        assertEquals("a legacy open state too", List.of("Col chairlift", "Edelweiss", "Chamois", "Vallon link"), names(vallon.getFilteredSector(context, Filter.OPEN, MAP)));
        assertEquals(0, sommet.getFilteredSector(context, Filter.OPEN, MAP).getWayNumber());
        assertEquals(List.of("Edelweiss"), names(vallon.getFilteredSector(context, Filter.GROOMED, MAP)));
        assertEquals(List.of("Marmots drag lift"), names(sommet.getFilteredSector(context, Filter.LIFT, MAP)));
        assertEquals(List.of("Fairies gondola", "Forest run"), names(domain.getStation("Col des Fées").getSectors().get(0).getFilteredSector(context, Filter.WAITING, MAP)));
        FavoriteManager.toggle(context, vallon.getSlopes().get(1));
        assertEquals(List.of("Chamois"), names(domain().getStation("Aiguilles").getSectors().get(0).getFilteredSector(context, Filter.FAVORITES, MAP)));

        Way lift = vallon.getLifts().get(0);
        assertEquals(lift, domain.getWay(lift.getFakeId("Aiguilles"), WayType.LIFT));
        assertEquals("another station's name", null, domain.getWay(lift.getFakeId("Col des Fées"), WayType.LIFT));
        assertEquals("the latest station's", new DateTime(2026, 12, 14, 8, 30, DateTimeZone.UTC).getMillis(), domain.getDateInfo().getMillis());
        assertEquals("Night skiing on Friday", domain.getMessage());
    }

    @Test
    public void detailsGreyAChangedScheduleAndSkipAllDayOnesAndLevelsComeInRowsOfFour() {
        Context context = RuntimeEnvironment.getApplication();
        Domain domain = domain();
        Sector vallon = domain.getStation("Aiguilles").getSectors().get(0);
        List<WayDetailItem> lift = WayUtils.getWayDetails(context, vallon.getLifts().get(0));
        assertEquals("Today's opening hours", lift.get(2).getLabel());
        assertFalse(lift.get(2).isDisabled());
        assertEquals("Opening hours", lift.get(3).getLabel());
        assertTrue("the planned hours, greyed", lift.get(3).isDisabled());
        for (WayDetailItem item : WayUtils.getWayDetails(context, vallon.getSlopes().get(0))) {
            assertFalse("open all day: no hours", item.getLabel().contains("hours"));
        }

        LinearLayout levels = new LinearLayout(context);
        WayUtils.fillLevel(levels, domain, 0, true);
        assertEquals("five levels", 2, levels.getChildCount());
        assertEquals(4, ((ViewGroup) levels.getChildAt(0)).getChildCount());
        assertEquals(List.of("1", " / 2", "50 %"), LiftsTest.texts(((ViewGroup) levels.getChildAt(0)).getChildAt(1)));
        assertEquals("an unknown open count", List.of("", "1"), LiftsTest.texts(((ViewGroup) levels.getChildAt(1)).getChildAt(0)));
    }
}
