/*
 * Join entity between a badge and a challenge, with its own generated key. The two foreign fields
 * store only ids, in CHALLENGE_ID and BADGE_ID, and foreignAutoRefresh loads the full objects when
 * a row is read. The three look fields hold the badge's appearance within that challenge.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Links a badge to a challenge, with the look the badge takes in that challenge.
 */
@DatabaseTable
public class BadgeChallenge implements Serializable {

    /**
     * Generated by the database on insert, so a new link is 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Auto refresh costs an extra query per foreign object each time a link is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "CHALLENGE_ID")
    private Challenge challenge;
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "BADGE_ID")
    private Badge badge;
    /**
     * The same look fields as on Badge; the reader picks which of the two to show.
     */
    @DatabaseField
    private String backgroundColor;
    @DatabaseField
    private String image;
    @DatabaseField
    private String background;

    public Challenge getChallenge() {
        return challenge;
    }

    public void setChallenge(Challenge challenge) {
        this.challenge = challenge;
    }

    public Badge getBadge() {
        return badge;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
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
}
