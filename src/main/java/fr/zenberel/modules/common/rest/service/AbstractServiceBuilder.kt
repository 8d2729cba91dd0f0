/*
 * Base for creating Retrofit proxies of service interfaces against the one baseUrl given at
 * construction. Each build call derives a client from the shared OkHttpClient and adds an
 * interceptor that calls the subclass hooks on every request. Overriding alterRequest or
 * addHeaders therefore changes every service built by that subclass.
 */
package fr.zenberel.modules.common.rest.service

import android.os.Handler
import android.os.Looper
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.JsonConverterFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Builds Retrofit services on one web service root. Every request passes through alterRequest,
 * then gets the headers of addHeaders. Text answers are read as String, the others as JSON, and
 * answers are delivered on the main thread.
 */
abstract class AbstractServiceBuilder(private val baseUrl: String) {

    open fun addHeaders(builder: Request.Builder) {
    }

    open fun alterRequest(request: Request): Request {
        return request
    }

    fun <T> build(serviceClass: Class<T>): T {
        // newBuilder keeps the shared client's pool and dispatcher but gives this client its own
        // interceptor list, so one builder's hooks never reach the services of another.
        val client = sharedClient.newBuilder()
                .addInterceptor { chain ->
                    val builder = alterRequest(chain.request()).newBuilder()
                    addHeaders(builder)
                    chain.proceed(builder.build())
                }
                .build()
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(Handler(Looper.getMainLooper())::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .build()
                .create(serviceClass)
    }

    companion object {
        /**
         * Every service shares this client's connection pool and threads.
         */
        private val sharedClient = OkHttpClient()
    }
}
