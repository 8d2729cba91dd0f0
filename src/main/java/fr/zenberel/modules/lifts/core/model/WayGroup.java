/*
 * Base fields shared by Domain, Station and Sector: a name, a slope type and two lists of open and
 * total statistics. The slope type is stored as an enum that the setter resolves from a string
 * key.
 */
package fr.zenberel.modules.lifts.core.model;

import fr.zenberel.components.runwaymap.core.model.SlopeType;
import fr.zenberel.modules.common.utils.EnumUtils;

import java.io.Serializable;
import java.util.List;

public class WayGroup implements Serializable {
    protected String name;
    protected SlopeType slopeType;

    /**
     * Open and total slope counts per slope level.
     */
    protected List<OpenSlopeStats> slopeLevelStats;

    /**
     * Open and total way counts per way type.
     */
    protected List<OpenWayStats> stats;

    public String getName() {
        return name;
    }

    public SlopeType getSlopeType() {
        return slopeType;
    }

    /**
     * Looks the key up among every SlopeType value through EnumUtils.fromKey; what an unknown key
     * yields is decided there.
     */
    public void setSlopeType(String key) {
        this.slopeType = EnumUtils.fromKey(SlopeType.values(), key);
    }

    public List<OpenSlopeStats> getSlopeLevelStats() {
        return slopeLevelStats;
    }

    public List<OpenWayStats> getStats() {
        return stats;
    }
}
