/*
 * Serializable, read-only detail record for one object: id, name, source, picture and link
 * strings, a like count, and pixel width and height.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import java.io.Serializable;

public class FacebookObjectDetailDTO implements Serializable {

    private String id;
    private String name;
    private String source;
    private String picture;
    private String link;
    /**
     * A long, so large like counts do not overflow an int.
     */
    private long likes;
    /**
     * Width and height are plain ints, so they keep Java's default of 0 when never set.
     */
    private int width;
    private int height;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSource() {
        return source;
    }

    public String getPicture() {
        return picture;
    }

    public String getLink() {
        return link;
    }

    public long getLikes() {
        return likes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

}
