/*
 * Declares one Retrofit GET: for source 42 it requests moduleappswitch/42 against the base URL and
 * returns a Call that runs only when it is executed or enqueued.
 */
package fr.zenberel.modules.appswitch.core.rest

import fr.zenberel.modules.appswitch.core.model.AppVersion
import fr.zenberel.modules.common.rest.dto.ResultDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Retrofit API of the app switcher: the apps a user may switch to.
 */
interface AppSwitchService {

    @GET("moduleappswitch/{sourceId}")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<List<AppVersion>>>
}
