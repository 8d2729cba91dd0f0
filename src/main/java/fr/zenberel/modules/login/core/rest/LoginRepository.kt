/*
 * Each method builds a call from LoginService and passes it to the base repository's makeCall
 * helpers with the caller's callback, so results arrive only through ApiCache.Callback. The
 * configuration call keeps the caller's maxCache, while the provider calls add a fixed suffix to
 * the URL they are given.
 */
package fr.zenberel.modules.login.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.login.core.model.LoginInput
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.login.core.model.config.Configuration

import okhttp3.ResponseBody

/**
 * Repository of the login's remote API. The provider's calls go to {url}/login, /logout and /token
 * and are never cached.
 */
class LoginRepository : BaseRepository<LoginService>(LoginService::class.java, ApiServiceBuilder()) {

    fun getConfiguration(sourceId: Long, maxCache: Int, callback: ApiCache.Callback<Configuration>) {
        // The service answers with a ResultDTO around the Configuration, so the ResultDTO variant
        // is used to hand the bare Configuration to the callback.
        makeCallWithResultDTOResponse(service.getConfiguration(sourceId), maxCache, callback)
    }

    fun login(url: String, username: String, password: String, callback: ApiCache.Callback<Profile>) {
        // Plain string joining: a base of "api" becomes "api/login". The username and password
        // travel in the LoginInput body.
        makeCall(service.login("$url/login", LoginInput(username, password)), CacheStrategy.NO_CACHE, callback)
    }

    fun logout(url: String, specific: Any, callback: ApiCache.Callback<ResponseBody>) {
        makeCall(service.logout("$url/logout", specific), CacheStrategy.NO_CACHE, callback)
    }

    fun token(url: String, specific: Any, callback: ApiCache.Callback<Profile>) {
        makeCall(service.token("$url/token", specific), CacheStrategy.NO_CACHE, callback)
    }
}
