/*
 * Holds the points of one stretch; to draw them at another level, multiply by MapLevel.getScale,
 * so x 800 becomes 400 at SD.
 */
package fr.zenberel.components.runwaymap.core.model;

import android.graphics.PointF;

import java.io.Serializable;
import java.util.List;

/**
 * One stretch of a way's line on the map, its points in HD pixels.
 */
public class SlopePath implements Serializable {

    private List<PointF> points;

    public List<PointF> getPoints() {
        return points;
    }
}
