/*
 * Like the other prestation enums, each constant carries the key it is matched by, equal to its
 * name, and its icon's drawable resource, both returned as they were set.
 */
package fr.zenberel.modules.article.ui.blocks;

import fr.zenberel.modules.article.R;

/**
 * The accessibility of an article's place, by the ids the CMS sends, each with its icon.
 */
public enum PrestationAccessibility implements AbstractPrestation {
    WHEELCHAIR("WHEELCHAIR", R.drawable.lp_article_accessibility_wheelchair),
    DEAF("DEAF", R.drawable.lp_article_accessibility_deaf);

    private final String key;
    private final int image;

    PrestationAccessibility(String key, int image) {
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
