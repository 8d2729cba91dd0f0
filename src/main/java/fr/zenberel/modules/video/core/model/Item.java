/*
 * Holds the fields a video and a playlist share. There are no setters, so an item is fixed once
 * built. Serializable needs every field value to be serializable, which holds for Joda DateTime,
 * Thumbnail and the EnumMap VideoManager builds.
 */
package fr.zenberel.modules.video.core.model;

import java.io.Serializable;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Common part of a video and a playlist of a video platform
 */
public class Item implements Serializable {

    //region ********************************************** VARS ******************************************************

    /**
     * Id of the item on its platform
     */
    private String id;

    private String name;

    /**
     * "youtube" or "dailymotion"
     */
    private String plateforme;

    /**
     * Filled by VideoManager from the publish or creation time; null when YouTube gives no date.
     */
    private DateTime updateDate;

    /**
     * Keyed by size; any quality may be missing.
     */
    private Map<Thumbnail.Quality, Thumbnail> thumbnails;

    /**
     * Null for every item VideoManager builds.
     */
    private String url;

    //endregion

    //region ********************************************** CTORS *****************************************************

    public Item() {
    }

    /**
     * Stores the map by reference, without copying it.
     */
    public Item(String id, String name, String plateforme, DateTime updateDate, Map<Thumbnail.Quality, Thumbnail> thumbnails, String url) {
        this.id = id;
        this.name = name;
        this.plateforme = plateforme;
        this.updateDate = updateDate;
        this.thumbnails = thumbnails;
        this.url = url;
    }

    //endregion

    //region ***************************************** GETTER AND SETTER **********************************************

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlateforme() {
        return plateforme;
    }

    public DateTime getUpdateDate() {
        return updateDate;
    }

    public Map<Thumbnail.Quality, Thumbnail> getThumbnails() {
        return thumbnails;
    }

    public String getUrl() {
        return url;
    }

    //endregion
}
