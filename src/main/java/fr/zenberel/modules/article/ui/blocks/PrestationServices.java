/*
 * Each service constant keeps a key that repeats its name and the drawable resource of its icon,
 * handed out through the AbstractPrestation methods like the other prestation enums.
 */
package fr.zenberel.modules.article.ui.blocks;

import fr.zenberel.modules.article.R;

/**
 * The services an article offers, by the ids the CMS sends, each with its icon.
 */
public enum PrestationServices implements AbstractPrestation {
    SKI_RENTAL("SKI_RENTAL", R.drawable.lp_article_service_ski_rental),
    LUGGAGE("LUGGAGE", R.drawable.lp_article_service_luggage);

    private final String key;
    private final int image;

    PrestationServices(String key, int image) {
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
