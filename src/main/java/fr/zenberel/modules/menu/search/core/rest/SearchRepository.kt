/*
 * Wraps SearchService for callers, making one call per page and delivering the result through the
 * caller's callback.
 */
package fr.zenberel.modules.menu.search.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.model.item.BaseItem
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder

/**
 * Asks the server for each search: results are not served from the cache.
 */
class SearchRepository : BaseRepository<SearchService>(SearchService::class.java, ApiServiceBuilder()) {

    fun search(sourceId: Long, query: String, page: Int, callback: ApiCache.Callback<List<BaseItem>>) {
        // The ResultDTO envelope is unwrapped, so the callback gets only the list of items.
        makeCallWithResultDTOResponse(service.search(sourceId, query, page), CacheStrategy.ASYNC_ONLY, callback)
    }
}
