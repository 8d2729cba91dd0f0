/*
 * Declares the Retrofit GET endpoint that fetches one slope map's data by its numeric id.
 */
package fr.zenberel.components.runwaymap.core.rest

import fr.zenberel.components.runwaymap.core.model.SlopeMap
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface SlopeMapService {

    @GET("slopemap/{mapId}/data")
    fun retrieveSlopeMap(@Path("mapId") mapId: Long): Call<SlopeMap>

}
