/*
 * Wraps one ArticleRepository and forwards both lookups to it with CacheStrategy.ASYNC_IF_NEEDED;
 * results and failures reach the caller only through the ApiCache callback, never a return value.
 */
package fr.zenberel.modules.article.core;

import fr.zenberel.modules.article.core.rest.ArticleRepository;
import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.model.item.Article;

/**
 * Loads whole articles, by id or by import id, from the cache while the server's max-age holds.
 */
public class ArticleManager extends AbstractManager {

    private final ArticleRepository repository = new ArticleRepository();

    /**
     * The repository takes the id first and the callback last, the reverse of this method's order.
     */
    public void retrieveArticle(ApiCache.Callback<Article> callback, long id) {
        repository.getArticle(id, CacheStrategy.ASYNC_IF_NEEDED, callback);
    }

    public void retrieveArticleByImportId(ApiCache.Callback<Article> callback, String importId) {
        repository.getArticleImportId(importId, CacheStrategy.ASYNC_IF_NEEDED, callback);
    }
}
