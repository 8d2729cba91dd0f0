/*
 * Wraps an InputStream callback so it can receive string data from the cache, turning each
 * retrieved string into an in-memory byte stream before forwarding.
 */
package fr.zenberel.modules.common.config.rest

import fr.zenberel.modules.common.cache.ApiCache
import java.io.ByteArrayInputStream
import java.io.InputStream
import org.joda.time.DateTime

class DataXmlFromCacheCallback(private val callback: ApiCache.Callback<InputStream>) : ApiCache.Callback<String> {

    override fun onDataRetrieved(data: String, expirationDate: DateTime, wasInCache: Boolean, e: java.lang.Exception?) {
        // The bytes are UTF-8, the default charset of Kotlin's toByteArray().
        val stream = ByteArrayInputStream(data.toByteArray())
        callback.onDataRetrieved(stream, expirationDate, wasInCache, e)
    }

    override fun onDataNotRetrieved(e: java.lang.Exception?) {
        callback.onDataNotRetrieved(e)
    }
}
