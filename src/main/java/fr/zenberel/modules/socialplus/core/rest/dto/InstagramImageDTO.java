/*
 * Read-only holder that Jackson fills by field name. url stays null, and width and height stay 0,
 * when their keys are absent.
 */
package fr.zenberel.modules.socialplus.core.rest.dto;

/**
 * One rendition of an image: its URL and size in pixels.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class InstagramImageDTO {

    private String url;

    private int width;

    private int height;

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
