/*
 * Holds what every slope, lift and link shares: map id, state, hours, message, altitudes,
 * elevation, length, and the start and end hours with their updated values. Subclasses only name
 * their WayType. The state goes through Jackson as a key string, via getStateKey and setStateKey,
 * and the WayRepresentation is left out of both JSON and Java serialization.
 */
package fr.zenberel.components.runwaymap.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.utils.EnumUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

/**
 * A slope, lift or link of a ski area. Its id is the uuid of its WayRepresentation on the slope
 * map mapId; altitudes, elevation and length are in metres.
 */
public abstract class Way extends BaseItem {

    /**
     * The id of the SlopeMap this way is drawn on; there, the way's own id finds its
     * WayRepresentation by uuid.
     */
    private long mapId;

    private int lumiplayId;

    /**
     * Read and written by its web-service key ("OPEN", legacy "O", ...), see getStateKey.
     */
    @JsonIgnore
    private WayState state;

    private String hours;

    private String message;

    /**
     * Not kept when the way is saved: its paths are made of PointF, which is not Serializable.
     */
    @JsonIgnore
    private transient WayRepresentation wayRepresentation;

    private LocalTime startHour;

    private LocalTime endHour;

    private LocalTime updatedStartHour;

    private LocalTime updatedEndHour;

    private int startAltitude;

    private int endAltitude;

    private int elevation;

    private int length;

    private DateTime updatedDate;

    /**
     * Each subclass returns a fixed value, which getFakeId puts into its id.
     */
    public abstract WayType getWayType();

    /**
     * An id that tells this way apart from the others of the domain, e.g. "Station 1/LIFT/12".
     */
    public String getFakeId(String stationName) {
        // A slope and a lift that share id 12 still get different ids, since the WayType is part
        // of the result.
        return stationName + "/" + getWayType() + "/" + getId();
    }

    public long getMapId() {
        return mapId;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }

    public int getLumiplayId() {
        return lumiplayId;
    }

    public void setLumiplayId(int lumiplayId) {
        this.lumiplayId = lumiplayId;
    }

    public WayState getState() {
        return state;
    }

    public void setState(WayState state) {
        this.state = state;
    }

    @JsonProperty("state")
    private String getStateKey() {
        // A null state is written as null rather than as a key.
        return state != null ? state.getKey() : null;
    }

    @JsonProperty("state")
    private void setStateKey(String key) {
        // Unlike the level in Slope, no default value is passed to EnumUtils.fromKey here.
        state = EnumUtils.fromKey(WayState.values(), key);
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public WayRepresentation getWayRepresentation() {
        return wayRepresentation;
    }

    public void setWayRepresentation(WayRepresentation wayRepresentation) {
        this.wayRepresentation = wayRepresentation;
    }

    public LocalTime getStartHour() {
        return startHour;
    }

    public LocalTime getEndHour() {
        return endHour;
    }

    public LocalTime getUpdatedStartHour() {
        return updatedStartHour;
    }

    public LocalTime getUpdatedEndHour() {
        return updatedEndHour;
    }

    public int getStartAltitude() {
        return startAltitude;
    }

    public int getEndAltitude() {
        return endAltitude;
    }

    public int getElevation() {
        return elevation;
    }

    public int getLength() {
        return length;
    }

    public DateTime getUpdatedDate() {
        return updatedDate;
    }
}
