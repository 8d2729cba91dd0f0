/*
 * Shows a login screen whose options come from a configuration fetched through LoginManager.
 * onViewCreated switches the window to resize for the keyboard. The @AfterViews hook binds the
 * views, applies the background and header, and starts loadConfiguration. The configuration
 * callback then shows the matching provider buttons and switches the UIStateDelegate from loading
 * to data. Each login attempt goes back through the same manager with a callback; success either
 * starts the module for sourceIdToLaunch or removes this fragment, and onDestroy restores the
 * saved keyboard mode.
 */
package fr.zenberel.modules.login.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.squareup.picasso.Picasso

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.analytics.AnalyticsHelper
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.model.item.Network
import fr.zenberel.modules.common.navigation.NavigationListener
import fr.zenberel.modules.common.navigation.topbar.TopBarConfig
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.modules.common.ui.WebViewFragment_
import fr.zenberel.modules.common.utils.DialogUtils
import fr.zenberel.modules.common.utils.Logger
import fr.zenberel.modules.common.utils.UiUtils
import fr.zenberel.modules.login.R
import fr.zenberel.modules.login.core.LoginManager
import fr.zenberel.modules.login.core.model.Profile
import fr.zenberel.modules.login.core.model.config.Configuration
import fr.zenberel.modules.login.core.model.config.FacebookProvider
import fr.zenberel.modules.login.core.model.config.InAppProvider

import org.androidannotations.annotations.AfterViews
import org.joda.time.DateTime

open class LoginFragment : AbstractModuleFragment() {

    /**
     * Single manager shared by every login path; afterViews gives it sourceId before any request,
     * and onActivityResult forwards results to it.
     */
    protected val manager = LoginManager()
    /**
     * Captured in onViewCreated and written back in onDestroy; if no window was available it stays
     * 0 and 0 is what gets restored.
     */
    private var originalInputMode: Int = 0
    private lateinit var scrollView: ScrollView
    private lateinit var background: ImageView
    private lateinit var header: ImageView
    private lateinit var info: TextView
    private lateinit var username: TextView
    private lateinit var password: TextView
    private lateinit var loginButton: Button
    private lateinit var forgetPasswordBtn: TextView
    private lateinit var signInBtn: View
    private lateinit var passBtn: View
    private lateinit var facebookLoginBtn: View
    private lateinit var otherProvider: View
    private lateinit var retryButton: View
    private lateinit var stateDelegate: UIStateDelegate

    /**
     * Null until a configuration arrives; onBackPressed reads it to decide whether leaving without
     * logging in is allowed.
     */
    private var configuration: Configuration? = null

    /**
     * 0 means no module to open after login; any other value is looked up in Config on success and
     * also changes the top bar.
     */
    var sourceIdToLaunch: Long = 0L
        protected set
    protected var backgroundColor = Color.WHITE
    /**
     * Must be assigned before afterViews runs, since reading an unassigned lateinit throws; an
     * empty string skips Picasso and leaves only backgroundColor.
     */
    protected lateinit var backgroundImage: String
    protected lateinit var headerImage: String
    protected var displayInformationMessage: Boolean = false
    /**
     * In splash mode the top bar is hidden and a non-mandatory configuration adds the pass button.
     */
    protected var isInSplashScreen: Boolean = false
    private var inAppProvider: InAppProvider? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateViewWithTheme(inflater, container, R.layout.lp_login_fragment)
    }

    /**
     * Every result goes to the manager, whatever the request code, before the base class handles
     * it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        manager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Splash mode wins over sourceIdToLaunch; otherwise, for example with sourceIdToLaunch 12
     * listed in the bottom bar, the navigation icon is set to NOTHING.
     */
    override fun setupTopBarConfig(context: Context) {
        super.setupTopBarConfig(context)
        if (isInSplashScreen) {
            topBarConfig.title = ""
            topBarConfig.isVisible = false
        } else if (sourceIdToLaunch != 0L) {
            if (Config.getInstance().bottomBar.contains(sourceIdToLaunch)) {
                topBarConfig.navigationIconType = TopBarConfig.NavigationIconType.NOTHING
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the activity or its window is null, nothing is saved and originalInputMode keeps its
        // default of 0.
        activity?.window?.let { window ->
            originalInputMode = window.attributes.softInputMode
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    @AfterViews
    protected fun afterViews() {
        scrollView = requireView().findViewById(R.id.scroll_view)
        background = requireView().findViewById(R.id.background)
        header = requireView().findViewById(R.id.header)
        info = requireView().findViewById(R.id.info)
        username = requireView().findViewById(R.id.username)
        password = requireView().findViewById(R.id.password)
        loginButton = requireView().findViewById(R.id.login_btn)
        forgetPasswordBtn = requireView().findViewById(R.id.forget_password_btn)
        passBtn = requireView().findViewById(R.id.pass_btn)
        signInBtn = requireView().findViewById(R.id.sign_in_btn)
        otherProvider = requireView().findViewById(R.id.other_providers)
        facebookLoginBtn = requireView().findViewById(R.id.facebook_login_btn)
        retryButton = requireView().findViewById(R.id.retry_button)

        // Built before loadConfiguration, which immediately sets LOADING through it.
        stateDelegate = UIStateDelegate(getView(), R.id.data)
        manager.sourceId = sourceId

        background.setBackgroundColor(backgroundColor)
        // fit() waits until the view is measured, so the image is loaded at the ImageView's final
        // size and cropped to fill it.
        if (backgroundImage.isNotEmpty()) {
            Picasso.get().load(backgroundImage).fit().centerCrop().into(background)
        }

        if (headerImage.isNotEmpty()) {
            Picasso.get().load(headerImage).fit().centerInside().into(header)
        }

        info.visibility = if (displayInformationMessage) View.VISIBLE else View.GONE

        // Returning false leaves the editor action unconsumed, so the default handling still runs
        // after the simulated click.
        password.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginButton.performClick()
            }
            false
        }

        // Retry repeats the whole fetch, including the switch back to LOADING.
        retryButton.setOnClickListener { loadConfiguration() }

        UiUtils.setKeyboardVisibilityListener(
                requireView(),
                object : UiUtils.OnKeyboardVisibilityListener {
                    override fun onVisibilityChanged(visible: Boolean) {
                        if (visible) {
                            // Scrolls by the username field's bottom plus the header height; for
                            // example, a bottom of 600 and a header of 200 scroll to y = 800.
                            scrollView.scrollTo(0, username.bottom + header.height)
                        }
                    }
                })

        loadConfiguration()
    }

    /**
     * Shows the loading state, then ends in either setConfiguration or an error message; the cache
     * flag and exception passed on success are ignored.
     */
    fun loadConfiguration() {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING)
        manager.getConfiguration(
                object : ApiCache.Callback<Configuration> {

                    override fun onDataRetrieved(
                            data: Configuration,
                            expirationDate: DateTime,
                            wasInCache: Boolean,
                            e: Exception?
                    ) {
                        setConfiguration(data)
                    }

                    override fun onDataNotRetrieved(e: Exception?) {
                        // The callback may arrive after the fragment is detached, when reading
                        // resources would throw.
                        if (context == null) {
                            return
                        }
                        stateDelegate.error(resources.getString(R.string.rest_errorGeneric))
                    }
                })
    }

    /**
     * Returns early when detached, so the views are left untouched and configuration is not
     * stored.
     */
    fun setConfiguration(configuration: Configuration) {
        if (context == null) {
            return
        }

        this.configuration = configuration

        // Skipping is offered only on the splash screen and only when the configuration is not
        // mandatory.
        if (!configuration.mandatory && isInSplashScreen) {
            passBtn.visibility = View.VISIBLE
            passBtn.setOnClickListener {
                AnalyticsHelper.getInstance().loginPassed()
                passLogin()
            }
        }

        // If several InAppProviders are listed, each one replaces the previous listeners, so the
        // last one drives the login button. Buttons are only made visible here and are never
        // hidden again on a reload.
        for (provider in configuration.providers) {
            if (provider is InAppProvider) {
                inAppProvider = provider
                if (provider.urlForgotPassword.isNotEmpty()) {
                    forgetPasswordBtn.visibility = View.VISIBLE
                    forgetPasswordBtn.setOnClickListener {
                        AnalyticsHelper.getInstance().loginForgetPassword()
                        val url = provider.urlForgotPassword
                        val fragment =
                                WebViewFragment_
                                        .builder()
                                        .url(url)
                                        .overrideTitle(null)
                                        .alwaysHideActionBar(true)
                                        .build()
                        showUi(fragment, 0)
                    }
                }
                if (provider.urlSignin.isNotEmpty()) {
                    signInBtn.visibility = View.VISIBLE
                    signInBtn.setOnClickListener {
                        val url = provider.urlSignin
                        val fragment =
                                WebViewFragment_
                                        .builder()
                                        .url(url)
                                        .overrideTitle(null)
                                        .alwaysHideActionBar(true)
                                        .build()
                        showUi(fragment, 0)
                    }
                }
                // The provider is captured in the listener, so the form logs in with the
                // configuration's endpoints for that provider.
                loginButton.setOnClickListener { inAppLogin(provider) }
            } else if (provider is FacebookProvider) {
                facebookLoginBtn.visibility = View.VISIBLE
                facebookLoginBtn.setOnClickListener { facebookLogin(provider) }
            }
        }

        // The separator follows the Facebook button; INVISIBLE rather than GONE keeps its space in
        // the layout.
        if (facebookLoginBtn.visibility == View.VISIBLE) {
            otherProvider.visibility = View.VISIBLE
        } else {
            otherProvider.visibility = View.INVISIBLE
        }

        // Switched to DATA only after every listener is set, so no button is shown before it
        // works.
        stateDelegate.setState(UIStateDelegate.UIState.DATA)
    }

    /**
     * Tells the manager the login was cancelled, then removes this fragment through the base
     * class.
     */
    fun passLogin() {
        manager.signalLoginCancel()
        removeFragment(1)
    }

    /**
     * Username and password are read when the login starts; later edits do not affect the running
     * request.
     */
    fun inAppLogin(inAppProvider: InAppProvider) {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING)
        manager.inAppLogin(
                requireContext(),
                inAppProvider,
                username.text.toString(),
                password.text.toString(),
                object : LoginManager.LoginCallback {
                    // No detached check here; onLoginSuccess checks the context only before
                    // opening a source.
                    override fun onSuccess(profile: Profile) {
                        Logger.info("In app login")
                        onLoginSuccess()
                    }

                    // The redirect URL is wrapped in a Network model and handed to the base
                    // class's redirect handling.
                    override fun onRedirect(url: String) {
                        if (context == null) {
                            return
                        }
                        redirectDataModel(Network(null, url, false))
                    }

                    override fun onError(message: String?) {
                        // The form is restored before the detached check, and the failure is
                        // recorded with an empty message when none is given.
                        stateDelegate.setState(UIStateDelegate.UIState.DATA)
                        AnalyticsHelper.getInstance().loginFailed(message ?: "")
                        if (context == null) {
                            return
                        }
                        DialogUtils.showErrorDialog(
                                context,
                                message ?: resources.getString(R.string.lp_login_in_app_error)
                        )
                    }
                }
        )
    }

    /**
     * The Facebook flow needs the host activity; the manager is called only when the fragment has
     * one.
     */
    fun facebookLogin(provider: FacebookProvider) {
        stateDelegate.setState(UIStateDelegate.UIState.LOADING)
        val activity = activity
        if (activity != null) {
            manager.facebookLogin(
                    requireContext(),
                    provider,
                    activity,
                    object : LoginManager.LoginCallback {
                        override fun onSuccess(profile: Profile) {
                            Logger.info("Facebook login")
                            onLoginSuccess()
                        }

                        override fun onRedirect(url: String) {
                            if (context == null) {
                                return
                            }
                            redirectDataModel(Network(null, url, false))
                        }

                        override fun onError(message: String?) {
                            // Same recovery as the in-app path, but with the Facebook-specific
                            // fallback message.
                            stateDelegate.setState(UIStateDelegate.UIState.DATA)
                            AnalyticsHelper.getInstance().loginFailed(message ?: "")
                            if (context == null) {
                                return
                            }
                            DialogUtils.showErrorDialog(
                                    context,
                                    message
                                            ?: resources.getString(R.string.lp_login_facebook_error)
                            )
                        }
                    }
            )
        }
    }

    /**
     * With sourceIdToLaunch 12 and a matching source, the parent fragment or else the activity
     * starts it, and the method returns without removing this fragment. If the ID is 0, the
     * fragment is detached or no source matches, this fragment is removed.
     */
    private fun onLoginSuccess() {
        AnalyticsHelper.getInstance().loginSucceed()

        if (sourceIdToLaunch != 0L && context != null) {
            // Directly launch source passed on start
            val source = Config.getInstance().getSource(sourceIdToLaunch)
            if (source != null) {
                val parentFragment = parentFragment
                if (parentFragment is NavigationListener) {
                    parentFragment.startModule(source, true)
                } else if (activity is NavigationListener) {
                    (activity as NavigationListener).startModule(source, true)
                }
                return
            }
        }

        removeFragment(1)
    }

    /**
     * Back is always consumed. It leaves only when a loaded configuration is not mandatory; while
     * loading, or when login is mandatory, pressing back does nothing.
     */
    override fun onBackPressed(): Boolean {
        if (configuration != null && !configuration!!.mandatory) {
            passLogin()
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Restores the keyboard mode the window had before onViewCreated changed it.
        activity?.window?.setSoftInputMode(originalInputMode)
    }
}
