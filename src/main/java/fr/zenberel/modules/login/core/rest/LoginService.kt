/*
 * Declares the four HTTP calls that LoginRepository makes. Only getConfiguration is relative to
 * the builder's base URL; the three POSTs take a full address at call time.
 */
package fr.zenberel.modules.login.core.rest

import fr.zenberel.modules.common.rest.dto.ResultDTO
import fr.zenberel.modules.login.core.model.LoginInput
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.login.core.model.config.Configuration

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * Retrofit API of the login: the configuration from the CMS, then the calls of an in-app provider
 * below its own URL.
 */
interface LoginService {

    /**
     * sourceId fills the path, so 42 requests modulelogin/42.
     */
    @GET("modulelogin/{sourceId}")
    fun getConfiguration(@Path("sourceId") sourceId: Long): Call<ResultDTO<Configuration>>

    @POST
    fun login(@Url url: String, @Body input: LoginInput): Call<Profile>

    @POST
    fun logout(@Url url: String, @Body specific: Any): Call<ResponseBody>

    @POST
    fun token(@Url url: String, @Body specific: Any): Call<Profile>
}
