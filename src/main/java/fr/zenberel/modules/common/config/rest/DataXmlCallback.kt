/*
 * Adapts a string-typed cache callback to one that expects an InputStream, forwarding results,
 * expiration date, cache flag and errors unchanged to the wrapped callback.
 */
package fr.zenberel.modules.common.config.rest

import fr.zenberel.modules.common.cache.ApiCache
import java.io.ByteArrayInputStream
import java.io.InputStream
import org.joda.time.DateTime

class DataXmlCallback(private val callback: ApiCache.Callback<InputStream>) : ApiCache.Callback<String> {

    override fun onDataRetrieved(data: String, expirationDate: DateTime, wasInCache: Boolean, e: java.lang.Exception?) {
        // Kotlin's toByteArray() encodes as UTF-8, so the consumer must read the stream as UTF-8.
        val stream = ByteArrayInputStream(data.toByteArray())
        callback.onDataRetrieved(stream, expirationDate, wasInCache, e)
    }

    override fun onDataNotRetrieved(e: java.lang.Exception?) {
        // Failures pass straight through with no stream involved.
        callback.onDataNotRetrieved(e)
    }
}
