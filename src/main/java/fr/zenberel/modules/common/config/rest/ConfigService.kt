/*
 * A Retrofit interface for one GET request that puts the app id in the path and declares the body
 * as a String.
 */
package fr.zenberel.modules.common.config.rest

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The CMS's configuration document of an app, data.xml.
 */
interface ConfigService {

    @GET("application/{appId}/data.xml")
    fun getData(@Path("appId") appId: Int): Call<String>
}
