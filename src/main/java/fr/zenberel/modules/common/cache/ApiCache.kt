/*
 * Serves Retrofit calls through a persistent cache, so a caller gets stored data, fresh network
 * data or both, depending on the strategy value given to makeCall. makeCall looks up a CacheObject
 * under a normalized form of the request URL and falls back to the raw URL. It then either answers
 * from that entry or sends the call. A successful GET response is parsed into CacheHeaders and
 * stored back under the normalized key, with freshness taken from the server's Date and max-age.
 * Identical GETs in flight share one network request through currentNetworkCalls, and the first
 * response is passed to every Retrofit handler waiting on it.
 */
package fr.zenberel.modules.common.cache

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.common.rest.exception.HttpErrorException
import fr.zenberel.modules.common.rest.exception.InvalidCacheException
import fr.zenberel.modules.common.rest.exception.InvalidDataException
import fr.zenberel.modules.common.rest.exception.RestException
import fr.zenberel.modules.common.utils.Logger
import fr.zenberel.modules.common.utils.StringUtils
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random
import okhttp3.Headers
import org.joda.time.DateTime
import org.joda.time.Seconds
import org.joda.time.format.DateTimeFormat
import retrofit2.Call
import retrofit2.Response

/**
 * Holds no instance state; all behaviour lives in the companion object and the nested types.
 */
class ApiCache {

    interface Callback<T> {
        /**
         * wasInCache is true when data comes from the store, including after a 304. e is non-null
         * when stored data is handed over in place of a failed or invalid network answer.
         */
        fun onDataRetrieved(data: T, expirationDate: DateTime, wasInCache: Boolean, e: Exception?)
        /**
         * Receives the HTTP, invalid-data, cache or network exception when there is no data to
         * give; e is never null in the calls made by makeCall.
         */
        fun onDataNotRetrieved(e: Exception?)
    }

    /**
     * Value kept by CacheManager: the response body paired with the headers that decide its
     * freshness. The no-arg constructor leaves both null, which makes every validity check false.
     */
    class CacheObject<E> : Serializable {
        var data: E? = null
        var cacheHeaders: CacheHeaders? = null

        constructor()

        @Suppress("TYPE_MISMATCH_WARNING")
        constructor(data: E, cacheHeaders: CacheHeaders) {
            this.data = data
            this.cacheHeaders = cacheHeaders
        }

        /**
         * Freshness judged against the server's own max-age; makeCall uses it for the
         * ASYNC_IF_NEEDED strategy.
         */
        val isCacheValid: Boolean
            get() = if (this.cacheHeaders != null) isCacheValid(this.cacheHeaders!!.maxAge) else false

        /**
         * Compares age in whole seconds with the caller's limit. With a Date of 12:00:00 and now
         * 12:04:59, age is 299, so a limit of 300 is valid and a limit of 299 is not.
         */
        fun isCacheValid(maxAge: Int): Boolean {
            if (this.cacheHeaders == null) {
                return false
            }

            val age = Seconds.secondsBetween(this.cacheHeaders!!.date, DateTime.now())
            return age.seconds < maxAge
        }

        /**
         * Date plus max-age plus 0 to 9999 ms of jitter. With Date 12:00:00 and max-age 600, the
         * result falls between 12:10:00 and 12:10:09.999.
         */
        val expirationDate: DateTime
            get() {
                if (this.cacheHeaders != null) {
                    //On ajoute un nombre aléatoire à l'expiration -> rajoute 10secondes max
                    val expirationDate = this.cacheHeaders!!.expirationDate.plus(Random.nextLong(0, 10000))
                    if (expirationDate != null && expirationDate.isAfterNow()) {
                        return expirationDate
                    }
                }

                // Fallback for missing headers or an expiry already past: 1000 × 600 = 600000 ms,
                // so the caller gets an expiry ten minutes from now rather than one in the past.
                return DateTime.now().plus((1000 * DEFAULT_MAX_AGE).toLong())
            }
    }

    /**
     * Freshness metadata parsed from an HTTP response. The defaults are the time of creation and
     * DEFAULT_MAX_AGE, so an absent header still yields a usable expiry.
     */
    class CacheHeaders {
        var date: DateTime = DateTime.now()
        var maxAge: Int = DEFAULT_MAX_AGE
        var lastModified: DateTime? = null
        var etag: String? = null
            private set

        @Suppress("TYPE_MISMATCH_WARNING")
        constructor()

        /**
         * Parses Last-Modified and Date in the HTTP date pattern, using UTC and the US locale. A
         * value in another format makes parseDateTime throw, and this constructor does not catch
         * it.
         */
        @Suppress("TYPE_MISMATCH_WARNING")
        constructor(headers: Headers) {
            var headerValue: String? = headers.get("Last-Modified")
            if (headerValue != null) {
                this.lastModified = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZoneUTC().withLocale(Locale.US).parseDateTime(headerValue)
            }

            headerValue = headers.get("Date")
            if (headerValue != null) {
                this.date = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZoneUTC().withLocale(Locale.US).parseDateTime(headerValue)
            }

            headerValue = headers.get("Cache-Control")
            // Only a header that begins with max-age= is read. "max-age=3600" gives 3600 from the
            // text after the eight-character prefix. "max-age=60, public" fails to parse and keeps
            // 600, and "public, max-age=60" is ignored.
            if (headerValue != null && headerValue.startsWith("max-age=")) {
                try {
                    this.maxAge = Integer.parseInt(headerValue.substring(8))
                } catch (e: Exception) {
                    //Do noting
                }

            }

            // Null when the response has no ETag; only this constructor can set it.
            this.etag = headers.get("ETag")
        }

        /**
         * Formats lastModified back into the same pattern it was parsed with, or gives null if the
         * response had no Last-Modified.
         */
        val lastModifiedToString: String?
            get() = if (this.lastModified != null)
                DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZoneUTC().withLocale(Locale.US).print(this.lastModified!!)
            else
                null

        /**
         * Server Date plus max-age in milliseconds: Date 12:00:00 with max-age 600 gives 12:10:00.
         * CacheObject adds its jitter on top of this.
         */
        val expirationDate: DateTime
            get() = this.date.plus(this.maxAge * 1000L)
    }


    companion object {
        /**
         * In seconds; ten minutes apply whenever a response has no usable max-age.
         */
        const val DEFAULT_MAX_AGE = 10 * 60

        /**
         * Keyed by the URL of a GET request. The presence of a key means a request is in flight.
         * The list holds the callbacks of later identical requests waiting on that one.
         */
        val currentNetworkCalls = ConcurrentHashMap<String, MutableList<Any>>()

        /**
         * A GET's URL; other methods are never joined, so their key, prefixed with the method, is
         * never in the map.
         */
        private fun networkCallKey(call: Call<*>): String {
            val request = call.request()
            return if (request.method == "GET") request.url.toString() else request.method + " " + request.url
        }

        /**
         * Deletes only the entry under the normalized key. An entry stored under the raw URL,
         * which makeCall also reads, stays.
         */
        @JvmStatic
        fun <T> clearCache(call: Call<T>) {
            val key = StringUtils.getTransformedUri(call.request().url.toString())
            CacheManager.getInstance().del(key)
        }

        /**
         * Raw lookup: the caller must pass the exact store key.
         */
        @JvmStatic
        fun getCachedData(url: String?): CacheObject<*>? {
            return CacheManager.getInstance().get(url) as CacheObject<*>?
        }

        /**
         * Returns the stored body without checking freshness. The cast is unchecked, so a body of
         * another type fails only where the caller uses it.
         */
        @JvmStatic
        fun <T> getCachedResponse(call: Call<T>): T? {
            val key = StringUtils.getTransformedUri(call.request().url.toString())
            val cacheObject = CacheManager.getInstance().get(key) as CacheObject<*>?
            return if (cacheObject != null) cacheObject.data as T? else null
        }

        /**
         * Unwraps a stored ResultDTO and returns its data. It gives null when there is no entry or
         * no DTO, and freshness is not checked.
         */
        @JvmStatic
        fun <T> getCachedResponseWithDTO(call: Call<ResultDTO<T>>): T? {
            val key = StringUtils.getTransformedUri(call.request().url.toString())
            val cacheObject = CacheManager.getInstance().get(key) as CacheObject<*>?
            if (cacheObject != null) {
                val dto = cacheObject.data as ResultDTO<T>?
                if (dto != null) {
                    return dto.data
                }
            }
            return null
        }

        /**
         * A positive maxCache is a maximum age in seconds for stored data; any other value is
         * compared with the CacheStrategy constants. Under CACHE_THEN_ASYNC the callback can run
         * twice, first with stored data and then with the network result.
         */
        @JvmStatic
        fun <U> makeCall(call: Call<U>, maxCache: Int, callback: Callback<U>?) {
            // New entries are always written under this normalized key; the raw URL is only read
            // as a fallback.
            val uniformKey = StringUtils.getTransformedUri(call.request().url.toString())

            //Recherche en cache avec la clé uniformisée, puis avec l'URL de la requête
            var cachedData: CacheObject<U>? = CacheManager.getInstance().get(uniformKey) as CacheObject<U>?
            if (cachedData == null) {
                val requestKey = call.request().url.toString()
                cachedData = CacheManager.getInstance().get(requestKey) as CacheObject<U>?
            }

            // Records whether the callback already got stored data, so that a later network error
            // is not reported after it.
            var hasReturnsDataFromCache = false
            // Only GETs are answered from the store here. Stored data is used at once in these
            // cases: it is younger than a positive maxCache; it is fresh by its own max-age under
            // ASYNC_IF_NEEDED; or the strategy is CACHE_ONLY, ASYNC_IF_NO_CACHE or
            // CACHE_THEN_ASYNC, whatever the data's age.
            if (call.request().method == "GET") {
                //Est-ce que l'on peut directement travailler avec les données en cache
                if (cachedData != null && cachedData.data != null && (
                                maxCache > 0 && cachedData.isCacheValid(maxCache) ||
                                        maxCache == CacheStrategy.ASYNC_IF_NEEDED && cachedData.isCacheValid ||
                                        maxCache == CacheStrategy.CACHE_ONLY ||
                                        maxCache == CacheStrategy.ASYNC_IF_NO_CACHE ||
                                        maxCache == CacheStrategy.CACHE_THEN_ASYNC)
                ) {

                    Logger.debug("Use cached data for GET %s", call.request().url.toString())
                    // With no callback the flag stays false, but the method still returns below
                    // unless the strategy is CACHE_THEN_ASYNC.
                    if (callback != null) {
                        callback.onDataRetrieved(cachedData.data!!, cachedData.expirationDate, true, null)
                        hasReturnsDataFromCache = true
                    }

                    //Si on a la stratégie CACHE_THEN_ASYNC alors on continue quoi qu'il arrive
                    if (maxCache != CacheStrategy.CACHE_THEN_ASYNC) {
                        //On retourne en succès beaucoup plus rapidement que si on est obligé d'attendre la réponse du serveur !
                        return
                    }
                }
            }

            //Si on a qu'une stratégie de cache alors il est temps d'indiquer qu'on n'a pas été capable de retourner quelque chose à l'utilisateur
            if (maxCache == CacheStrategy.CACHE_ONLY) {
                // CACHE_ONLY never touches the network. A non-GET call or a missing entry ends
                // here with InvalidCacheException.
                if (!hasReturnsDataFromCache && callback != null) {
                    callback.onDataNotRetrieved(InvalidCacheException())
                }
                return
            }

            // Handles the network result for this caller. This handler is either sent with the
            // call or parked in currentNetworkCalls behind an identical GET already in flight.
            val callbackAsync = object : retrofit2.Callback<U> {
                @Suppress("UNCHECKED_CAST")
                override fun onResponse(call: Call<U>, response: Response<U>) {
                    // Removing the key hands back the waiting handlers and lets a new identical
                    // GET start its own request. When a waiting handler runs this same code, the
                    // key is already gone, so computeIfPresent does nothing and the hand-off is
                    // not repeated.
                    var callbacksToCall: MutableList<retrofit2.Callback<U>>? = null
                    //On retire l'appel en cours et on récupère les callbacks en attente
                    currentNetworkCalls.computeIfPresent(networkCallKey(call), { url, networkCallbacks ->
                        callbacksToCall = networkCallbacks as? MutableList<retrofit2.Callback<U>>
                        null
                    })

                    val entry = callbacksToCall
                    if (entry != null) {
                        // Each waiting handler receives the first call and its response, then
                        // reports to its own caller and writes its own cache entry.
                        for (asyncCallback in entry) {
                            asyncCallback.onResponse(call, response)
                        }
                    }

                    val data = response.body()

                    if (call.request().method == "GET") {
                        if (response.isSuccessful && data != null) {
                            //Spécifique au cache
                            val cacheHeaders = CacheHeaders(response.headers())
                            val cacheObject = CacheObject(data, cacheHeaders)
                            CacheManager.getInstance().put(uniformKey, cacheObject)

                            if (callback != null) {
                                callback.onDataRetrieved(data, cacheObject.expirationDate, false, null)
                            }
                            return
                        } else if (response.code() == 304) {
                            // Need to use the one from Cache
                            if (cachedData != null && cachedData.data != null) {
                                // A 304 means the stored body is still current. It is saved again
                                // under the normalized key with the new headers, so the new Date
                                // and max-age restart its freshness window.
                                Logger.debug("Use cached data for GET %s", call.request().url.toString())

                                //Spécifique au cache
                                val cacheHeaders = CacheHeaders(response.headers())
                                val cacheObject = CacheObject<U>(cachedData.data!!, cacheHeaders)
                                CacheManager.getInstance().put(uniformKey, cacheObject)

                                if (callback != null) {
                                    callback.onDataRetrieved(cachedData.data!!, cacheObject.expirationDate, true, null)
                                }
                                return
                            } else if (!hasReturnsDataFromCache) {
                                //On demande un refresh du cache mais cela ne contient plus rien et le serveur retourne 304 !
                                if (callback != null) {
                                    // The store had no body to reuse, so the 304 leaves nothing to
                                    // return.
                                    callback.onDataNotRetrieved(InvalidCacheException())
                                }
                                return
                            }
                        } else {
                            // An unsuccessful status keeps its code, message and error body. A
                            // successful response with a null body becomes InvalidDataException.
                            val exception: Exception
                            if (!response.isSuccessful) {
                                exception = HttpErrorException(response.code(), response.message(), response.errorBody()?.string())
                            } else {
                                exception = InvalidDataException()
                            }

                            //On a une stratégie d'utilisation du cache : on retourne les données en cache avec l'erreur
                            if (maxCache != CacheStrategy.NO_CACHE && maxCache != CacheStrategy.ASYNC_ONLY && cachedData != null && cachedData.data != null) {
                                // Any strategy except NO_CACHE and ASYNC_ONLY falls back to stored
                                // data of any age. The exception goes along with it, so the caller
                                // can see that the network answer failed.
                                Logger.debug("Use cached data for GET %s", call.request().url.toString())

                                if (callback != null) {
                                    callback.onDataRetrieved(cachedData!!.data!!, cachedData.expirationDate, true, exception)
                                }
                                return
                            }

                            //Si on utilise le cache et qu'on était certain d'avoir un retour depuis celui-ci alors, on ne refait pas un retour d'erreur
                            if (!hasReturnsDataFromCache && callback != null) {
                                // When the store has already answered, the error is dropped, so
                                // the caller never gets a failure after data.
                                callback.onDataNotRetrieved(exception)
                            }
                        }
                    } else {
                        // Non-GET results are never cached, and the expiry reported is simply now.
                        if (response.isSuccessful && data != null) {
                            if (callback != null) {
                                callback.onDataRetrieved(data, DateTime.now(), false, null)
                            }
                            return
                        } else {
                            val exception: Exception
                            if (!response.isSuccessful) {
                                exception = HttpErrorException(response.code(), response.message(), response.errorBody()?.string())
                            } else {
                                exception = InvalidDataException()
                            }

                            if (callback != null) {
                                callback.onDataNotRetrieved(exception)
                            }
                        }
                    }
                }

                @Suppress("UNCHECKED_CAST")
                override fun onFailure(call: Call<U>, t: Throwable) {
                    var callbacksToCall: MutableList<retrofit2.Callback<U>>? = null
                    //On retire l'appel en cours et on récupère les callbacks en attente
                    currentNetworkCalls.computeIfPresent(networkCallKey(call), { url, networkCallbacks ->
                        callbacksToCall = networkCallbacks as? MutableList<retrofit2.Callback<U>>
                        null
                    })

                    val entry = callbacksToCall
                    if (entry != null) {
                        for (asyncCallback in entry) {
                            asyncCallback.onFailure(call, t)
                        }
                    }

                    //on a une stratégie d'utilisation du cache alors on insert les données récupérées depuis le cache
                    if (call.request().method == "GET" && cachedData != null && cachedData.data != null && maxCache != CacheStrategy.NO_CACHE && maxCache != CacheStrategy.ASYNC_ONLY) {
                        // Same fallback as for an HTTP error: stored GET data of any age is
                        // returned together with the wrapped Throwable.
                        Logger.debug("Use cached data for GET %s", call.request().url.toString())

                        if (callback != null) {
                            callback.onDataRetrieved(cachedData.data!!, cachedData.expirationDate, true, RestException(t))
                        }
                        return
                    }

                    // Only failures with no stored fallback reach this log.
                    Logger.error("", t)

                    if (callback != null) {
                        callback.onDataNotRetrieved(RestException(t))
                    }
                }
            }

            // Non-GET calls are never joined to another request; each one is sent on its own.
            if (call.request().method != "GET") {
                call.enqueue(callbackAsync)
                return
            }

            //Un seul appel réseau par requête GET identique : les appels suivants attendent la réponse du premier
            currentNetworkCalls.compute(networkCallKey(call), { _, value ->
                if (value != null) {
                    // compute runs atomically per key, so of several identical GETs arriving
                    // together only one finds no entry and sends the request. The others append
                    // their handler here.
                    value.add(callbackAsync)
                    value
                } else {
                    // enqueue returns at once, and the empty list becomes the in-flight marker
                    // that the response handler removes.
                    call.enqueue(callbackAsync)
                    mutableListOf<Any>()
                }
            })
        }
    }
}
