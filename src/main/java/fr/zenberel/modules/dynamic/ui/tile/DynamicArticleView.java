/*
 * Article tile that reuses the generic item tile with an article layout key and replaces only its
 * date text when a date filter interval has been set.
 */
package fr.zenberel.modules.dynamic.ui.tile;

import android.content.Context;
import android.view.ViewGroup;

import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.utils.DateUtils;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.dynamic.core.model.Item;

public class DynamicArticleView extends DynamicItemView {

    public DynamicArticleView(ViewGroup parent, String analytics, boolean carousel) {
        super(parent, carousel ? "CAROUSEL_ARTICLE" : "DYNAMIC_ARTICLE", analytics);
    }

    @Override
    protected String formattedDate(Context context, Item item) {

        // Without a filter interval, or for non-article data, the base long publish date is kept.
        if (dateFilterInterval == null || !(item.getData() instanceof Article)) {
            return super.formattedDate(context, item);
        }

        final Article article = (Article) item.getData();
        String formattedDate = article.computeFormattedDate(context, dateFilterInterval);
        if (StringUtils.hasLength(formattedDate)) {
            return formattedDate;
        }

        // If the interval gives empty text, the publish date is formatted through formatInterval
        // with a null second argument instead.
        return DateUtils.formatInterval(context, article.getPublishDate(), null);
    }
}
