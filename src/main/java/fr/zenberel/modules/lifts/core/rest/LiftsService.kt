/*
 * Declares the relative GET endpoints for domain details and for single map ways, each returning
 * its payload inside a ResultDTO wrapper.
 */
package fr.zenberel.modules.lifts.core.rest

import fr.zenberel.components.runwaymap.core.model.Lift
import fr.zenberel.components.runwaymap.core.model.Link
import fr.zenberel.components.runwaymap.core.model.Slope
import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.lifts.core.model.Domain

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface LiftsService {

    @GET("moduleplr/{sourceId}/detail?useLumiplayOpeningState=true")
    fun getDomain(@Path("sourceId") sourceId: Long): Call<ResultDTO<Domain>>

    /**
     * These three paths differ only in the type segment, SLOPE, LIFT or LINK, which must match the
     * model the reply is parsed into; each URL carries the same fixed query flag.
     */
    @GET("slopemap/{mapId}/plr/{wayId}/type/SLOPE?useLumiplayOpeningState=true")
    fun getSlope(@Path("mapId") mapId: Long, @Path("wayId") waydId: Long): Call<ResultDTO<Slope>>

    @GET("slopemap/{mapId}/plr/{wayId}/type/LIFT?useLumiplayOpeningState=true")
    fun getLift(@Path("mapId") mapId: Long, @Path("wayId") waydId: Long): Call<ResultDTO<Lift>>

    @GET("slopemap/{mapId}/plr/{wayId}/type/LINK?useLumiplayOpeningState=true")
    fun getLink(@Path("mapId") mapId: Long, @Path("wayId") waydId: Long): Call<ResultDTO<Link>>
}
