/*
 * Loads a source's app version configuration either through makeCallWithResultDTOResponse, bounded
 * by maxCache and answered via callback, or straight from ApiCache.
 */
package fr.zenberel.modules.appswitch.core.rest

import fr.zenberel.modules.appswitch.core.model.AppVersion
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder

class AppSwitchRepository : BaseRepository<AppSwitchService>(AppSwitchService::class.java, ApiServiceBuilder()) {

  fun getConfiguration(sourceId: Long,
                       maxCache: Int,
                       callback: ApiCache.Callback<List<AppVersion>>) {
    service.getConfiguration(sourceId).let {
      makeCallWithResultDTOResponse(it, maxCache, callback)
    }
  }

  /**
   * The request is built only to be handed to ApiCache.getCachedResponseWithDTO, whose nullable
   * list is returned as is.
   */
  fun getConfigurationFromCache(sourceId: Long): List<AppVersion>? {
    service.getConfiguration(sourceId).let {
      return ApiCache.getCachedResponseWithDTO(it)
    }
  }
}
