/*
 * Describes one tutorial page for one language, given by a drawable name or an image URL. The URL
 * is stored raw, and the getter resolves a site-relative path through ImageConfig.getFullUrl on
 * every call.
 */
package fr.zenberel.modules.common.config;

import java.io.Serializable;

/**
 * One page of the tutorial in one language: a drawable of the app, named, or an image URL.
 */
public class TutorialScreen implements Serializable {

    private final String language;
    private final String imageUrl;
    private final String imageResourceName;

    public TutorialScreen(String language, String imageUrl, String imageResourceName) {
        this.language = language;
        this.imageUrl = imageUrl;
        this.imageResourceName = imageResourceName;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The picture's URL; a path of the CMS's site (starting with "/") is made absolute on its host.
     */
    public String getImageUrl() {
        // A null imageUrl stays null, so a page given only by resource name returns null here.
        return ImageConfig.getFullUrl(imageUrl);
    }

    public String getImageResourceName() {
        return imageResourceName;
    }
}
