/*
 * Wraps the article service's requests for an article by id or import id, a contact, and a
 * source's generic items. Each request goes to makeCallWithResultDTOResponse with the caller's
 * maxCache, and the result reaches the given callback.
 */
package fr.zenberel.modules.article.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.model.DynamicItem
import fr.zenberel.modules.common.model.item.Article
import fr.zenberel.modules.common.model.item.Contact
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder

class ArticleRepository : BaseRepository<ArticleService>(ArticleService::class.java, ApiServiceBuilder()) {

  fun getArticle(articleId: Long,
                 maxCache: Int,
                 callback: ApiCache.Callback<Article>) {
    service.getArticle(articleId).run {
      makeCallWithResultDTOResponse(this, maxCache, callback)
    }
  }

  fun getArticleImportId(importId: String, maxCache: Int, callback: ApiCache.Callback<Article>) {
    // Besides the import id, the request also carries the id of the current Config instance.
    service.getArticleImportId(Config.getInstance().id, importId).run {
      makeCallWithResultDTOResponse(this, maxCache, callback)
    }
  }

  /**
   * Unlike articles, contacts are looked up by a String id.
   */
  fun getContact(id: String,
                 maxCache: Int,
                 callback: ApiCache.Callback<Contact>) {
    service.getContact(id).run {
      makeCallWithResultDTOResponse(this, maxCache, callback)
    }
  }

  fun getGenericItems(sourceId: Long,
                      ids: String,
                      maxCache: Int,
                      callback: ApiCache.Callback<List<DynamicItem>>) {
    // ids goes to the service as one string, neither split nor checked here.
    service.getGenericItems(sourceId, ids).run {
      makeCallWithResultDTOResponse(this, maxCache, callback)
    }
  }

}
