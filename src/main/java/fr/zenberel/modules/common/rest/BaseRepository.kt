/*
 * Builds one Retrofit service from the given builder and runs its calls through ApiCache,
 * reporting through ApiCache.Callback. Wrappers unwrap the data field of a ResultDTO body. The
 * sync variants block the calling thread on a private monitor until a callback fires, then return
 * or throw.
 */
package fr.zenberel.modules.common.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.common.rest.service.AbstractServiceBuilder
import org.joda.time.DateTime
import retrofit2.Call

open class BaseRepository<T>(serviceClass: Class<T>, abstractServiceBuilder: AbstractServiceBuilder)  {
    /**
     * Built once per repository; every call made on it goes through the builder's headers and
     * request rewriting.
     */
    val service = abstractServiceBuilder.build(serviceClass)

    fun <U> makeCall(call: Call<U>, maxCache: Int, callback: ApiCache.Callback<U>) {
        fr.zenberel.modules.common.cache.ApiCache.makeCall<U>(call, maxCache, callback)
    }

    /**
     * Any null data field becomes onDataNotRetrieved with an IllegalArgumentException, even when
     * the cache reported success. Otherwise the unwrapped value, expiration date, cache flag and
     * exception pass through unchanged.
     */
    fun <U> makeCallWithResultDTOResponse(call: Call<ResultDTO<U>>, maxCache: Int, callback: ApiCache.Callback<U>
    ) {
        makeCall<ResultDTO<U>>(call, maxCache, object : ApiCache.Callback<ResultDTO<U>> {
            override fun onDataRetrieved(
                data: ResultDTO<U>,
                expirationDate: DateTime,
                wasInCache: Boolean,
                e: Exception?
            ) {
                var dataField = data.data
                if (dataField != null) {
                    callback.onDataRetrieved(
                        dataField,
                        expirationDate,
                        wasInCache,
                        e
                    )
                } else {
                    callback.onDataNotRetrieved(IllegalArgumentException("data field is null"))
                }
            }

            override fun onDataNotRetrieved(e: Exception?) {
                callback.onDataNotRetrieved(e)
            }
        })
    }

    /**
     * Blocks until ApiCache calls back, so it must not run on the thread that delivers the
     * callbacks. One-slot arrays are the holders shared with the callback. All reads and writes
     * happen under o, and the loop tests firedBack, so a callback that fires before the wait
     * starts is not lost.
     */
    inline fun <reified U> makeSyncCall(call: Call<U>, maxCache: Int): U {
        val o = Object()
        val firedBack = booleanArrayOf(false)
        val data = arrayOfNulls<U>(1)
        val error = arrayOfNulls<Exception>(1)
        makeCall<U>(call, maxCache, object : ApiCache.Callback<U> {
            override fun onDataRetrieved(
                response: U,
                expirationDate: DateTime,
                wasInCache: Boolean,
                e: Exception?
            ) {
                synchronized(o) {
                    data[0] = response
                    firedBack[0] = true
                    o.notifyAll()
                }
            }

            override fun onDataNotRetrieved(e: Exception?) {
                synchronized(o) {
                    error[0] = e
                    firedBack[0] = true
                    o.notifyAll()
                }
            }
        })
        // Block until one of the callbacks has fired
        synchronized(o) {
            // Each wait lasts at most SYNCHRONOUS_TIMEOUT, then the flag is checked again. An
            // interrupt does not end the loop; only a callback setting firedBack does.
            while (!firedBack[0]) {
                try {
                    o.wait(SYNCHRONOUS_TIMEOUT)
                } catch (ignored: InterruptedException) {
                }
            }
        }
        // The failure is rethrown as the cause of a new Exception. If onDataNotRetrieved passed a
        // null e, error stays null and data[0] is null, so the !! below throws
        // NullPointerException.
        if (error[0] != null) {
            throw Exception(error[0])
        }
        return data[0]!!
    }

    /**
     * Works like makeSyncCall, but returns the ResultDTO's data field. It lacks the null check on
     * that field that makeCallWithResultDTOResponse applies.
     */
    fun <U> makeSyncCallWithResultDTOResponse(call: Call<ResultDTO<U>>, maxCache: Int): U {
        val o = Object()
        val firedBack = booleanArrayOf(false)
        val data = arrayOfNulls<ResultDTO<U>>(1)
        val error = arrayOfNulls<Exception>(1)
        makeCall<ResultDTO<U>>(call, maxCache, object : ApiCache.Callback<ResultDTO<U>> {
            override fun onDataRetrieved(
                response: ResultDTO<U>,
                expirationDate: DateTime,
                wasInCache: Boolean,
                e: Exception?
            ) {
                synchronized(o) {
                    data[0] = response
                    firedBack[0] = true
                    o.notifyAll()
                }
            }

            override fun onDataNotRetrieved(e: Exception?) {
                synchronized(o) {
                    error[0] = e
                    firedBack[0] = true
                    o.notifyAll()
                }
            }
        })
        // Block until one of the callbacks has fired
        synchronized(o) {
            while (!firedBack[0]) {
                try {
                    o.wait(SYNCHRONOUS_TIMEOUT)
                } catch (ignored: InterruptedException) {
                }
            }
        }
        if (error[0] != null) {
            throw Exception(error[0])
        }
        return data[0]!!.data as U
    }

    companion object {
        /**
         * In milliseconds, and per wait slice, not a total limit. A call that takes 3500 ms is
         * re-checked after 1000, 2000 and 3000 ms.
         */
        const val SYNCHRONOUS_TIMEOUT: Long = 1000
    }

}
