/*
 * A plain entity: its annotated fields map to columns, and its getters and setters are its only
 * logic. The won and reported flags and the order are stored under explicit column names.
 * badgeChallengeList is filled from the BadgeChallenge rows that point at this badge and is not
 * stored in this table. Jackson skips that collection when serialising.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A badge of the Ski+ challenges, stored by ORMLite. Its criteria say where it is won: "pos" with
 * a box "lat1 lon1 lat2 lon2", "spd" with a speed in km/h. dateObtained is in epoch seconds.
 */
@DatabaseTable
public class Badge implements Serializable {

    /**
     * Not generated: the caller assigns it, and a duplicate id refers to the same row.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private String image;
    @DatabaseField
    private String background;
    @DatabaseField
    private String backgroundColor;
    @DatabaseField
    private int points;
    /**
     * Defaults to false for a badge built in code; ORMLite replaces it with the stored value when
     * reading.
     */
    @DatabaseField(columnName = "OBTAINED")
    private boolean obtained = false;
    /**
     * Kept apart from obtained, so a badge can be won and still unsent.
     */
    @DatabaseField(columnName = "SENT")
    private boolean sent = false;
    /**
     * criteriaValue is a string for every type, so numeric criteria must be parsed by the reader.
     */
    @DatabaseField
    private String criteriaType;
    @DatabaseField
    private String criteriaValue;
    /**
     * Stays 0 until set; being in seconds, it must be multiplied by 1000 before comparing with
     * System.currentTimeMillis.
     */
    @DatabaseField
    private long dateObtained;
    /**
     * ORDER is an SQL keyword, so queries that name this column may need to quote it.
     */
    @DatabaseField(columnName = "ORDER")
    private int order;
    /**
     * Lazy ORMLite collection of the BadgeChallenge rows whose BADGE_ID is this badge; it stays
     * null on a badge built in code and is filled only when ORMLite reads the row.
     */
    @ForeignCollectionField
    private ForeignCollection<BadgeChallenge> badgeChallengeList;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public boolean isObtained() {
        return obtained;
    }

    public void setObtained(boolean obtained) {
        this.obtained = obtained;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public String getCriteriaType() {
        return criteriaType;
    }

    public void setCriteriaType(String criteriaType) {
        this.criteriaType = criteriaType;
    }

    public String getCriteriaValue() {
        return criteriaValue;
    }

    public void setCriteriaValue(String criteriaValue) {
        this.criteriaValue = criteriaValue;
    }

    public long getDateObtained() {
        return dateObtained;
    }

    public void setDateObtained(long dateObtained) {
        this.dateObtained = dateObtained;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Kept out of JSON so that serialising a badge does not walk its links, whose badge field
     * points back to badges.
     */
    @JsonIgnore
    public ForeignCollection<BadgeChallenge> getBadgeChallengeList() {
        return badgeChallengeList;
    }
}
