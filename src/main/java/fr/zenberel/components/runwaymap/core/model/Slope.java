/*
 * Describes a slope: its WayType and DynamicType are SLOPE, and it adds a slope type, a difficulty
 * level, grooming and snow quality. Jackson reads and writes the level through getLevelKey and
 * setLevelKey rather than the field, and getSnowquality hides a missing value behind NOT_DEFINED.
 */
package fr.zenberel.components.runwaymap.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import fr.zenberel.modules.common.model.item.DynamicType;
import fr.zenberel.modules.common.utils.EnumUtils;

/**
 * A slope, with its difficulty level, grooming and snow.
 */
public class Slope extends Way {

    private SlopeType slopeType;

    /**
     * Read and written by its key, "" (EMPTY) included, see getLevelKey.
     */
    @JsonIgnore
    private SlopeLevel level;

    private WayMaintenance maintenanceId;

    private SnowQuality snowquality;

    public Slope() {
        // This calls the DynamicType overload, not setType(SlopeType) below; Java picks between
        // them by the argument's type.
        setType(DynamicType.SLOPE);
    }

    @Override
    public WayType getWayType() {
        return WayType.SLOPE;
    }

    public SlopeType getSlopeType() {
        return slopeType;
    }

    public void setType(SlopeType slopeType) {
        this.slopeType = slopeType;
    }

    public SlopeLevel getLevel() {
        return level;
    }

    public void setLevel(SlopeLevel level) {
        this.level = level;
    }

    @JsonProperty("level")
    private String getLevelKey() {
        return level != null ? level.getKey() : null;
    }

    @JsonProperty("level")
    private void setLevelKey(String key) {
        // SlopeLevel.EMPTY is passed to EnumUtils.fromKey as the default level.
        level = EnumUtils.fromKey(SlopeLevel.values(), key, SlopeLevel.EMPTY);
    }

    public WayMaintenance getMaintenanceId() {
        return maintenanceId;
    }

    public void setMaintenanceId(WayMaintenance maintenanceId) {
        this.maintenanceId = maintenanceId;
    }

    /**
     * NOT_DEFINED when the server gives none.
     */
    public SnowQuality getSnowquality() {
        return snowquality != null ? snowquality : SnowQuality.NOT_DEFINED;
    }
}
