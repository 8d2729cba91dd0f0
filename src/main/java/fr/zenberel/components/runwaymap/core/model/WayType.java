/*
 * Lists the three kinds of way; toString returns the constant name.
 */
package fr.zenberel.components.runwaymap.core.model;

public enum WayType {

    SLOPE,
    LIFT,
    LINK;

    @Override
    public String toString() {
        return name();
    }

}
