/*
 * Serves the login bridge of a web page: the page's script calls the annotated methods, which read
 * the stored profile through the login manager and answer through the base class's callback
 * helpers. When no usable profile exists, authenticate and an access-forbidden token reply store a
 * pending success and cancel callback, then open the first configured login source as a fragment.
 * Login results arrive later as event bus events on the main thread and run whichever callbacks
 * were stored last. The instance listens on the event bus from construction until its page
 * fragment is destroyed.
 */
package fr.zenberel.modules.login

import android.content.Context
import android.content.ContextWrapper
import android.webkit.JavascriptInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import fr.zenberel.modules.common.BaseJavascriptInterface
import fr.zenberel.modules.common.ModuleFragmentListener
import fr.zenberel.modules.common.analytics.AnalyticsHelper
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter
import fr.zenberel.modules.common.ui.BaseWebViewFragment
import fr.zenberel.modules.common.ui.WebViewFragment_
import fr.zenberel.modules.login.core.LoginManager
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.login.ui.LoginFragment_

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginJavascriptInterface (webViewFragment: BaseWebViewFragment, moduleType: ModuleType) : BaseJavascriptInterface(webViewFragment, moduleType) {

    private val manager: LoginManager = LoginManager()
    /**
     * Pending reply for the current login attempt; each new attempt replaces it, and it is not
     * cleared after it runs.
     */
    private var loginSucceedCallback: ((profile: Profile) -> Any?)? = null
    private var loginCanceledCallback: (() -> Any?)? = null

    init {
        // Configured once at construction, before any bridge method can run.
        CustomJacksonHttpMessageConverter.configureObjectMapper(jsonMapper)
        // The default event bus rejects registering the same subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Unregistered when the page's fragment is destroyed, not with its view: a login opened
        // from the page answers it while the fragment waits on the back stack.
        webViewFragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                EventBus.getDefault().unregister(this)
            }
        })
    }

    /**
     * Delivered on the main thread; nothing happens if no login was requested, since the callbacks
     * are then still null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginManager.UserLoginEvent) {
        loginSucceedCallback?.invoke(event.profile)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginManager.UserLoginCancelEvent) {
        loginCanceledCallback?.invoke()
    }

    @JavascriptInterface
    fun getProfile() {
        // Answers with the stored profile, or with no argument when none is stored; unlike
        // authenticate it never opens a login screen.
        val profile = manager.loadProfile()
        if (profile != null) {
            callCallback(profile)
        } else {
            callCallbackWithoutArg()
        }
    }

    /**
     * With a profile already stored, answers at once without opening the login screen.
     */
    @JavascriptInterface
    fun authenticate() {
        // If there is already a profile
        manager.loadProfile()?.let {
            callCallback(it)
        } ?: kotlin.run {
            this.loginSucceedCallback = { profile ->
                callCallback("authenticate", profile)
            }
            this.loginCanceledCallback = {
                callCallbackWithoutArg("authenticate")
            }

            // Launch login
            Config.getInstance().getFirstSourceForKey(ModuleType.LOGIN)?.let {
                openLoginModule(it)
            } ?: kotlin.run {
                callCallbackWithError("authenticate", "No login module")
            }
        }
    }

    @JavascriptInterface
    fun logout() {
        manager.loadProfile()?.let {
            // requireContext throws if the fragment is no longer attached.
            manager.logout(webViewFragment.requireContext(), object : LoginManager.LogoutCallback {

                override fun onSuccess() {
                    callCallbackWithoutArg("logout")
                }

                override fun onError(message: String?) {
                    callCallbackWithError("logout", message ?: "")
                }
            })
        } ?: kotlin.run {
            // No stored profile means nothing to log out; the page gets an empty answer.
            callCallbackWithoutArg()
        }
    }

    @JavascriptInterface
    fun token() {
        // If there is already a profile
        manager.loadProfile()?.let {

            // Get token
            manager.token(webViewFragment.requireContext(), object: LoginManager.TokenCallback {
                override fun onSuccess(profile: Profile) {
                    callCallback("token", profile)
                }

                override fun onError(message: String?) {
                    callCallbackWithError("token", message ?: "")
                }

                // The manager asks for a page to be shown; it opens in a new web view fragment.
                override fun onRedirect(url: String) {
                    openUrl(url)
                }

                // Access refused: handled like authenticate without a profile, storing callbacks
                // and opening the login screen.
                override fun onAccessForbidden() {
                    loginSucceedCallback = { profile ->
                        callCallback("token", profile)
                    }
                    loginCanceledCallback = {
                        callCallbackWithoutArg("token")
                    }

                    // Launch login
                    Config.getInstance().getFirstSourceForKey(ModuleType.LOGIN)?.let {
                        openLoginModule(it)
                    } ?: kotlin.run {
                        callCallbackWithError("token", "No login module")
                    }
                }
            })
        } ?: kotlin.run {
            callCallbackWithoutArg()
        }
    }

    @JavascriptInterface
    fun continueAsGuest() {
        // Records the skipped login and answers the page before closing screens.
        AnalyticsHelper.getInstance().loginPassed()
        callCallbackWithoutArg()
        // The fragment's context is the hosting listener, or a wrapper of it: unwrap one level then.
        var context: Context = webViewFragment.requireContext()
        if (context !is ModuleFragmentListener && context is ContextWrapper) {
            context = context.baseContext
        }
        if (context is ModuleFragmentListener) {
            context.removeFragment(2)
        }
    }

    /**
     * Opens the login screen only when the context is a fragment listener and the source's builder
     * is the login fragment's builder; otherwise nothing opens and the pending callbacks are never
     * run.
     */
    fun openLoginModule(source: Source) {
        var context: Context = webViewFragment.requireContext()
        if (context !is ModuleFragmentListener && context is ContextWrapper) {
            context = context.baseContext
        }
        if (context is ModuleFragmentListener) {

            // Create fragment builder
            val fragmentBuilder = source.factory.getFragmentBuilder(context, source)

            // Cast fragment builder to special Login builder
            if (fragmentBuilder is LoginFragment_.FragmentBuilder_) {
                val loginBuilder = fragmentBuilder

                // Fill its parameter
                loginBuilder.sourceIdToLaunch(source.id)
                loginBuilder.displayInformationMessage(true)

                // Launch it
                context.openFragment(loginBuilder.build())
            }
        }
    }

    /**
     * Shows the given URL in a new web view fragment, using the same one-level context unwrap as
     * openLoginModule.
     */
    fun openUrl(url: String) {
        var context: Context = webViewFragment.requireContext()
        if (context !is ModuleFragmentListener && context is ContextWrapper) {
            context = context.baseContext
        }
        if (context is ModuleFragmentListener) {
            val fragment = WebViewFragment_.FragmentBuilder_()
                    .url(url)
                    .build()
            context.openFragment(fragment)
        }
    }
}
