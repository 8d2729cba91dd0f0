/*
 * One GET per page: sourceId 7, query "tea" and page 1 give modulemenu/7/search?query=tea&page=1,
 * and Retrofit encodes the query text.
 */
package fr.zenberel.modules.menu.search.core.rest

import fr.zenberel.modules.common.model.item.BaseItem
import fr.zenberel.modules.common.rest.dto.ResultDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The search of a menu source: the items whose name or description holds the query, one page at a
 * time (the first is page 0).
 */
interface SearchService {

    @GET("modulemenu/{sourceId}/search")
    fun search(@Path("sourceId") sourceId: Long, @Query("query") query: String, @Query("page") page: Int): Call<ResultDTO<List<BaseItem>>>
}
