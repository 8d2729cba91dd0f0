/*
 * Fetches one source's mountain weather by passing the Retrofit call, the cache limit and the
 * callback to the base repository's makeCallWithResultDTOResponse.
 */
package fr.zenberel.modules.mountainweather.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.mountainweather.core.model.MountainWeather

class MountainWeatherRepository : BaseRepository<MountainWeatherService>(MountainWeatherService::class.java, ApiServiceBuilder()) {

    /**
     * Return the mountain weather.
     *
     * @param maxCache : max cache duration
     */
    fun getMountainWeather(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<MountainWeather>) {
        // Retrofit's Call is only created here, not executed; the base method receives it together
        // with maxCache and the callback.
        makeCallWithResultDTOResponse(service.getMountainWeather(sourceId), maxCache, callback)
    }
}
