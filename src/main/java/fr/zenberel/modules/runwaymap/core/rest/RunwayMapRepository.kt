/*
 * Requests a runway map's gallery categories for a source id: it builds the Retrofit call from
 * RunwayMapService and passes it, with the maxCache limit and callback, to the inherited
 * makeCallWithResultDTOResponse.
 */
package fr.zenberel.modules.runwaymap.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.runwaymap.core.model.GalleryCategories

class RunwayMapRepository : BaseRepository<RunwayMapService>(RunwayMapService::class.java, ApiServiceBuilder()) {

    fun getRunwayMap(
        sourceId: Long,
        maxCache: Int,
        callback: ApiCache.Callback<GalleryCategories>
    ) {
        makeCallWithResultDTOResponse(service.getRunwayMap(sourceId), maxCache, callback)
    }
}
