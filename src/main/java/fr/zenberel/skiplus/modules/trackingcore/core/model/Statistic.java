/*
 * Persists, through OrmLite, one per-day summary of a user's skiing at a station: the day, month
 * and year, maximum altitude, distance, maximum speed, run and lift counts, elevation, points,
 * duration and a sent flag. Foreign columns link each summary to a Station and a User. A foreign
 * collection gathers the TrackingFile rows whose statistic column points back at this row. The
 * altitude and speed getters replace out-of-range stored values when they are read, while toString
 * prints the raw fields.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import fr.zenberel.skiplus.modules.trackingcore.core.services.TrackingService;

import java.io.Serializable;

@DatabaseTable
public class Statistic implements Serializable {

    /**
     * The database assigns the key on insert. The field is an int, but getId widens it to long
     * while setId still takes an int.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Without foreignAutoRefresh, a loaded Statistic holds a Station with only its id filled in.
     * Its other fields stay unset until the Station is refreshed through its own DAO.
     */
    @DatabaseField(foreign = true)
    private Station station;

    /**
     * Auto-refresh loads the whole User row whenever a Statistic is read, at the cost of an extra
     * query per row.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private User user;

    /**
     * OrmLite fills this from TrackingFile rows that reference this id. On an object built with
     * new it stays null until it is set or loaded by the DAO.
     */
    @ForeignCollectionField
    private ForeignCollection<TrackingFile> trackings;

    /**
     * Year, month and day default to 0, so an unset date prints as 0/0/0 in toString.
     */
    @DatabaseField
    private int year = 0;

    @DatabaseField
    private int month = 0;

    @DatabaseField
    private int day = 0;

    @DatabaseField
    private double maxAltitude = 0;

    @DatabaseField
    private float distance = 0;

    @DatabaseField
    private float maxSpeed = 0;

    @DatabaseField
    private int nbDown = 0;

    @DatabaseField
    private int nbLift = 0;

    @DatabaseField
    private double denivele = 0;

    /**
     * The default is true here, whereas TrackingFile starts its own sent flag at false.
     */
    @DatabaseField
    private boolean sent = true;

    @DatabaseField
    private int pointsBadges = 0;

    @DatabaseField
    private int pointsDenivele = 0;

    @DatabaseField
    private int duration = 0;



    public double getMaxAltitude() {
        // Stored values above the tracking's MAX_ALTITUDE (4809) are not returned; the getter
        // reports 2400 instead, while toString still prints the stored value.
        if (maxAltitude > TrackingService.MAX_ALTITUDE) {
            // The comparison is strict, so a stored value equal to MAX_ALTITUDE is returned
            // unchanged. Any value even slightly above it yields 2400.
            return 2400;
        }
        return maxAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getMaxSpeed() {
        // A stored speed above the tracking's MAX_SPEED (41.666668) is reported as 16.666668; the
        // raw value stays in the field and in toString.
        if (maxSpeed > TrackingService.MAX_SPEED) {
            // The same strict check applies: a speed equal to MAX_SPEED passes through, and only
            // larger values are swapped.
            return 16.666668F;
        }
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getNbDown() {
        return nbDown;
    }

    public void setNbDown(int nbDown) {
        this.nbDown = nbDown;
    }

    public int getNbLift() {
        return nbLift;
    }

    public void setNbLift(int nbLift) {
        this.nbLift = nbLift;
    }

    public double getDenivele() {
        return denivele;
    }

    public void setDenivele(double denivele) {
        this.denivele = denivele;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ForeignCollection<TrackingFile> getTrackings() {
        return trackings;
    }

    public void setTrackings(ForeignCollection<TrackingFile> trackings) {
        this.trackings = trackings;
    }


    public int getPointsBadges() {
        return pointsBadges;
    }

    public void setPointsBadges(int pointsBadges) {
        this.pointsBadges = pointsBadges;
    }

    public int getPointsDenivele() {
        return pointsDenivele;
    }

    public void setPointsDenivele(int pointsDenivele) {
        this.pointsDenivele = pointsDenivele;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        // The output omits nbLift, duration, sent, station and user. It reads the fields directly,
        // so clamped getters do not affect what is printed.
        String res = "Statistic:";
        res += "\n- date:" + this.day + "/" + this.month + "/" + this.year;
        res += "\n- max alt:" + this.maxAltitude;
        res += "\n- max speed:" + this.maxSpeed;
        res += "\n- distance:" + this.distance;
        res += "\n- nb down:" + this.nbDown;
        res += "\n- denivele:" + this.denivele;
        res += "\n- points denivele:" + this.pointsDenivele;
        res += "\n- points badges:" + this.pointsBadges;
        res += "\n";
        return res;
    }
}
