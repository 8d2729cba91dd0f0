/*
 * Wraps one TriangulationPoint, the type the slope map's triangulation uses to tie GPS positions
 * to the picture.
 */
package fr.zenberel.components.runwaymap.core.model;

import fr.zenberel.components.runwaymap.model.TriangulationPoint;

import java.io.Serializable;

/**
 * A point of a way with its GPS position.
 */
public class SlopePathPoint implements Serializable {

    private TriangulationPoint location;

    public TriangulationPoint getLocation() {
        return location;
    }
}
