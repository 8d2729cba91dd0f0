/*
 * Flat, read-only record of one post: id, publish date, icon, sender and username strings, message
 * text, an image URL with its pixel size, and retweet and favorite counts.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

import org.joda.time.DateTime;

@SuppressWarnings({"UnusedDeclaration"})
public class TwitterItemDTO {

    private String id;
    private DateTime publishDate;
    private String iconUrl;
    private String from;
    private String message;
    private String imageUrl;
    // Image dimensions are plain ints and stay 0 when never set.
    private int imageWidth;
    private int imageHeight;
    private String username;
    // These counts are ints, unlike the long like counts kept in the Facebook DTOs.
    private int retweetCount;
    private int favoriteCount;

    public String getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getFrom() {
        return from;
    }

    public DateTime getPublishDate() {
        return publishDate;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getUsername() {
        return username;
    }

    public int getRetweetCount() {
        return retweetCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }
}
