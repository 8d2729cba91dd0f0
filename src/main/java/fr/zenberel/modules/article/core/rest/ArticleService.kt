/*
 * Retrofit interface whose methods return Calls not yet executed. Each response body is decoded
 * into a ResultDTO that wraps the entity, and @Path values are URL-encoded into the relative
 * paths.
 */
package fr.zenberel.modules.article.core.rest

import fr.zenberel.modules.common.model.DynamicItem
import fr.zenberel.modules.common.model.item.Article
import fr.zenberel.modules.common.model.item.Contact
import fr.zenberel.modules.common.rest.dto.ResultDTO
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The articles of the CMS: one by id, one by its import id within an app, a contact, and items of
 * a source by ids (a comma-separated list).
 */
interface ArticleService {

    @GET("modulearticle/{articleId}")
    fun getArticle(@Path("articleId") articleId: Long): Call<ResultDTO<Article>>

    @GET("modulearticle/{appId}/import/{importId}")
    fun getArticleImportId(@Path("appId") appId: Int, @Path("importId") importId: String): Call<ResultDTO<Article>>

    @GET("modulearticle/contact/{id}")
    fun getContact(@Path("id") id: String): Call<ResultDTO<Contact>>

    /**
     * The caller joins the ids itself, e.g. ids 3, 7 and 12 go as the single query value "3,7,12".
     */
    @GET("modulearticle/{sourceId}/items")
    fun getGenericItems(@Path("sourceId") sourceId: Long, @Query("ids") ids: String): Call<ResultDTO<List<DynamicItem>>>
}
