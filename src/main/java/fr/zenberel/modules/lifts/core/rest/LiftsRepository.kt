/*
 * Exposes the lift service's four reads; each forwards the caller's cache age and callback to the
 * base class, which hands back the payload taken out of the service's result wrapper.
 */
package fr.zenberel.modules.lifts.core.rest

import fr.zenberel.components.runwaymap.core.model.Lift
import fr.zenberel.components.runwaymap.core.model.Link
import fr.zenberel.components.runwaymap.core.model.Slope
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.lifts.core.model.Domain

class LiftsRepository: BaseRepository<LiftsService>(LiftsService::class.java, ApiServiceBuilder()) {
    fun getDomain(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<Domain>) {
        makeCallWithResultDTOResponse(service.getDomain(sourceId), maxCache, callback)
    }

    /**
     * The same map and way identifiers can select a slope, lift or link; which one comes back
     * depends only on the method called, since each uses a different service path.
     */
    fun getSlope(mapId: Long, wayId: Long, maxCache: Int, callback: ApiCache.Callback<Slope>) {
        makeCallWithResultDTOResponse(service.getSlope(mapId, wayId), maxCache, callback)
    }

    fun getLift(mapId: Long, wayId: Long, maxCache: Int, callback: ApiCache.Callback<Lift>) {
        makeCallWithResultDTOResponse(service.getLift(mapId, wayId), maxCache, callback)
    }

    fun getLink(mapId: Long, wayId: Long, maxCache: Int, callback: ApiCache.Callback<Link>) {
        makeCallWithResultDTOResponse(service.getLink(mapId, wayId), maxCache, callback)
    }
}
