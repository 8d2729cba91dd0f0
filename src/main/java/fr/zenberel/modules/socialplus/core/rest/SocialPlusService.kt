/*
 * Declares the Retrofit endpoints behind SocialPlusRepository; each method only builds a Call,
 * which runs once the repository's helper executes it. Every route is relative to the base URL the
 * Retrofit instance is built with and starts with socialnetwork and the numeric application id.
 * Every response type is wrapped in a ResultDTO envelope.
 */
package fr.zenberel.modules.socialplus.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookAccountInfoDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookCommentsDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookImageDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookItemsDTO
import fr.zenberel.modules.socialplus.core.rest.dto.FacebookObjectDetailDTO
import fr.zenberel.modules.socialplus.core.rest.dto.NetworkResultDTO
import fr.zenberel.modules.socialplus.core.rest.dto.TwitterAccountDTO
import fr.zenberel.modules.socialplus.core.rest.dto.TwitterItemDTO

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface SocialPlusService {

    @GET("socialnetwork/{appId}/facebook/account/{objectId}")
    fun getFacebookAccountDetail(@Path("appId") appId: Int, @Path("objectId") objectId: String): Call<ResultDTO<FacebookAccountInfoDTO>>

    @GET("socialnetwork/{appId}/facebook/object/{objectId}")
    fun getFacebookObjectDetail(@Path("appId") appId: Int, @Path("objectId") objectId: String): Call<ResultDTO<FacebookObjectDetailDTO>>

    /**
     * Here, and in the comments and picture routes, the id comes before the resource name, unlike
     * the account and object routes.
     */
    @GET("socialnetwork/{appId}/facebook/{id}/posts")
    fun getFacebookItems(@Path("appId") appId: Int, @Path("id") id: String): Call<ResultDTO<FacebookItemsDTO>>

    @GET("socialnetwork/{appId}/facebook/{nodeId}/comments")
    fun getFacebookComments(@Path("appId") appId: Int, @Path("nodeId") nodeId: String): Call<ResultDTO<FacebookCommentsDTO>>

    /**
     * Width and height fill one segment, e.g. 200 and 100 give .../picture/200x100; the body nests
     * NetworkResultDTO inside ResultDTO.
     */
    @GET("socialnetwork/{appId}/facebook/{objectId}/picture/{width}x{height}")
    fun getFacebookPicture(@Path("appId") appId: Int, @Path("objectId") objectId: String, @Path("width") width: Int, @Path("height") height: Int): Call<ResultDTO<NetworkResultDTO<FacebookImageDTO>>>

    /**
     * Twitter routes put the username last, after account or timeline.
     */
    @GET("socialnetwork/{appId}/twitter/account/{username}")
    fun getTwitterAccount(@Path("appId") appId: Int, @Path("username") username: String): Call<ResultDTO<TwitterAccountDTO>>

    /**
     * The timeline body is a collection, mapped to a List of TwitterItemDTO inside the envelope.
     */
    @GET("socialnetwork/{appId}/twitter/timeline/{username}")
    fun getTwitterTimeline(@Path("appId") appId: Int, @Path("username") username: String): Call<ResultDTO<List<TwitterItemDTO>>>
}
