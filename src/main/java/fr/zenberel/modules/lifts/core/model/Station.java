/*
 * Groups a station's sectors, read from the JSON key "states", with its info date, broadcast info
 * and slope map id. getComponents flattens the ways of every sector into one new list, and
 * getSector does the reverse lookup from a way to the sector holding it. Both treat a null sector
 * list or a null way list as empty.
 */
package fr.zenberel.modules.lifts.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.Link;
import fr.zenberel.components.runwaymap.core.model.Slope;
import fr.zenberel.components.runwaymap.core.model.Way;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Station extends WayGroup {

    @JsonProperty("dateinfo")
    private DateTime dateInfo;
    @JsonProperty("states")
    private List<Sector> sectors;
    private Info info;
    private long slopeMapId;

    public DateTime getDateInfo() {
        return dateInfo;
    }

    public List<Sector> getSectors() {
        return sectors;
    }

    /**
     * Order is sector by sector, and within a sector lifts, then slopes, then links; a missing
     * sector list gives an empty list, never null.
     */
    public List<Way> getComponents() {
        List<Way> ways = new ArrayList<>();
        if (sectors == null) {
            return ways;
        }
        for (Sector sector : sectors) {
            if (sector.getLifts() != null) {
                for (Lift lift : sector.getLifts()) {
                    ways.add(lift);
                }
            }
            if (sector.getSlopes() != null) {
                for (Slope slope : sector.getSlopes()) {
                    ways.add(slope);
                }
            }
            if (sector.getLinks() != null) {
                for (Link link : sector.getLinks()) {
                    ways.add(link);
                }
            }
        }
        return ways;
    }

    public long getSlopeMapId() {
        return slopeMapId;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * Matches by reference, not equals, so only the very object held in a sector is found and an
     * equal copy yields null; a null way or sector list also yields null.
     */
    public Sector getSector(Way way) {
        if (sectors != null && way != null) {
            for (Sector sector : sectors) {
                // The way's own type picks the one list searched in each sector, so a way sitting
                // in another type's list is not found.
                switch (way.getWayType()) {
                    case SLOPE:
                        if (sector.getSlopes() != null) {
                            for (Slope slope : sector.getSlopes()) {
                                if (slope == way) {
                                    return sector;
                                }
                            }
                        }
                        break;
                    case LIFT:
                        if (sector.getLifts() != null) {
                            for (Lift lift : sector.getLifts()) {
                                if (lift == way) {
                                    return sector;
                                }
                            }
                        }
                        break;
                    case LINK:
                        if (sector.getLinks() != null) {
                            for (Link link : sector.getLinks()) {
                                if (link == way) {
                                    return sector;
                                }
                            }
                        }
                        break;
                }
            }
        }
        return null;
    }
}
