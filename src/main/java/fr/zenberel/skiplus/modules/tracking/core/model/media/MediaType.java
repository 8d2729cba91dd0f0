/*
 * Two media kinds, each carrying a fixed lowercase label that getLabel returns.
 */
package fr.zenberel.skiplus.modules.tracking.core.model.media;

/**
 * The kinds of ski pass media, with the label the service's paths and the caches use.
 */
public enum MediaType {
    Photo("photo"),
    Video("video");

    private final String label;

    MediaType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
