/*
 * Each constant holds a key equal to its own name and an icon drawable resource, exposed through
 * AbstractPrestation so the activity list is handled like the other prestations.
 */
package fr.zenberel.modules.article.ui.blocks;

import fr.zenberel.modules.article.R;

/**
 * The activities an article offers, by the ids the CMS sends, each with its icon.
 */
public enum PrestationActivity implements AbstractPrestation {
    SKIING("SKIING", R.drawable.lp_article_activity_skiing),
    HIKING("HIKING", R.drawable.lp_article_activity_hiking);

    private final String key;
    private final int image;

    PrestationActivity(String key, int image) {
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
