/*
 * Holds one recorded fix as a plain mutable bean. The no-argument constructor and setters let
 * Jackson build instances from JSON, and the full constructor builds them directly.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import java.io.Serializable;

/**
 * A point of a track, as Jackson writes it into the tracking file: time in epoch seconds, speed in
 * m/s.
 */
public class TrackingPosition implements Serializable {
    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * Kept as a float, narrower than the doubles used for the coordinates.
     */
    private float speed;
    /**
     * Epoch seconds, not milliseconds: a value from System.currentTimeMillis must be divided by
     * 1000 before it goes here.
     */
    private long time;

    public TrackingPosition() {
    }

    public TrackingPosition(double latitude, double longitude, double altitude, float speed, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.speed = speed;
        this.time = time;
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

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
