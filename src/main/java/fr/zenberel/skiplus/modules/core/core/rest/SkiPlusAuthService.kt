/*
 * Retrofit interface for the two login endpoints. Both are POST calls whose paths resolve against
 * the base URL of the service builder.
 */
package fr.zenberel.skiplus.modules.core.core.rest

import fr.zenberel.skiplus.modules.core.core.model.LoginResponse
import fr.zenberel.skiplus.modules.core.core.model.User
import org.json.JSONObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface SkiPlusAuthService {
    @POST("userCGU")
    fun auth(@Body user: User): Call<LoginResponse>

    @POST("authCGU")
    fun oldEmailAndPasswordAuth(@Body payload: JSONObject): Call<LoginResponse>
}
