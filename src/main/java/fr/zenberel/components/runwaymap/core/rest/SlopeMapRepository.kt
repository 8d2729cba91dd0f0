package fr.zenberel.components.runwaymap.core.rest

import fr.zenberel.components.runwaymap.core.model.SlopeMap
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder

class SlopeMapRepository : BaseRepository<SlopeMapService>(SlopeMapService::class.java, ApiServiceBuilder()) {

    /**
     * Builds the retrieveSlopeMap request for mapId and hands it to makeCall, which reports the
     * result or failure through callback and honours maxCache.
     */
    fun getSlopeMap(mapId: Long, maxCache: Int, callback: ApiCache.Callback<SlopeMap>) {
        val request = service.retrieveSlopeMap(mapId)
        makeCall(request, maxCache, callback)
    }

}
