/*
 * Declares the Retrofit calls of the notifications API: four reads scoped by an app id in the
 * path, and four posts whose JSON body is a push-info object. Each method only builds a Call, and
 * nothing is sent until the caller executes or enqueues it. Reads come back wrapped in ResultDTO,
 * while posts return the raw ResponseBody, which the caller must read or close.
 */
package fr.zenberel.modules.notifications.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.notifications.core.model.AppsPushInfo
import fr.zenberel.modules.notifications.core.model.DashboardsPushInfo
import fr.zenberel.modules.notifications.core.model.LocationPushInfo
import fr.zenberel.modules.notifications.core.model.NotificationCategory
import fr.zenberel.modules.notifications.core.model.NotificationMessage
import fr.zenberel.modules.notifications.core.model.RegistrationPushInfo
import fr.zenberel.modules.notifications.core.model.Zone

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit API of the CMS's notifications: what an app sends, and the device's registration.
 */
interface NotificationService {

    @GET("notification/{appId}/categories")
    fun getPushCategories(@Path("appId") appId: Int): Call<ResultDTO<List<NotificationCategory>>>

    @GET("notification/{appId}/zones")
    fun getZones(@Path("appId") appId: Int): Call<ResultDTO<List<Zone>>>

    @GET("notification/{appId}/messages")
    fun getPushMessages(@Path("appId") appId: Int): Call<ResultDTO<List<NotificationMessage>>>

    /**
     * id is a Long while appId is an Int; both are written into the path as text.
     */
    @GET("notification/{appId}/messages/{id}")
    fun getPushMessage(@Path("appId") appId: Int, @Path("id") id: Long): Call<ResultDTO<NotificationMessage>>

    @POST("notification/{appId}/register")
    fun register(@Path("appId") appId: Int, @Body pushInfo: RegistrationPushInfo): Call<ResponseBody>

    /**
     * Unlike register, the three posts below carry no app id in the path, so anything the server
     * needs comes from the body.
     */
    @POST("notification/apps")
    fun sendAppsPushInfo(@Body pushInfo: AppsPushInfo): Call<ResponseBody>

    @POST("notification/location")
    fun sendLocationPushInfo(@Body pushInfo: LocationPushInfo): Call<ResponseBody>

    @POST("notification/dashboards")
    fun sendDashboardsPushInfo(@Body pushInfo: DashboardsPushInfo): Call<ResponseBody>
}
