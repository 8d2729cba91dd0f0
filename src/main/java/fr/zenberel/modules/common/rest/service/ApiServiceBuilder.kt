/*
 * A service builder for the configured root URL that closes the connection after each request.
 * Before each request it rewrites the URL, and for GET requests with cached data it adds
 * conditional headers from the cached entry.
 */
package fr.zenberel.modules.common.rest.service

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.ClientConfig
import fr.zenberel.modules.common.utils.StringUtils
import okhttp3.Request

/**
 * The root URL is read from ClientConfig once, when the builder is constructed, and a "/" is
 * appended.
 */
class ApiServiceBuilder : AbstractServiceBuilder(ClientConfig.getInstance().rootUrl + "/") {

    override fun addHeaders(builder: Request.Builder) {
        super.addHeaders(builder)
        builder.addHeader("Connection", "Close")
    }

    override fun alterRequest(request: Request): Request {
        val builder = request.newBuilder()
        // The cache lookup uses the rewritten URL, the key makeCall stores answers under.
        val transformedUri = StringUtils.getTransformedUri(request.url.toString())
        builder.url(transformedUri)
        //check cache
        if (request.method == "GET") {
            val cachedData = ApiCache.getCachedData(transformedUri)
            // The headers are added only when the cached entry holds data. Each header is added
            // only if its own value exists.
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
