/*
 * A service builder for a fixed root URL that closes the connection after each request. For GET
 * requests it adds If-Modified-Since and If-None-Match from any cached entry that holds data.
 */
package fr.zenberel.modules.common.rest.service

import fr.zenberel.modules.common.cache.ApiCache
import okhttp3.Request

class NavitiaApiServiceBuilder : AbstractServiceBuilder("https://api.navitia.io/v1/" + "/") {

    override fun addHeaders(builder: Request.Builder) {
        super.addHeaders(builder)
        builder.addHeader("Connection", "Close")
    }

    override fun alterRequest(request: Request): Request {
        val builder = request.newBuilder()
        //check cache
        if (request.method == "GET") {
            // The cache key is the request URL as it is, with no rewriting, unlike
            // ApiServiceBuilder.
            val cachedData = ApiCache.getCachedData(request.url.toString())
            if (cachedData?.data != null) {
                val lastModified = cachedData.cacheHeaders?.lastModifiedToString
                if (lastModified != null) {
                    builder.addHeader("If-Modified-Since", lastModified)
                }
                val etag = cachedData.cacheHeaders?.etag
                if (etag != null) {
                    builder.addHeader("If-None-Match", etag)
                }
            }
        }
        return builder.build()
    }
}
