/*
 * Constants pair a key string, spelled as the constant's name, with a drawable resource for the
 * icon, and give both back through the AbstractPrestation getters.
 */
package fr.zenberel.modules.article.ui.blocks;

import fr.zenberel.modules.article.R;

/**
 * The commodities near an article's place, by the ids the CMS sends, each with its icon.
 */
public enum PrestationCommodities implements AbstractPrestation {
    RESTAURANT("RESTAURANT", R.drawable.lp_article_commodity_restaurant),
    SHOP("SHOP", R.drawable.lp_article_commodity_shop);

    private final String key;
    private final int image;

    PrestationCommodities(String key, int image) {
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
