/*
 * Turns a login profile into a User record, sends it through SkiPlusAuthRepository and maps the
 * server's status code to a LoginCallback method. The caller learns the outcome only through that
 * callback: success with the returned user, a request to accept the terms of use, or failure.
 */
package fr.zenberel.skiplus.modules.core.core

import android.content.Context
import fr.zenberel.modules.common.AbstractManager
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.skiplus.modules.core.core.model.LoginResponse
import fr.zenberel.skiplus.modules.core.core.model.User
import fr.zenberel.skiplus.modules.core.core.rest.SkiPlusAuthRepository
import org.joda.time.DateTime
import java.util.Locale

open class SkiPlusLoginManager(context: Context) : AbstractManager() {

    /**
     * Each manager owns its own repository, created when the manager is constructed.
     */
    private val repository: SkiPlusAuthRepository = SkiPlusAuthRepository()

    open fun login(profile: Profile, cguAcceptDate: DateTime?, callback: LoginCallback) {
        val user = User()
        user.email = profile.email
        user.firstname = profile.firstname
        user.name = profile.lastname
        user.birthdate = profile.birthdate
        user.provider = profile.providerType
        user.providerUserId = profile.username
        // The language code comes from the device's default locale, for example "fr", not from the
        // profile.
        user.lang = Locale.getDefault().language
        // Without an acceptance date the field stays null. A given date is formatted with the
        // pattern the server parses.
        user.cguAcceptDate = cguAcceptDate?.toString("yyyy-MM-dd HH:mm:ss")

        repository.auth(user, object : ApiCache.Callback<LoginResponse> {
            override fun onDataRetrieved(data: LoginResponse, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                // Status 0 counts as success only if a user came back. A 0 with no user falls
                // through to onFailed.
                when (data.statut) {
                    0 -> if (data.user != null) {
                        callback.onSucceed(data.user)

                    } else {
                        callback.onFailed()
                    }
                    // Terms of use must be accepted before logging in
                    -10, -11, -12 -> callback.onCCUAcceptanceNeeded()
                    else -> callback.onFailed()
                }
            }

            // Network or server errors also end in onFailed, so the caller cannot tell them apart
            // from a rejected login.
            override fun onDataNotRetrieved(e: Exception?) {
                callback.onFailed()
            }
        })
    }

    interface LoginCallback {
        fun onSucceed(user: User)
        fun onFailed()
        fun onCCUAcceptanceNeeded()
    }
}
