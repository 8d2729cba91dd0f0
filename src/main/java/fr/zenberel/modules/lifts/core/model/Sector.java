/*
 * Holds a sector's lifts, slopes and links with its altitude range and exposure, and builds
 * filtered copies of itself. getFilteredSector copies the scalar fields and shares the statistics
 * with a new Sector, then rebuilds each non-null way list with only the ways that pass the filter,
 * while a null list stays null in the copy. commonFilter covers the filters that apply to every
 * way type, and LIFT, SLOPE, GROOMED and LINK are tested per list. The way count and the combined
 * way list both treat a missing list as empty.
 */
package fr.zenberel.modules.lifts.core.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.Link;
import fr.zenberel.components.runwaymap.core.model.MapData;
import fr.zenberel.components.runwaymap.core.model.Slope;
import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.components.runwaymap.core.model.WayState;
import fr.zenberel.modules.common.favorite.FavoriteManager;

import java.util.ArrayList;
import java.util.List;

public class Sector extends WayGroup {

    private int sectorId;
    private int stationId;
    private int low;
    private int high;
    private String exposition;

    /**
     * Read from the JSON key "skilifts".
     */
    @JsonProperty("skilifts")
    private List<Lift> lifts;
    private List<Slope> slopes;
    private List<Link> links;

    @Override
    public String getName() {
        return name;
    }

    public int getStationId() {
        return stationId;
    }

    public int getSectorId() {
        return sectorId;
    }

    public int getLow() {
        return low;
    }

    public int getHigh() {
        return high;
    }

    public String getExposition() {
        return exposition;
    }

    public List<Lift> getLifts() {
        return lifts;
    }

    public List<Slope> getSlopes() {
        return slopes;
    }

    public List<Link> getLinks() {
        return links;
    }

    /**
     * Counts without building a list; 3 lifts, null slopes and 2 links give 5.
     */
    public int getWayNumber() {
        return (lifts == null ? 0 : lifts.size()) + (slopes == null ? 0 : slopes.size()) + (links == null ? 0 : links.size());
    }

    /**
     * Returns a new list, lifts first, then slopes, then links; adding to or removing from it
     * leaves the sector's own lists unchanged.
     */
    public ArrayList<Way> getWays() {
        ArrayList<Way> components = new ArrayList<>();
        if (lifts != null) {
            components.addAll(lifts);
        }
        if (slopes != null) {
            components.addAll(slopes);
        }
        if (links != null) {
            components.addAll(links);
        }
        return components;
    }

    /**
     * @return a copy of this sector with only the ways matching the filter,
     * or this sector itself when the filter or the map data is missing
     */
    public Sector getFilteredSector(Context context, Filter filter, MapData mapData) {
        // Without a filter or map data nothing is filtered and the caller gets this very instance,
        // not a copy.
        if (filter == null || mapData == null) {
            return this;
        }
        // The statistics lists are shared by reference with this sector, while each way list below
        // is new.
        Sector sector = new Sector();
        sector.name = name;
        sector.slopeType = slopeType;
        sector.slopeLevelStats = slopeLevelStats;
        sector.stats = stats;
        sector.stationId = stationId;
        sector.sectorId = sectorId;
        sector.low = low;
        sector.high = high;
        sector.exposition = exposition;
        if (lifts != null) {
            sector.lifts = new ArrayList<>();
            for (Lift lift : lifts) {
                // LIFT keeps every lift; with LIFT the copy's slope and link lists end up empty
                // but non-null when the original has them.
                if (commonFilter(context, lift, filter, mapData) || filter == Filter.LIFT) {
                    sector.lifts.add(lift);
                }
            }
        }
        if (slopes != null) {
            sector.slopes = new ArrayList<>();
            for (Slope slope : slopes) {
                // && binds tighter than ||, so GROOMED keeps only slopes whose maintenance entry
                // is present and reports groomed.
                if (commonFilter(context, slope, filter, mapData) || filter == Filter.SLOPE
                        || filter == Filter.GROOMED && slope.getMaintenanceId() != null && slope.getMaintenanceId().isGroomed()) {
                    sector.slopes.add(slope);
                }
            }
        }
        if (links != null) {
            sector.links = new ArrayList<>();
            for (Link link : links) {
                if (commonFilter(context, link, filter, mapData) || filter == Filter.LINK) {
                    sector.links.add(link);
                }
            }
        }
        return sector;
    }

    /**
     * True for ALL on any way, for WAITING when the state is a forecast, for OPEN when the state
     * is open, and for FAVORITES when FavoriteManager holds the way, which is why a Context is
     * needed; every other filter gives false here.
     */
    private static boolean commonFilter(Context context, Way way, Filter filter, MapData mapData) {
        return filter == Filter.ALL
                || filter == Filter.WAITING && WayState.isForecast(way.getState())
                || filter == Filter.OPEN && WayState.isOpen(way.getState())
                || filter == Filter.FAVORITES && FavoriteManager.contains(context, way);
    }
}
