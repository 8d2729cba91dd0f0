/*
 * Holds open and total counts for a single way type, which lets a caller show how many lifts or
 * slopes are running.
 */
package fr.zenberel.modules.lifts.core.model;

import fr.zenberel.components.runwaymap.core.model.WayType;

import java.io.Serializable;

public class OpenWayStats implements Serializable {
    private int open;
    private int total;
    private WayType type;

    public int getTotal() {
        return total;
    }

    public int getOpen() {
        return open;
    }

    public WayType getType() {
        return type;

    }
}
