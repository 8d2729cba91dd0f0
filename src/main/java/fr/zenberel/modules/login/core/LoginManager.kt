/*
 * Manages one stored user profile across two sign-in kinds: username and password against an
 * in-app endpoint, and Facebook. Each login path fetches or builds a Profile, attaches its
 * provider, saves it in Hawk under PROFILE_KEY, posts a UserLoginEvent on the default EventBus,
 * and then calls the caller's callback. logout and token load that stored profile and pick the
 * in-app or Facebook variant by the provider's runtime type. Every run of the in-app or Facebook
 * logout variant clears the stored profile and the WebView cookies, even when the server call
 * fails. facebookLogin has to run before onActivityResult can forward anything, because it creates
 * the callback manager that onActivityResult feeds.
 */
package fr.zenberel.modules.login.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginResult
import com.fasterxml.jackson.databind.ObjectMapper
import com.orhanobut.hawk.Hawk
import fr.zenberel.modules.common.AbstractManager
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheManager
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.common.rest.exception.HttpErrorException
import fr.zenberel.modules.login.core.model.Error
import fr.zenberel.modules.login.core.model.FacebookUser
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.login.core.model.config.Configuration
import fr.zenberel.modules.login.core.model.config.FacebookProvider
import fr.zenberel.modules.login.core.model.config.InAppProvider
import fr.zenberel.modules.login.core.rest.LoginRepository
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime
import com.facebook.login.LoginManager as FacebookLoginManager

/**
 * Every member is open, so a subclass can replace any single step, such as where the profile is
 * stored.
 */
open class LoginManager : AbstractManager() {

    /**
     * onRedirect gets the server's redirectUrl in place of onSuccess whenever that URL is
     * non-blank, and nothing is saved in that case.
     */
    interface LoginCallback {
        fun onSuccess(profile: Profile)
        fun onError(message: String? = null)
        fun onRedirect(url: String)
    }

    /**
     * onAccessForbidden is reached only from inAppToken, when the server answers with HTTP 403.
     */
    interface TokenCallback {
        fun onSuccess(profile: Profile)
        fun onError(message: String? = null)
        fun onRedirect(url: String)
        fun onAccessForbidden()
    }

    interface LogoutCallback {
        fun onSuccess()
        fun onError(message: String? = null)
    }

    /**
     * Login and token events are posted after the profile is saved, logout events before it is
     * cleared, and all three carry the Context passed into the call.
     */
    data class UserLoginEvent(val context: Context, val profile: Profile)
    data class UserTokenEvent(val context: Context, val profile: Profile)
    data class UserLogoutEvent(val context: Context, val profile: Profile)
    /**
     * Only signalLoginCancel posts this; a cancelled Facebook login reports onError instead.
     */
    class UserLoginCancelEvent

    companion object {
        const val PROFILE_KEY = "PROFILE_KEY"
    }

    /**
     * Set only by facebookLogin, and each call replaces it; onActivityResult checks isInitialized
     * before using it.
     */
    private lateinit var facebookCallbackManager: CallbackManager

    private val repository = LoginRepository()

    /**
     * Runs on every construction, and once the legacy entry has been moved it is deleted, so later
     * runs find nothing to migrate.
     */
    init {
        migrateToHawk()
    }

    // Moves a profile stored in the legacy cache into Hawk.
    @Deprecated("")
    open fun migrateToHawk() {
        // A missing legacy entry yields null and leaves Hawk untouched.
        val profile = CacheManager.getInstance().get(PROFILE_KEY) as Profile?

        if (null !== profile) {
            Hawk.put(PROFILE_KEY, profile)
            // Deleted after copying so that a later construction cannot copy the old profile over
            // one saved since.
            CacheManager.getInstance().del(PROFILE_KEY)
        }
    }

    open fun getConfiguration(callback: ApiCache.Callback<Configuration>) {
        repository.getConfiguration(sourceId, CacheStrategy.ASYNC_IF_NEEDED, callback)
    }

    open fun inAppLogin(context: Context,
                   provider: InAppProvider,
                   username: String, password: String,
                   callback: LoginCallback) {
        repository.login(provider.urlApiLogin, username, password, object : ApiCache.Callback<Profile> {
            override fun onDataRetrieved(data: Profile, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                // A non-blank redirectUrl ends the login here: no provider is set, nothing is
                // saved, and no event is posted.
                if (!data.redirectUrl.isNullOrBlank()) {
                    callback.onRedirect(data.redirectUrl!!)
                } else {
                    // The provider must be set before saving, because logout and token choose
                    // their path from its runtime type.
                    data.provider = provider

                    saveProfile(data)

                    EventBus.getDefault().post(UserLoginEvent(context, data))

                    callback.onSuccess(data)
                }
            }

            override fun onDataNotRetrieved(e: Exception?) {
                var message: String? = null

                // Only HTTP error bodies are parsed, and the message stays null unless the error
                // field is exactly "displayable_error"; a parse failure or any other exception
                // gives onError(null).
                if (e is HttpErrorException) {
                    try {
                        val error = ObjectMapper().readValue(e.body, Error::class.java)

                        if (error.error == "displayable_error") {
                            message = error.errorDescription
                        }
                    } catch (ignored: Exception) {
                    }
                }

                callback.onError(message)
            }
        })
    }

    open fun facebookLogin(context: Context, provider: FacebookProvider, activity: Activity, callback: LoginCallback) {
        // A fresh CallbackManager is created each time and registered on the shared Facebook
        // LoginManager, and it receives the result of the login started below.
        facebookCallbackManager = CallbackManager.Factory.create()

        FacebookLoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)

        FacebookLoginManager.getInstance().registerCallback(facebookCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // The Graph "me" request runs only after Facebook login succeeds; it maps the
                // response into a Profile, or reports onError() when the response is missing or
                // carries an error.
                val request = GraphRequest.newMeRequest(loginResult.accessToken) { jsonObject, response ->
                    if (response != null && null === response.error) {
                        val facebookUser = ObjectMapper().readValue(response.rawResponse, FacebookUser::class.java)

                        val profile = Profile()
                        profile.providerType = "FACEBOOK"
                        // The Facebook id becomes the username, and any null field leaves the
                        // Profile's default in place.
                        facebookUser.id?.let { profile.username = it }
                        facebookUser.firstName?.let { profile.firstname = it }
                        facebookUser.lastName?.let { profile.lastname = it }
                        facebookUser.email?.let { profile.email = it }
                        profile.provider = provider

                        saveProfile(profile)

                        EventBus.getDefault().post(UserLoginEvent(context, profile))

                        callback.onSuccess(profile)
                    } else {
                        callback.onError()
                    }
                }

                val parameters = Bundle()
                // Limits the Graph response to the four fields that FacebookUser maps.
                parameters.putString("fields", "id,first_name,last_name,email")

                request.parameters = parameters
                request.executeAsync()
            }

            // Cancel and failure both reach the caller as onError() with no message.
            override fun onCancel() {
                callback.onError()
            }

            override fun onError(exception: FacebookException) {
                callback.onError()
            }
        })

        // Starts the flow; its result arrives only if the host activity forwards its
        // onActivityResult to this manager.
        FacebookLoginManager.getInstance().logInWithReadPermissions(activity, listOf("email", "public_profile"))
    }

    open fun logout(context: Context, callback: LogoutCallback) {
        // With no stored profile it reports "Not connected" and clears nothing.
        val profile = loadProfile()

        if (null !== profile) {
            when (profile.provider) {
                is InAppProvider -> {
                    inAppLogout(context, profile, callback)
                }
                is FacebookProvider -> {
                    facebookLogout(context, profile, callback)
                }
                else -> {
                    callback.onError("Unknown provider")
                }
            }
        } else {
            callback.onError("Not connected")
        }
    }

    open fun inAppLogout(context: Context, profile: Profile, callback: LogoutCallback) {
        // The server call needs profile.specific; without it there is no server session to end, so
        // the profile is cleared locally and success is reported.
        if (profile.specific != null) {
            val provider = profile.provider as? InAppProvider

            if (provider != null) {
                repository.logout(provider.urlApiLogin, profile.specific!!, object : ApiCache.Callback<ResponseBody> {
                    override fun onDataRetrieved(data: ResponseBody, expirationDate: DateTime, wasInCache: Boolean, e: java.lang.Exception?) {
                        EventBus.getDefault().post(UserLogoutEvent(context, profile))

                        clearProfile()

                        callback.onSuccess()
                    }

                    // A failed server logout still posts the event and clears the profile locally;
                    // only the callback differs from the success case.
                    override fun onDataNotRetrieved(e: java.lang.Exception?) {
                        EventBus.getDefault().post(UserLogoutEvent(context, profile))

                        clearProfile()

                        callback.onError()
                    }
                })
            } else {
                // Reached only when this is called directly with a provider that is not
                // InAppProvider, since logout dispatches on that type.
                EventBus.getDefault().post(UserLogoutEvent(context, profile))

                clearProfile()

                callback.onError()
            }
        } else {
            EventBus.getDefault().post(UserLogoutEvent(context, profile))

            clearProfile()

            callback.onSuccess()
        }
    }

    open fun facebookLogout(context: Context, profile: Profile, callback: LogoutCallback) {
        // Facebook logOut is skipped when no access token is current, but the local clear and
        // onSuccess happen either way.
        if (AccessToken.getCurrentAccessToken() != null) {
            FacebookLoginManager.getInstance().logOut()
        }

        EventBus.getDefault().post(UserLogoutEvent(context, profile))

        clearProfile()

        callback.onSuccess()
    }

    /**
     * Re-checks the stored session and dispatches like logout; an unknown provider or missing
     * profile gives an error message.
     */
    open fun token(context: Context, callback: TokenCallback) {
        val profile = loadProfile()

        if (null != profile) {
            when (profile.provider) {
                is InAppProvider -> {
                    inAppToken(context, profile, callback)
                }
                is FacebookProvider -> {
                    facebookToken(context, profile, callback)
                }
                else -> {
                    callback.onError("Unknown provider")
                }
            }
        } else {
            callback.onError("Not connected")
        }
    }

    open fun inAppToken(context: Context, profile: Profile, callback: TokenCallback) {
        if (profile.specific != null) {
            val provider = profile.provider as? InAppProvider

            if (provider != null) {
                repository.token(provider.urlApiLogin, profile.specific!!, object : ApiCache.Callback<Profile> {
                    override fun onDataRetrieved(data: Profile, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                        if (!data.redirectUrl.isNullOrBlank()) {
                            callback.onRedirect(data.redirectUrl!!)
                        } else {
                            // The refreshed Profile from the server is saved in place of the old
                            // one, so the stored provider is copied onto it to keep future
                            // dispatch working.
                            data.provider = profile.provider

                            saveProfile(data)

                            EventBus.getDefault().post(UserTokenEvent(context, data))

                            callback.onSuccess(data)
                        }
                    }

                    override fun onDataNotRetrieved(e: Exception?) {
                        // HTTP 403 maps to onAccessForbidden, and any other HTTP code or exception
                        // maps to onError(); the stored profile is kept on every failure.
                        if (e is HttpErrorException) {
                            when (e.code) {
                                403 -> callback.onAccessForbidden()
                                else -> callback.onError()
                            }
                        } else {
                            callback.onError()
                        }
                    }
                })
            } else {
                callback.onError()
            }
        } else {
            // Without profile.specific there is nothing to refresh, so the stored profile is
            // returned unchanged with no network call.
            callback.onSuccess(profile)
        }
    }

    open fun facebookToken(context: Context, profile: Profile, callback: TokenCallback) {
        // Returns the stored profile as is, without checking with Facebook.
        callback.onSuccess(profile)
    }

    /**
     * Used so listeners waiting on the login flow can react to a cancel made outside this class's
     * login methods.
     */
    open fun signalLoginCancel() {
        EventBus.getDefault().post(UserLoginCancelEvent())
    }

    open fun saveProfile(profile: Profile) {
        Hawk.put(PROFILE_KEY, profile)
    }

    open fun clearProfile() {
        Hawk.delete(PROFILE_KEY)

        // Passing null means no completion callback; flush then writes the cookie removal to
        // persistent storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    open fun loadProfile(): Profile? {
        return Hawk.get(PROFILE_KEY)
    }

    /**
     * The host activity must call this from its own onActivityResult; before any facebookLogin it
     * does nothing.
     */
    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (::facebookCallbackManager.isInitialized) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }
}
