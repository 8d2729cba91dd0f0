/*
 * Turns a source id into a call on DynamicService and hands that call to the base repository with
 * the caller's cache age and callback. Results come back through the callback, not as return
 * values.
 */
package fr.zenberel.modules.dynamic.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.dynamic.core.model.Configuration
import fr.zenberel.modules.dynamic.core.model.Item

/**
 * Loads a listing source's configuration and items with the cache strategy the caller gives.
 */
class DynamicRepository : BaseRepository<DynamicService>(DynamicService::class.java, ApiServiceBuilder()) {

    fun getConfiguration(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<Configuration>) {
        // maxCache and the callback are passed on unchanged; this class adds no caching of its
        // own.
        makeCallWithResultDTOResponse(service.getConfiguration(sourceId), maxCache, callback)
    }

    fun getItems(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<List<Item>>) {
        makeCallWithResultDTOResponse(service.getItems(sourceId), maxCache, callback)
    }
}
