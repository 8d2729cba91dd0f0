/*
 * Checks the ski-area model classes from parsing to drawing, each test on its own. Lifts, slopes
 * and map shapes are read as JSON through the app's configured Jackson mapper. A favourite lift is
 * stored through Hawk and read back. Slope maps are fetched in the order asked and turn GPS
 * positions into image positions. The SD picture ships with the app, the HD one is downloaded, and
 * a source's version decides when an update is needed. A marker put on top of a TileView moves to
 * the end of its marker list. The class rule sets up one AppServer for every test of the class.
 */
package fr.zenberel.components.runwaymap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.hawk.Hawk;

import fr.zenberel.components.runwaymap.core.SlopeMapManager;
import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.LiftType;
import fr.zenberel.components.runwaymap.core.model.MapData;
import fr.zenberel.components.runwaymap.core.model.MapLevel;
import fr.zenberel.components.runwaymap.core.model.Slope;
import fr.zenberel.components.runwaymap.core.model.SlopeLevel;
import fr.zenberel.components.runwaymap.core.model.SlopeMap;
import fr.zenberel.components.runwaymap.core.model.WayRepresentation;
import fr.zenberel.components.runwaymap.core.model.WayState;
import fr.zenberel.components.runwaymap.ui.TileView;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.Source;
import fr.zenberel.modules.common.download.DownloadManager;
import fr.zenberel.modules.common.favorite.FavoriteManager;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.DynamicType;
import fr.zenberel.modules.common.modules.ModuleType;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;
import fr.zenberel.test.AppServer;
import fr.zenberel.test.RecordingCallback;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalTime;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ski-area model as the server sends it (stubs/data/cms/slopemap) and as the app keeps it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunwayModelTest {

    /**
     * A class rule runs once before the first test and after the last, so all four tests share
     * this server and whatever state it keeps between them.
     */
    @ClassRule
    public static final AppServer SERVER = new AppServer();

    @Test
    public void waysAreReadByTheirKeysAndAFavouriteLiftComesBackAsOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ObjectMapper mapper = new ObjectMapper();
        // The parsing below goes through the app's own mapper setup rather than bare Jackson
        // defaults, so these assertions cover that setup too.
        CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
        // Reading as BaseItem and casting checks that the "type" field picks the Lift subclass.
        // The single-letter state "O" must land on LEGACY_OPEN, and wait and waitingMax, sent as
        // strings "5" and "10", must join into the formatted wait "5-10".
        Lift lift = (Lift) mapper.readValue("{\"type\": \"LIFT\", \"id\": 201, \"mapId\": 1001, \"name\": \"Col chairlift\", \"state\": \"O\","
                + " \"liftType\": \"TELESIEGE\", \"startHour\": \"08:45\", \"wait\": \"5\", \"waitingMax\": \"10\"}", BaseItem.class);
        assertEquals("a legacy letter", WayState.LEGACY_OPEN, lift.getState());
        assertEquals(new LocalTime(8, 45), lift.getStartHour());
        assertEquals("5-10", lift.getFormattedWait());
        // An empty level string must map to SlopeLevel.EMPTY rather than to null or a parse
        // failure.
        Slope slope = (Slope) mapper.readValue("{\"type\": \"SLOPE\", \"id\": 103, \"state\": \"CLOSED\", \"level\": \"\"}", BaseItem.class);
        assertEquals(SlopeLevel.EMPTY, slope.getLevel());
        assertEquals(WayState.CLOSED, slope.getState());
        // A slope of the map sent without a level is drawn as one of no level.
        WayRepresentation unlevelled = mapper.readValue("{\"elementType\": \"SLOPE\", \"type\": \"ALPINE_SKIING\"}", WayRepresentation.class);
        ImageView icon = new ImageView(context);
        // The colour is read from the ImageView's background, so setWayImageView must set a
        // ColorDrawable background for a way of no level.
        WayRepresentation.setWayImageView(unlevelled, icon, false);
        assertEquals(context.getColor(R.color.lp_runway_slope_empty), ((ColorDrawable) icon.getBackground()).getColor());

        // The lift is not yet a favourite at this point, so the toggle adds it.
        FavoriteManager.toggle(context, lift);
        // Rebuilding Hawk makes the next read go through a fresh instance, so the checks below
        // test the lift as restored from storage rather than the object just toggled.
        Hawk.destroy();
        Hawk.init(context).build();
        // Taking index 0 relies on the favourites being empty before the toggle; type, lift type
        // and map id must all survive the round trip.
        Lift favourite = (Lift) FavoriteManager.getFavorites().get(0);
        assertEquals(DynamicType.LIFT, favourite.getType());
        assertEquals(LiftType.TELESIEGE, favourite.getLiftType());
        assertEquals(1001, favourite.getMapId());
        // contains must still match the original in-memory lift against the restored copy.
        assertTrue(FavoriteManager.contains(context, lift));

        // A marker of the ski map describes its way in string arguments.
        BaseItem marked = BaseItem.parse(Map.of("type", "LIFT", "state", "STOPPED_WIND", "hours", "9:00 - 16:30"));
        // The same type and state keys as in JSON, but given as a string map, must still yield a
        // Lift with the named state.
        assertEquals(WayState.STOPPED_WIND, ((Lift) marked).getState());
        // With no wait keys among the arguments the formatted wait is null, unlike the "5-10"
        // built above.
        assertNull("no wait given", ((Lift) marked).getFormattedWait());
    }

    @Test
    public void slopeMapsComeInTheOrderAskedAndPlaceGpsPositionsByTheirTriangles() {
        // The callback keeps each delivered result in data; await(1) waits for one answer, so
        // data.get(0) is the single list delivered.
        RecordingCallback<List<SlopeMap>> maps = new RecordingCallback<>();
        // The ids are asked as 1002 then 1001, so the checks below prove the result follows the
        // request order and not id order.
        new SlopeMapManager().retrieveSlopeMaps(List.of(1002L, 1001L), maps);
        maps.await(1);
        assertEquals(1002, maps.data.get(0).get(0).getId());
        SlopeMap map = maps.data.get(0).get(1);
        assertEquals(1001, map.getId());
        // A way representation can be looked up by the numeric id of its item or by a string key
        // such as "IN-103".
        assertEquals("Col chairlift", map.getWayRepresentation(201).getName());
        assertEquals("Le Mur", map.getWayRepresentation("IN-103").getName());

        // The result is a position on the picture as fractions of its size: latitude 45.91,
        // longitude 6.88 falls inside a triangle of map 1001 and comes out at (0.6, 0.8) within
        // 0.001.
        PointF inside = map.getCoordinatesOnImage(45.91, 6.88);
        assertEquals(0.6f, inside.x, 0.001f);
        assertEquals(0.8f, inside.y, 0.001f);
        // Moving east to longitude 6.95 leaves every triangle, and the method answers null instead
        // of extrapolating.
        assertNull("outside every triangle", map.getCoordinatesOnImage(45.91, 6.95));
        assertFalse("a map without a triangulation", maps.data.get(0).get(0).hasLocation());

        RecordingCallback<List<SlopeMap>> missing = new RecordingCallback<>();
        // Map 999 is not served, so the request as a whole is answered without any list, even
        // though 1001 exists.
        new SlopeMapManager().retrieveSlopeMaps(List.of(1001L, 999L), missing);
        missing.await(1);
        assertTrue("one missing map fails the lot", missing.data.isEmpty());
    }

    @Test
    public void theSdPictureIsShippedTheHdOneDownloadedAndANewVersionAsksForAnUpdate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MapData map = new MapData(1001);
        // The SD level counts as available without being downloaded; HD counts only once its file
        // is on the device.
        assertTrue(MapLevel.SD.isMapAvailable(context, map));
        assertFalse(MapLevel.SD.isMapDownloaded(context, map));
        assertFalse(MapLevel.HD.isMapAvailable(context, map));

        // A one-element array lets the anonymous listener set a flag that the lambda below reads,
        // since captured locals must be effectively final.
        boolean[] ended = new boolean[1];
        MapLevel.HD.download(context, map, new DownloadManager.DownloadListener() {
            @Override
            public void downloadProgressPercent(int percent) {
            }

            @Override
            public void downloadFailed() {
            }

            @Override
            public void downloadEnded() {
                ended[0] = true;
            }
        });
        // Only downloadEnded raises the flag, so this waits for a successful download.
        RecordingCallback.await(() -> ended[0]);
        assertTrue(MapLevel.HD.isMapAvailable(context, map));
        // A picture just downloaded matches its map's current version and needs no update.
        assertFalse(MapLevel.HD.needUpdate(context, map));

        // Source 11 points at map 1001 with version 2; source 12 of the same type carries no
        // arguments at all.
        Config config = Config.DataParser.parse(new ByteArrayInputStream(("<config id=\"3821\">"
                + "<source id=\"11\" type=\"help\"><name lang=\"en\">Ski map</name><arg name=\"mapId\">1001</arg><arg name=\"version\">2</arg></source>"
                + "<source id=\"12\" type=\"help\"/></config>").getBytes(StandardCharsets.UTF_8)));
        List<Source> sources = config.getSources(ModuleType.HELP);
        // Version 2 is newer than the one the HD picture was downloaded at, so an update is asked
        // for, while the shipped SD level never asks.
        assertTrue("the map's version rose", MapLevel.HD.needUpdate(context, MapData.parse(sources.get(0))));
        assertFalse("the shipped picture is never updated", MapLevel.SD.needUpdate(context, MapData.parse(sources.get(0))));
        // Without a mapId argument no MapData is built and parse answers null.
        assertNull("a source without a map", MapData.parse(sources.get(1)));
    }

    @Test
    public void aMarkerPutOnTopIsDrawnLastAndTappedFirst() throws Exception {
        TileView tileView = new TileView(RuntimeEnvironment.getApplication());
        List<View> views = new ArrayList<>();
        // Three 20x20 markers at the same point with the same anchor, so only their order decides
        // which is drawn over which.
        for (int i = 0; i < 3; i++) {
            View view = new View(tileView.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            tileView.addMarker(view, 0.5f, 0.5f, -0.5f, -0.5f, TileView.MarkerType.LIFT);
            views.add(view);
        }
        // The first marker added, at index 0, is moved to the end of the marker list.
        tileView.putOnTop(views.get(0));
        // The private markers list is read by reflection; its last holder, index 2 of 3, is the
        // one drawn last.
        Field markers = TileView.class.getDeclaredField("markers");
        markers.setAccessible(true);
        List<?> holders = (List<?>) markers.get(tileView);
        Field view = holders.get(2).getClass().getDeclaredField("view");
        view.setAccessible(true);
        assertSame(views.get(0), view.get(holders.get(2)));
    }
}
