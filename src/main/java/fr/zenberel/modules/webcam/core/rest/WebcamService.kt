/*
 * Declares the two Retrofit requests of the webcam module; each argument fills its path segment,
 * and each response body is a ResultDTO wrapping the data.
 */
package fr.zenberel.modules.webcam.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.webcam.core.model.WebcamItem

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The webcams of a source, and one webcam by its id.
 */
interface WebcamService {

    /**
     * Retrofit puts the value into the path segment, so sourceId 42 requests modulewebcam/42
     * relative to the service's base URL.
     */
    @GET("modulewebcam/{sourceId}")
    fun getWebcams(@Path("sourceId") sourceId: Long): Call<ResultDTO<List<WebcamItem>>>

    @GET("modulewebcam/webcam/{webcamId}")
    fun getWebcam(@Path("webcamId") webcamId: String): Call<ResultDTO<WebcamItem>>
}
