/*
 * Stores a resort as an ORMLite row keyed by an id the caller sets. The row holds flags, photoRFID
 * and videoRFID values, a centre point, an image and the Location rows of its shape. ORMLite fills
 * the shape when the station is read. isLocationInShape runs an even-odd ray test over those
 * points in id order, and toString gives the name for display.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A resort of the Ski+ service, stored by ORMLite. Its shape is the polygon of its Location rows,
 * in their order.
 */
@DatabaseTable
public class Station implements Serializable {

    /**
     * Not generated: the caller sets it, through the constructor or setId, before the row is
     * stored.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private boolean fictive = false;
    @DatabaseField
    private boolean favorite = false;
    @DatabaseField
    private int photoRFID = 0;
    @DatabaseField
    private int videoRFID = 0;
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;
    @DatabaseField
    private String image;
    /**
     * Loaded together with the station and ordered by Location id; the polygon joins the points in
     * that order and closes from the last back to the first.
     */
    @ForeignCollectionField(eager = true, orderColumnName = "id")
    private ForeignCollection<Location> shape;

    public Station() {
    }

    public Station(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFictive() {
        return fictive;
    }

    public void setFictive(boolean fictive) {
        this.fictive = fictive;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getPhotoRFID() {
        return photoRFID;
    }

    public void setPhotoRFID(int photoRFID) {
        this.photoRFID = photoRFID;
    }

    public int getVideoRFID() {
        return videoRFID;
    }

    public void setVideoRFID(int videoRFID) {
        this.videoRFID = videoRFID;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Whether the point lies inside the polygon of the station's Location rows (even-odd rule); a
     * station with fewer than 3 points holds nothing.
     */
    public boolean isLocationInShape(double latitude, double longitude) {
        if (shape == null || shape.size() < 3) {
            return false;
        }
        Location[] points = shape.toArray(new Location[0]);
        boolean inside = false;
        // j trails i by one and starts at the last point, so the first pass tests the closing edge
        // from the last vertex back to the first.
        for (int i = 0, j = points.length - 1; i < points.length; j = i++) {
            double yi = points[i].getLatitude(), xi = points[i].getLongitude();
            double yj = points[j].getLatitude(), xj = points[j].getLongitude();
            // An edge counts when the point's latitude lies strictly between its ends' latitudes,
            // which also keeps yj - yi from being zero. The point lies west of the crossing when
            // its longitude is below the edge's longitude at that latitude. Example: for a square
            // from 0 to 10 in both coordinates and the point (5, 5), only the edge at longitude 10
            // passes, so inside ends true.
            if ((yi > latitude) != (yj > latitude)
                    && longitude < (xj - xi) * (latitude - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * The name, as the stations' spinners show it.
     */
    @Override
    public String toString() {
        return name;
    }
}
