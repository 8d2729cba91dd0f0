/*
 * Declares the two Retrofit GET endpoints of a listing source. Both answers come wrapped in a
 * ResultDTO.
 */
package fr.zenberel.modules.dynamic.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.dynamic.core.model.Configuration
import fr.zenberel.modules.dynamic.core.model.Item
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * A listing source: its configuration (the category tree and how it shows) and its items.
 */
interface DynamicService {

    /**
     * sourceId is put into the path, so each source has its own URL; source 12 asks for
     * moduledynamic/12/configuration.
     */
    @GET("moduledynamic/{sourceId}/configuration")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<Configuration>>

    @GET("moduledynamic/{sourceId}/items")
    fun getItems(@Path("sourceId") sourceId: Long): Call<ResultDTO<List<Item>>>
}
