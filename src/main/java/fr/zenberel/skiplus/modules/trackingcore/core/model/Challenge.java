/*
 * A plain ORMLite entity: its fields map to columns and its methods only get and set them. Links
 * to other challenges and to badges live in join tables, so this row carries no collections. The
 * counts and percentages are stored values, written by whatever computes them. The station is kept
 * as a foreign id only.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A challenge of the Ski+ service, stored by ORMLite: a root or the child of another
 * (ChallengeChallenge), whose leaves hold badges (BadgeChallenge). The counts and the percentage
 * are computed by TrackingDBHelper.computePercentage.
 */
@DatabaseTable
public class Challenge implements Serializable {

    /**
     * Assigned by the caller, not generated, and stored in the ID column.
     */
    @DatabaseField(id = true, columnName = "ID")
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
    private String imageRect;
    @DatabaseField
    private String backgroundRect;
    @DatabaseField
    private String backgroundColor;
    @DatabaseField
    private String giftUrl;
    /**
     * Stored in ROOT; parent links are kept in ChallengeChallenge rows, not in this row.
     */
    @DatabaseField(columnName = "ROOT")
    private boolean root;
    /**
     * NBBADGE holds the challenge's badge total and nbBadgeWon the badges won; both stay 0 until
     * they are set.
     */
    @DatabaseField(columnName = "NBBADGE")
    private int nbBadge;
    @DatabaseField
    private int nbBadgeWon;
    /**
     * Starts at 0.
     */
    @DatabaseField
    private float percentage;
    /**
     * Defaults to 100 for a challenge built in code; ORMLite replaces it with the stored value
     * when reading.
     */
    @DatabaseField
    private float percentageToWin = 100;
    /**
     * ORDER is an SQL keyword, as on Badge.
     */
    @DatabaseField(columnName = "ORDER")
    private int order;
    /**
     * Not auto-refreshed: a challenge that has been read holds a Station with only its id set
     * until that station is refreshed through its DAO.
     */
    @DatabaseField(foreign = true, columnName = "STATION_ID")
    private Station station;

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

    public String getImageRect() {
        return imageRect;
    }

    public void setImageRect(String imageRect) {
        this.imageRect = imageRect;
    }

    public String getBackgroundRect() {
        return backgroundRect;
    }

    public void setBackgroundRect(String backgroundRect) {
        this.backgroundRect = backgroundRect;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public int getNbBadge() {
        return nbBadge;
    }

    public void setNbBadge(int nbBadge) {
        this.nbBadge = nbBadge;
    }

    public int getNbBadgeWon() {
        return nbBadgeWon;
    }

    public void setNbBadgeWon(int nbBadgeWon) {
        this.nbBadgeWon = nbBadgeWon;
    }

    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }

    public float getPercentageToWin() {
        return percentageToWin;
    }

    public void setPercentageToWin(float percentageToWin) {
        this.percentageToWin = percentageToWin;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }
}
