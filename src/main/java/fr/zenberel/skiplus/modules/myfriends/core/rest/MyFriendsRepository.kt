/*
 * Wraps the friends REST service for the current user. Each method passes a service call to
 * makeCall with the ASYNC_IF_NEEDED strategy and turns the ApiCache callback into optional success
 * and failure lambdas. Methods that change friends or the share code clear the cached getFriends
 * entry after a successful response, so a later getFriendsList does not return the old list.
 * sendUserLocation leaves that cache alone.
 */
package fr.zenberel.skiplus.modules.myfriends.core.rest

import android.content.Context

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.SkiPlusApiServiceBuilder
import fr.zenberel.skiplus.modules.myfriends.core.model.MyFriends
import fr.zenberel.skiplus.modules.myfriends.core.model.UserLocation
import fr.zenberel.skiplus.modules.myfriends.core.rest.MyFriendsService.AddFriendRequestBody
import fr.zenberel.skiplus.modules.myfriends.core.rest.MyFriendsService.StatusResponse
import fr.zenberel.skiplus.modules.myfriends.core.rest.MyFriendsService.UpdateShareRequestBody
import fr.zenberel.skiplus.modules.trackingcore.core.model.UserHelper

import org.joda.time.DateTime

class MyFriendsRepository(val context: Context) : BaseRepository<MyFriendsService>(MyFriendsService::class.java, SkiPlusApiServiceBuilder()) {

    /**
     * This is a getter rather than a stored value, so the id is read from the context on every
     * call and follows a change of current user.
     */
    private val userId get() = UserHelper.getCurrentUserId(context)

    fun getFriendsList(onSucceed: ((data : MyFriends, expirationDate: DateTime) -> Unit)? = null, onFailure: (() -> Unit)? = null) {
        makeCall(service.getFriends(userId), CacheStrategy.ASYNC_IF_NEEDED, object : ApiCache.Callback<MyFriends> {
            // Only the data and its expiration date reach the caller. The wasInCache flag and any
            // exception are dropped.
            override fun onDataRetrieved(data: MyFriends, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                onSucceed?.invoke(data, expirationDate)
            }

            override fun onDataNotRetrieved(e: Exception?) {
                onFailure?.invoke()
            }
        })
    }

    fun addFriend(shareCode: String, onSucceed: ((data : MyFriends) -> Unit)? = null, onAlreadyFriendFailure: (() -> Unit)? = null, onUnknownCodeFailure : (() -> Unit)? = null, onOwnCodeFailure : (() -> Unit)? = null, onUnknownFailure : (() -> Unit)? = null) {
        makeCall(service.addFriends(userId, AddFriendRequestBody(shareCode)), CacheStrategy.ASYNC_IF_NEEDED, object : ApiCache.Callback<StatusResponse<MyFriends?>> {
            // The statut code picks exactly one callback: 0 is success, -1 means already a friend,
            // -2 an unknown code, -3 the user's own code, and any other value is an unknown
            // failure.
            override fun onDataRetrieved(response: StatusResponse<MyFriends?>, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                when (response.statut) {
                    0 -> {
                        // A status of 0 with null data is reported as an unknown failure, but the
                        // friends cache is still cleared.
                        response.data?.let { onSucceed?.invoke(it) } ?: onUnknownFailure?.invoke()
                        // This runs after the callback, so any friends-list request made inside
                        // onSucceed is started before the clear.
                        ApiCache.clearCache(service.getFriends(userId))
                    }
                    -3 -> onOwnCodeFailure?.invoke()
                    -2 -> onUnknownCodeFailure?.invoke()
                    -1 -> onAlreadyFriendFailure?.invoke()
                    else -> onUnknownFailure?.invoke()
                }
            }

            // Transport or parsing failures cannot be told apart from an unexpected status. Both
            // end in onUnknownFailure.
            override fun onDataNotRetrieved(e: Exception?) {
                onUnknownFailure?.invoke()
            }
        })
    }

    fun updateShare(friendId: Long, shareWith : Boolean, onSucceed: ((data : MyFriends) -> Unit)? = null, onFailure: (() -> Unit)? = null) {
        makeCall(service.updateShare(userId, friendId, UpdateShareRequestBody(shareWith)), CacheStrategy.ASYNC_IF_NEEDED, object : ApiCache.Callback<MyFriends> {
            // The response is the whole updated MyFriends, not just the changed friend.
            override fun onDataRetrieved(data: MyFriends, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                onSucceed?.invoke(data)
                // The cache is cleared only on success. After a failure, the cached list may still
                // show the old share flag.
                ApiCache.clearCache(service.getFriends(userId))
            }

            override fun onDataNotRetrieved(e: Exception?) {
                onFailure?.invoke()
            }
        })
    }

    fun removeFriend(friendId: Long, onSucceed: ((data : MyFriends) -> Unit)? = null, onFailure: (() -> Unit)? = null) {
        makeCall(service.removeFriend(userId, friendId), CacheStrategy.ASYNC_IF_NEEDED, object : ApiCache.Callback<MyFriends> {
            override fun onDataRetrieved(data: MyFriends, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                onSucceed?.invoke(data)
                // Clearing the cache keeps a later getFriendsList from listing the removed friend.
                ApiCache.clearCache(service.getFriends(userId))
            }

            override fun onDataNotRetrieved(e: Exception?) {
                onFailure?.invoke()
            }
        })
    }

    fun refreshShareCode(onSucceed: ((data : MyFriends) -> Unit)? = null, onFailure: (() -> Unit)? = null) {
        makeCall(service.refreshShareCode(userId), CacheStrategy.ASYNC_IF_NEEDED, object : ApiCache.Callback<MyFriends> {
            override fun onDataRetrieved(data : MyFriends, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                onSucceed?.invoke(data)
                // The cached getFriends entry is a MyFriends that carries a shareCode, so it is
                // cleared to drop the old code.
                ApiCache.clearCache(service.getFriends(userId))
            }

            override fun onDataNotRetrieved(e: Exception?) {
                onFailure?.invoke()
            }
        })
    }

    fun sendUserLocation(location: UserLocation, onSucceed:(() -> Unit)? = null, onFailure: (() -> Unit)? = null) {
        makeCall(service.sendUserLocation(userId, location), CacheStrategy.ASYNC_IF_NEEDED, object : ApiCache.Callback<StatusResponse<Unit?>> {
            // The body's status is never inspected: any retrieved response counts as success,
            // whatever status it carries.
            override fun onDataRetrieved(data : StatusResponse<Unit?>, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                onSucceed?.invoke()
            }

            override fun onDataNotRetrieved(e: Exception?) {
                onFailure?.invoke()
            }
        })
    }


}
