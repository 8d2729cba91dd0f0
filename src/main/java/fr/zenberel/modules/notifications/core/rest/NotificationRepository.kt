/*
 * Turns NotificationService calls into repository methods that run through BaseRepository's
 * makeCall. register and the send methods pass the caller's ApiCache.Callback straight through and
 * return at once, and getZones does the same through makeCallWithResultDTOResponse.
 * getPushCategories, getPushMessages and getPushMessage instead block the calling thread until the
 * callback fires, then return the data unwrapped from ResultDTO or throw. Requests sent by
 * getPushCategories, getPushMessages, getPushMessage and register carry Config.getInstance().id,
 * while getZones uses ConfigLoaderManager.appId. If makeCall ever delivered its callback on the
 * same thread after returning, the blocking methods would wait forever.
 */
package fr.zenberel.modules.notifications.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.ConfigLoaderManager
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.notifications.core.model.AppsPushInfo
import fr.zenberel.modules.notifications.core.model.DashboardsPushInfo
import fr.zenberel.modules.notifications.core.model.LocationPushInfo
import fr.zenberel.modules.notifications.core.model.NotificationCategory
import fr.zenberel.modules.notifications.core.model.NotificationMessage
import fr.zenberel.modules.notifications.core.model.RegistrationPushInfo
import fr.zenberel.modules.notifications.core.model.Zone

import org.joda.time.DateTime

import okhttp3.ResponseBody

/**
 * Repository for notifications remote API.
 */
class NotificationRepository : BaseRepository<NotificationService>(NotificationService::class.java, ApiServiceBuilder()) {
    
	fun getPushCategories(maxCache: Int): List<NotificationCategory> {
		
		val configuration = Config.getInstance()
		
		// These one-element holders are shared between the callback and the waiting thread. Every
		// read and write happens inside synchronized(lock).
		val lock = Object()
		val done = booleanArrayOf(false)
		val result = arrayOfNulls<ResultDTO<List<NotificationCategory>>>(1)
		val exc = arrayOfNulls<Exception>(1)
		
		val call = service.getPushCategories(configuration.id)
		
		// Whichever callback runs stores its outcome, sets done and calls notifyAll while holding
		// the lock, so the waiter cannot miss the signal.
		makeCall(call, maxCache, object : ApiCache.Callback<ResultDTO<List<NotificationCategory>>> {
			override fun onDataRetrieved(data: ResultDTO<List<NotificationCategory>>, expirationDate: DateTime, isCached: Boolean, ex: Exception?) {
				synchronized(lock) {
					result[0] = data
					done[0] = true
					lock.notifyAll()
				}
			}
			
			override fun onDataNotRetrieved(ex: Exception?) {
				synchronized(lock) {
					exc[0] = ex
					done[0] = true
					lock.notifyAll()
				}
			}
		})
		
		synchronized(lock) {
			// The loop ends only once done is set. wait(1000) may return on notify, on timeout or
			// spuriously, and interrupts are swallowed, so each wake-up just rechecks the flag. If
			// the callback already ran inside makeCall, the loop body is skipped.
			while (!done[0]) {
				try {
					lock.wait(1000L)
				} catch (ignored: InterruptedException) {
				}
				
			}
		}
		
		// A failure is rethrown wrapped in a new Exception. If onDataNotRetrieved passes null, exc
		// stays null and result stays empty, so the !! below throws NullPointerException instead.
		if (exc[0] != null) {
			throw Exception(exc[0])
		}
		
		// Only the payload of the ResultDTO is returned. The ex argument of onDataRetrieved and
		// the isCached flag are ignored.
		return result[0]!!.data
	}
    
	/**
	 * Get list of all distinct push country/zones
	 */
	fun getZones(maxCache: Int, callback: ApiCache.Callback<List<Zone>>) {
        
		// The callback is typed on List<Zone> rather than ResultDTO, so unwrapping is left to
		// makeCallWithResultDTOResponse.
		val call = service.getZones(ConfigLoaderManager.appId)
        
		makeCallWithResultDTOResponse(call, maxCache, callback)
	}
    
	/**
	 * Uses the same blocking handshake as getPushCategories, with the same error and null
	 * behaviour.
	 */
	fun getPushMessages(maxCache: Int): List<NotificationMessage> {
		
		val configuration = Config.getInstance()
		
		val lock = Object()
		val done = booleanArrayOf(false)
		val result = arrayOfNulls<ResultDTO<List<NotificationMessage>>>(1)
		val exc = arrayOfNulls<Exception>(1)
		
		val call = service.getPushMessages(configuration.id)
		
		makeCall(call, maxCache, object : ApiCache.Callback<ResultDTO<List<NotificationMessage>>> {
			override fun onDataRetrieved(data: ResultDTO<List<NotificationMessage>>, expirationDate: DateTime, isCached: Boolean, ex: Exception?) {
				synchronized(lock) {
					result[0] = data
					done[0] = true
					lock.notifyAll()
				}
			}
			
			override fun onDataNotRetrieved(ex: Exception?) {
				synchronized(lock) {
					exc[0] = ex
					done[0] = true
					lock.notifyAll()
				}
			}
		})
		
		synchronized(lock) {
			while (!done[0]) {
				try {
					lock.wait(1000L)
				} catch (ignored: InterruptedException) {
				}
				
			}
		}
		
		if (exc[0] != null) {
			throw Exception(exc[0])
		}
		
		return result[0]!!.data
	}
    
	@Throws(Exception::class)
	fun getPushMessage(id: Long, maxCache: Int): NotificationMessage {
		
		val configuration = Config.getInstance()
		
		val lock = Object()
		val done = booleanArrayOf(false)
		val result = arrayOfNulls<ResultDTO<NotificationMessage>>(1)
		val exc = arrayOfNulls<Exception>(1)
		
		val call = service.getPushMessage(configuration.id, id)
		
		makeCall(call, maxCache, object : ApiCache.Callback<ResultDTO<NotificationMessage>> {
			override fun onDataRetrieved(data: ResultDTO<NotificationMessage>, expirationDate: DateTime, isCached: Boolean, ex: Exception?) {
				synchronized(lock) {
					result[0] = data
					done[0] = true
					lock.notifyAll()
				}
			}
			
			override fun onDataNotRetrieved(ex: Exception?) {
				synchronized(lock) {
					exc[0] = ex
					done[0] = true
					lock.notifyAll()
				}
			}
		})
		
		synchronized(lock) {
			while (!done[0]) {
				try {
					lock.wait(1000L)
				} catch (ignored: InterruptedException) {
				}
				
			}
		}
		
		if (exc[0] != null) {
			throw Exception(exc[0])
		}
		
		return result[0]!!.data
	}
	
	/**
	 * Send registration data to remote API.
	 *
	 * @param pushInfo          Model
	 * @param maxCache          Cache TTL
	 * @param callback             Callback object for asynchronous call
	 */
	fun register(pushInfo: RegistrationPushInfo, maxCache: Int, callback: ApiCache.Callback<ResponseBody>) {
		
		val configuration = Config.getInstance()
		
		// The configuration id goes with the payload here. The three send methods pass only the
		// payload.
		val call = service.register(configuration.id, pushInfo)
		
		makeCall(call, maxCache, callback)
	}
	
	/**
	 * Send apps data to remote API.
	 *
	 * @param pushInfo          Model
	 * @param maxCache          Cache TTL
	 * @param callback             Callback object for asynchronous call
	 */
	fun sendAppsPushInfo(pushInfo: AppsPushInfo, maxCache: Int, callback: ApiCache.Callback<ResponseBody>) {
		val call = service.sendAppsPushInfo(pushInfo)
		makeCall(call, maxCache, callback)
	}
    
	/**
	 * Send location data to remote API.
	 *
	 * @param pushInfo          Model
	 * @param maxCache          Cache TTL
	 * @param callback             Callback object for asynchronous call
	 */
	fun sendLocationPushInfo(pushInfo: LocationPushInfo, maxCache: Int, callback: ApiCache.Callback<ResponseBody>) {
		val call = service.sendLocationPushInfo(pushInfo)
		makeCall(call, maxCache, callback)
	}
    
	/**
	 * Send dashboards data to remote API.
	 *
	 * @param pushInfo          Model
	 * @param maxCache          Cache TTL
	 * @param callback             Callback object for asynchronous call
	 */
	fun sendDashboardsPushInfo(pushInfo: DashboardsPushInfo, maxCache: Int, callback: ApiCache.Callback<ResponseBody>) {
		val call = service.sendDashboardsPushInfo(pushInfo)
		makeCall(call, maxCache, callback)
	}
}
