/*
 * Maps one vertex of a station's boundary to an ORMLite row holding its station's key and a
 * latitude/longitude pair. Station reads these rows back, ordered by id, as the polygon of its
 * shape.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A point of a station's shape, stored by ORMLite.
 */
@DatabaseTable
public class Location implements Serializable {

    /**
     * Generated by the database on insert, so the rows' id order is the order Station's shape
     * follows.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(foreign = true)
    private Station station;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public Location() {
    }

    public Location(Station station, double latitude, double longitude) {
        this.station = station;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
