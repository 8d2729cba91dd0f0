/*
 * Hosts ArticleFragment_ in the container of its own layout and forwards the article, its import
 * id, the picker flag and the inherited sourceId and title override as fragment arguments. article
 * and picker must be set before afterViews runs, since they are read only there.
 */
package fr.zenberel.modules.article.ui;

import android.os.Bundle;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.common.AbstractActivity;
import fr.zenberel.modules.common.model.item.Article;

/**
 * Shows one article on a screen of its own; with picker, the article screen offers to choose the
 * article, which ends this activity with result 1.
 */
public class ArticleActivity extends AbstractActivity {

    protected Article article;

    protected boolean picker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lp_article_activity);
    }

    /**
     * Shows the article's screen with the activity's extras, unless it is already there (after a
     * restart).
     */
    void afterViews() {
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // A null article gives a null import id here rather than a NullPointerException.
            startFragmentWithTag(null, ArticleFragment_.builder()
                    .article(article)
                    .importId(article != null ? article.getImportId() : null)
                    .picker(picker)
                    .sourceId(sourceId)
                    .overrideTitle(overidedTitle)
                    .build(), false, false);
        }
    }
}
