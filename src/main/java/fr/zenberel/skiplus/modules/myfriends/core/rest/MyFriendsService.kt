/*
 * Retrofit description of the friends endpoints, each path keyed by the user id in user/{userId}.
 * Calls that change the friend list answer with the whole updated MyFriends. Adding a friend is
 * the exception: like sending a position, it wraps its answer in StatusResponse, so a failure
 * status can come back with null data.
 */
package fr.zenberel.skiplus.modules.myfriends.core.rest

import fr.zenberel.skiplus.modules.myfriends.core.model.MyFriends
import fr.zenberel.skiplus.modules.myfriends.core.model.UserLocation
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface MyFriendsService {

    /**
     * The default values give these bodies a no-argument constructor; shareCode is the other
     * user's code that adds them as a friend.
     */
    class AddFriendRequestBody(var shareCode: String = "")

    class UpdateShareRequestBody(var shareWith: Boolean = false)

    /**
     * statut 0 is a success; the failures are negative (see MyFriendsRepository.addFriend).
     */
    class StatusResponse<T>(var statut: Int = 0, var data: T? = null)

    /**
     * The user's share code and friends, with the location of each friend who shares it.
     */
    @GET("user/{userId}/friends")
    fun getFriends(@Path("userId") userId: Int): Call<MyFriends>

    @POST("user/{userId}/friends")
    fun addFriends(@Path("userId") userId: Int, @Body body: AddFriendRequestBody): Call<StatusResponse<MyFriends?>>

    @PUT("user/{userId}/friends/{friendId}")
    fun updateShare(@Path("userId") userId: Int, @Path("friendId") friendId: Long, @Body body: UpdateShareRequestBody): Call<MyFriends>

    @DELETE("user/{userId}/friends/{friendId}")
    fun removeFriend(@Path("userId") userId: Int, @Path("friendId") friendId: Long): Call<MyFriends>

    /**
     * Gives the user a new share code; the old one no longer adds the user as a friend.
     */
    @POST("user/{userId}/friends/code")
    fun refreshShareCode(@Path("userId") userId: Int): Call<MyFriends>

    /**
     * The body carries UserLocation's four fields; no data is expected back, only statut.
     */
    @POST("user/{userId}/location")
    fun sendUserLocation(@Path("userId") userId: Int, @Body location: UserLocation): Call<StatusResponse<Unit?>>
}
