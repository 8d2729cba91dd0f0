/*
 * Open and total slope counts for one slope level, whose string key the setter turns into a
 * SlopeLevel.
 */
package fr.zenberel.modules.lifts.core.model;

import fr.zenberel.components.runwaymap.core.model.SlopeLevel;
import fr.zenberel.modules.common.utils.EnumUtils;

import java.io.Serializable;

public class OpenSlopeStats implements Serializable {
    private int open;
    private int total;
    private SlopeLevel level;

    public int getTotal() {
        return total;
    }

    public int getOpen() {
        return open;
    }

    public SlopeLevel getLevel() {
        return level;
    }

    /**
     * Resolved through EnumUtils.fromKey against every SlopeLevel value.
     */
    public void setLevel(String level) {
        this.level = EnumUtils.fromKey(SlopeLevel.values(), level);
    }
}
