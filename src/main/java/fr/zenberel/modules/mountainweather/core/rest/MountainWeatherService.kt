/*
 * Declares the Retrofit endpoint for mountain weather, which returns the model wrapped in a
 * ResultDTO.
 */
package fr.zenberel.modules.mountainweather.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.mountainweather.core.model.MountainWeather
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface MountainWeatherService {
    /**
     * sourceId fills the path segment, so 42 gives modulemountainweather/42/v2 relative to the
     * base URL.
     */
    @GET("modulemountainweather/{sourceId}/v2")
    fun getMountainWeather(@Path("sourceId") sourceId: Long): Call<ResultDTO<MountainWeather>>
}
