/*
 * Fetches an app's data.xml through ConfigService with BaseRepository.makeCall, passing the
 * caller's cache strategy as maxCache. The result goes to a DataXmlCallback wrapped around the
 * caller's InputStream callback.
 */
package fr.zenberel.modules.common.config.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import java.io.InputStream

class ConfigRepository : BaseRepository<ConfigService>(ConfigService::class.java, ApiServiceBuilder()) {

    fun getData(appId: Int, maxCache: Int, callback: ApiCache.Callback<InputStream>) {
        makeCall(service.getData(appId), maxCache, DataXmlCallback(callback))
    }
}
