/*
 * Aggregates a list of stations and answers queries across them: a combined broadcast message, the
 * latest info date, a station found by name, and a lift, slope or link found by its derived id and
 * type. Every query walks the stations, and for way lookup their sectors, in list order and
 * returns the first match, so a duplicate further down is never returned. With a null station list
 * each query returns its empty result: an empty string or null. The sort order starts as NORMAL
 * and its setter never puts null back.
 */
package fr.zenberel.modules.lifts.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.components.runwaymap.core.model.Lift;
import fr.zenberel.components.runwaymap.core.model.Link;
import fr.zenberel.components.runwaymap.core.model.Slope;
import fr.zenberel.components.runwaymap.core.model.Way;
import fr.zenberel.components.runwaymap.core.model.WayType;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.List;

import org.joda.time.DateTime;

public class Domain extends WayGroup {

    private boolean showOpenPercentage;
    private List<Station> stations;
    /**
     * Read from the JSON key "sort"; it starts as NORMAL, so it is non-null before any value is
     * set.
     */
    @JsonProperty("sort")
    private SortOrder sortOrder = SortOrder.NORMAL;

    public boolean isShowOpenPercentage() {
        return showOpenPercentage;
    }

    public List<Station> getStations() {
        return stations;
    }

    /**
     * Joins, in station order, the text of each station whose message can be shown now, with
     * single spaces between them; showable texts "A" and "B" give "A B", and no showable message
     * gives an empty string.
     */
    public String getMessage() {
        StringBuilder message = new StringBuilder();
        if (stations != null) {
            for (Station station : stations) {
                // Info and its message may each be null, so both are checked before
                // canShowMessageDiffusion, which also requires the active flag, the current time
                // window and non-empty text.
                if (station.getInfo() != null && station.getInfo().getMessageDiffusion() != null && station.getInfo().getMessageDiffusion().canShowMessageDiffusion()) {
                    // The space goes before every text but the first, so the result has no leading
                    // or trailing space.
                    if (message.length() > 0) message.append(" ");
                    message.append(station.getInfo().getMessageDiffusion().getText());
                }
            }
        }
        return message.toString();
    }

    /**
     * Keeps the latest non-null station date, or null if no station has one; stations dated 10:00,
     * none and 12:00 yield 12:00.
     */
    public DateTime getDateInfo() {
        DateTime dateInfo = null;
        if (stations != null) {
            for (Station station : stations) {
                if (station.getDateInfo() != null) {
                    if (dateInfo == null) {
                        dateInfo = station.getDateInfo();
                    } else if (dateInfo.isBefore(station.getDateInfo())) {
                        dateInfo = station.getDateInfo();
                    }
                }
            }
        }
        return dateInfo;
    }

    /**
     * Linear search by name; the first station whose name matches is returned, otherwise null.
     */
    public Station getStation(String name) {
        if (stations != null) {
            for (Station station : stations) {
                if (StringUtils.equals(station.getName(), name)) {
                    return station;
                }
            }
        }
        return null;
    }

    /**
     * Walks stations, then their sectors, searching only the list that matches wayType; a null id,
     * type or station list returns null at once.
     */
    public Way getWay(String fakeId, WayType wayType) {
        if (stations != null && wayType != null && fakeId != null) {
            for (Station station : stations) {
                if (station.getSectors() != null) {
                    for (Sector sector : station.getSectors()) {
                        switch (wayType) {
                            case LIFT:
                                if (sector.getLifts() != null) {
                                    for (Lift lift : sector.getLifts()) {
                                        // The id is computed by each way from the enclosing
                                        // station's name, so the same way gives a different id
                                        // depending on the station it is looked up under.
                                        if (StringUtils.equals(lift.getFakeId(station.getName()), fakeId)) {
                                            return lift;
                                        }
                                    }
                                }
                                // This break leaves only the switch; the loop goes on with the
                                // next sector.
                                break;
                            case SLOPE:
                                if (sector.getSlopes() != null) {
                                    for (Slope slope : sector.getSlopes()) {
                                        if (StringUtils.equals(slope.getFakeId(station.getName()), fakeId)) {
                                            return slope;
                                        }
                                    }
                                }
                                break;
                            case LINK:
                                if (sector.getLinks() != null) {
                                    for (Link link : sector.getLinks()) {
                                        if (StringUtils.equals(link.getFakeId(station.getName()), fakeId)) {
                                            return link;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A null argument is ignored and the current order is kept.
     */
    public void setSortOrder(SortOrder sortOrder) {
        if (sortOrder != null) {
            this.sortOrder = sortOrder;
        }
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }
}
