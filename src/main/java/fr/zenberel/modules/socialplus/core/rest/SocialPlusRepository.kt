/*
 * Exposes the social-network endpoints as callback-based fetches. Each method builds a Retrofit
 * call from SocialPlusService, with the application id read from Config at call time as its first
 * argument. It then hands the call and the caller's cache age to the inherited
 * makeCallWithResultDTOResponse helper. The service declares its responses as ResultDTO<T>, but
 * the callbacks are typed on T, so that helper delivers the payload without the envelope.
 */
package fr.zenberel.modules.socialplus.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookAccountInfoDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookCommentsDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookImageDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookItemsDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookObjectDetailDTO
import fr.zenberel.modules.socialplus.core.rest.dto.NetworkResultDTO
import fr.zenberel.modules.socialplus.core.rest.dto.TwitterAccountDTO
import fr.zenberel.modules.socialplus.core.rest.dto.TwitterItemDTO

/**
 * The service class and a new ApiServiceBuilder go to BaseRepository, which provides the inherited
 * service property that every method below calls into.
 */
class SocialPlusRepository : BaseRepository<SocialPlusService>(SocialPlusService::class.java, ApiServiceBuilder()) {

    fun getFacebookAccountDetail(objectId: String, maxCache: Int, callback: ApiCache.Callback<FacebookAccountInfoDTO>) {
        // Config.getInstance().id is read on each request and is not stored in the repository.
        makeCallWithResultDTOResponse(service.getFacebookAccountDetail(Config.getInstance().id, objectId), maxCache, callback)
    }

    fun getFacebookObjectDetail(objectId: String, maxCache: Int, callback: ApiCache.Callback<FacebookObjectDetailDTO>) {
        makeCallWithResultDTOResponse(service.getFacebookObjectDetail(Config.getInstance().id, objectId), maxCache, callback)
    }

    fun getFacebookItems(id: String, maxCache: Int, callback: ApiCache.Callback<FacebookItemsDTO>) {
        makeCallWithResultDTOResponse(service.getFacebookItems(Config.getInstance().id, id), maxCache, callback)
    }

    fun getFacebookComments(nodeId: String, maxCache: Int, callback: ApiCache.Callback<FacebookCommentsDTO>) {
        makeCallWithResultDTOResponse(service.getFacebookComments(Config.getInstance().id, nodeId), maxCache, callback)
    }

    /**
     * The callback is typed NetworkResultDTO<FacebookImageDTO>, so only the outer ResultDTO is
     * removed and the caller still unwraps the inner result.
     */
    fun getFacebookPicture(objectId: String, width: Int, height: Int, maxCache: Int, callback: ApiCache.Callback<NetworkResultDTO<FacebookImageDTO>>) {
        makeCallWithResultDTOResponse(service.getFacebookPicture(Config.getInstance().id, objectId, width, height), maxCache, callback)
    }

    fun getTwitterTimeline(username: String, maxCache: Int, callback: ApiCache.Callback<List<TwitterItemDTO>>) {
        // The payload is a list of timeline items, keyed by the same username the account lookup
        // below takes.
        makeCallWithResultDTOResponse(service.getTwitterTimeline(Config.getInstance().id, username), maxCache, callback)
    }

    fun getTwitterAccount(username: String, maxCache: Int, callback: ApiCache.Callback<TwitterAccountDTO>) {
        makeCallWithResultDTOResponse(service.getTwitterAccount(Config.getInstance().id, username), maxCache, callback)
    }

}
