/*
 * Wraps the auth service calls and runs each one through makeCall with CacheStrategy.NO_CACHE. The
 * response reaches the caller's ApiCache callback.
 */
package fr.zenberel.skiplus.modules.core.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.SkiPlusApiServiceBuilder
import fr.zenberel.skiplus.modules.core.core.model.LoginResponse
import fr.zenberel.skiplus.modules.core.core.model.User
import org.joda.time.DateTime
import org.json.JSONObject

class SkiPlusAuthRepository : BaseRepository<SkiPlusAuthService>(SkiPlusAuthService::class.java, SkiPlusApiServiceBuilder())
{
    /**
     * The User object itself is the request body.
     */
    fun auth(user: User, callback: ApiCache.Callback<LoginResponse>) {
        val call = service.auth(user)
        makeCall(call, CacheStrategy.NO_CACHE, callback)
    }

    /**
     * Builds a JSON body by hand for the email-and-password endpoint. It uses the same date
     * pattern as SkiPlusLoginManager.
     */
    fun oldEmailAndPasswordAuth(email: String, password: String, cguAcceptDate: DateTime?, callback: ApiCache.Callback<LoginResponse>) {
        val payload = JSONObject()
        payload.put("email", email)
        payload.put("password", password)
        // A missing date leaves out the cguAcceptDate key entirely rather than sending it as null.
        if (cguAcceptDate != null) {
            payload.put("cguAcceptDate", cguAcceptDate.toString("yyyy-MM-dd HH:mm:ss"))
        }

        val call = service.oldEmailAndPasswordAuth(payload)
        makeCall(call, CacheStrategy.NO_CACHE, callback)
    }

}
