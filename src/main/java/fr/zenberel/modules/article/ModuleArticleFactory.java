/*
 * Maps the ARTICLE module type to a factory whose startModule hands an Article item to
 * ArticleFragment_'s builder. Only the article and its import id are set, so every other argument
 * keeps the fragment's initial value.
 */
package fr.zenberel.modules.article;

import android.content.Context;

import fr.zenberel.modules.article.ui.ArticleFragment_;
import fr.zenberel.modules.common.BaseModuleFactory;
import fr.zenberel.modules.common.model.item.Action;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.modules.ModuleType;

/**
 * Builds the article module: it has no screen of its own, and shows the articles that other
 * modules, links and deep links point at.
 */
public class ModuleArticleFactory extends BaseModuleFactory {

    @Override
    public ModuleType getType() {
        return ModuleType.ARTICLE;
    }

    /**
     * The article's screen, built, with the article and its import id; null for other items.
     */
    @Override
    public Object startModule(Context context, BaseItem item, Action action) {
        // instanceof is false for null, so a null item also gets null.
        if (item instanceof Article) {
            return ArticleFragment_.builder()
                    .article((Article) item)
                    .importId(item.getImportId())
                    .build();
        }
        return null;
    }
}
