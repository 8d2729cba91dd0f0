/*
 * Declares the Retrofit GET endpoint that returns a ResultDTO-wrapped GalleryCategories, with the
 * source id filled into the path.
 */
package fr.zenberel.modules.runwaymap.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.runwaymap.core.model.GalleryCategories
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface RunwayMapService {

    /**
     * The query flag is fixed in the annotation, so every request sends
     * useLumiplayOpeningState=true.
     */
    @GET("modulerunwaymap/{sourceId}?useLumiplayOpeningState=true")
    fun getRunwayMap(@Path("sourceId") sourceId: Long): Call<ResultDTO<GalleryCategories>>
}
