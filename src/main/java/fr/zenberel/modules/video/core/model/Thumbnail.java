/*
 * Holds the url and dimensions of one picture size, fixed at construction; VideoManager files
 * thumbnails in an EnumMap by Quality, and Dailymotion ones carry width and height 0.
 */
package fr.zenberel.modules.video.core.model;

import java.io.Serializable;

/**
 * Picture of a video or a playlist, in one of its sizes
 */
public class Thumbnail implements Serializable {

    /**
     * Sizes of a picture, from the smallest
     */
    public enum Quality {
        /**
         * Lowercased, these names are the YouTube thumbnail keys looked up.
         */
        DEFAULT, MEDIUM, HIGH
    }

    private String url;
    private int width;
    private int height;

    public Thumbnail(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
