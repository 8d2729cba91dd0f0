/*
 * Each constant stores the string key it is known by, identical to its name, and the drawable
 * resource of its icon; AbstractPrestation's getters return them unchanged.
 */
package fr.zenberel.modules.article.ui.blocks;

import fr.zenberel.modules.article.R;

/**
 * The equipment of an article's place, by the ids the CMS sends, each with its icon.
 */
public enum PrestationAmenities implements AbstractPrestation {
    WIFI("WIFI", R.drawable.lp_article_amenity_wifi),
    PARKING("PARKING", R.drawable.lp_article_amenity_parking);

    private final String key;
    private final int image;

    PrestationAmenities(String key, int image) {
        this.key = key;
        this.image = image;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public int getImage() {
        return image;
    }
}
