/*
 * Holds one help number read from the configuration: its localized name and description, the
 * number to call, and the coordinates of the place it serves.
 */
package fr.zenberel.modules.help.core.model;

import fr.zenberel.modules.common.LocalizedString;

import java.io.Serializable;

/**
 * A help number of the configuration, with the place it serves and its distance from the user
 * (0 until a position is known).
 */
public class Phone implements Serializable {

    private final LocalizedString name;
    private final LocalizedString description;
    /**
     * The number as written in the configuration; it is not parsed.
     */
    private final String phone;
    private final double latitude;
    private final double longitude;
    /**
     * The only field that changes after construction; it reads 0 both before any position is known
     * and for a place at the user's own spot.
     */
    private float distance;

    public Phone(LocalizedString name, LocalizedString description, String phone, double latitude, double longitude) {
        this.name = name;
        this.description = description;
        this.phone = phone;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public LocalizedString getName() {
        return name;
    }

    public LocalizedString getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * In metres.
     */
    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
