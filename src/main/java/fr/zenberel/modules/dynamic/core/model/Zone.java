/*
 * Holds a map zone as four edge coordinates read from the configuration and turns them into a Maps
 * bounding box.
 */
package fr.zenberel.modules.dynamic.core.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.Serializable;

/**
 * A named area of the map that the user can zoom to, bounded by its four edges.
 */
public class Zone implements Serializable {
    private int id;
    private String name;
    private double north;
    private double east;
    private double south;
    private double west;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public LatLngBounds getBoundingBox() {
        // LatLngBounds takes the south-west corner first, then the north-east one. Example: south
        // 43, west 1, north 44, east 2 spans latitudes 43 to 44 and longitudes 1 to 2.
        return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
    }
}
