/*
 * Fetches the mountain weather for this manager's source by delegating to a repository that works
 * through the shared API cache.
 */
package fr.zenberel.modules.mountainweather.core

import fr.zenberel.modules.common.AbstractManager
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.mountainweather.core.model.MountainWeather
import fr.zenberel.modules.mountainweather.core.rest.MountainWeatherRepository

open class MountainWeatherManager : AbstractManager() {

    open val repository = MountainWeatherRepository()

    /**
     * The inherited sourceId selects the data, ASYNC_IF_NEEDED is passed as the cache strategy,
     * and the weather is delivered to the callback.
     */
    open fun getWeather(callback: ApiCache.Callback<MountainWeather>) =
            repository.getMountainWeather(sourceId, CacheStrategy.ASYNC_IF_NEEDED, callback)

}
