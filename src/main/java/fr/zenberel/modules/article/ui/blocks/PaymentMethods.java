/*
 * Each constant pairs a string key, the same as its name, with the drawable resource of its icon,
 * read through the two AbstractPrestation accessors like the other prestation enums.
 */
package fr.zenberel.modules.article.ui.blocks;

import fr.zenberel.modules.article.R;

/**
 * The payment methods an article accepts, by the ids the CMS sends, each with its icon.
 */
public enum PaymentMethods implements AbstractPrestation {
    CREDIT_CARD("CREDIT_CARD", R.drawable.lp_article_payment_credit_card),
    CASH("CASH", R.drawable.lp_article_payment_cash);

    private final String key;
    private final int image;

    PaymentMethods(String key, int image) {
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
