package fr.zenberel.modules.newsletter.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.newsletter.core.model.NewslettersData

import okhttp3.ResponseBody

/**
 * Repository for newsletter remote API.
 */
class NewsletterRepository : BaseRepository<NewsletterService>(NewsletterService::class.java, ApiServiceBuilder()) {
	
	/**
	 * Send selected data to API
	 *
	 * @param sourceId          Source id
	 * @param newsletterData    Model
	 * @param maxCache          Cache TTL
	 * @param callback             Callback object for asynchronous call
	 */
	fun sendNewsletterData(sourceId: Long, newsletterData: NewslettersData, maxCache: Int, callback: ApiCache.Callback<ResponseBody>) {
		// The call is built here but sent by makeCall, which reports the result or failure through
		// the callback.
		val call = service.sendNewsletterData(sourceId, newsletterData)
		// maxCache is handed to makeCall as the cache TTL for this request.
		makeCall(call, maxCache, callback)
	}
}
