/*
 * Connects the login module to the module framework. It starts the Facebook SDK, builds the login
 * fragment from a Source's styling keys, and reports a user as signed in when LoginManager can
 * load a stored profile. The settings list depends on that same profile check: a signed-in user
 * gets a confirmed logout entry and an optional account page, and anyone else gets an entry that
 * starts this module through the hosting activity. getLoginFragment uses the base factory's
 * getFragmentBuilder and adds launch options only when the result is LoginFragment_'s builder.
 */
package fr.zenberel.modules.login

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.facebook.FacebookSdk
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.BaseJavascriptInterface
import fr.zenberel.modules.common.BaseModuleFactory
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.modules.moduleLogin.LoginInterface
import fr.zenberel.modules.common.navigation.NavigationListener
import fr.zenberel.modules.common.settings.SettingsItem
import fr.zenberel.modules.common.settings.SettingsItemAction
import fr.zenberel.modules.common.settings.SettingsItemNamedAction
import fr.zenberel.modules.common.settings.SettingsSectionHeader
import fr.zenberel.modules.common.ui.BaseWebViewFragment
import fr.zenberel.modules.common.utils.ColorUtils
import fr.zenberel.modules.common.utils.Logger
import fr.zenberel.modules.login.core.LoginManager
import fr.zenberel.modules.login.ui.LoginFragment_
import org.androidannotations.api.builder.FragmentBuilder

class ModuleLoginFactory : BaseModuleFactory(), LoginInterface {

    override fun getType() = ModuleType.LOGIN

    /**
     * Starts Facebook's SDK, which its LoginManager needs; the SDK's own start-up provider is not
     * in the app's manifest.
     */
    override fun initialize(context: Context) {
        // The check means a repeated initialize call does not run the deprecated start-up again.
        if (!FacebookSdk.isInitialized()) {
            @Suppress("DEPRECATION")
            FacebookSdk.sdkInitialize(context.applicationContext)
        }
    }

    override fun buildFragmentBuilder( context: Context, args: Source): FragmentBuilder<*, out AbstractModuleFragment?>? {
        // Missing image keys fall back to an empty string, while backgroundColor is passed to
        // ColorUtils.parseColor without a default.
        val backgroundImage = args.getString("backgroundImage", "");
        val headerImage = args.getString("headerImage", "")
        val backgroundColor = ColorUtils.parseColor(args.getString("backgroundColor"))
        return LoginFragment_.builder()
            .backgroundColor(backgroundColor)
            .backgroundImage(backgroundImage)
            .headerImage(headerImage);
    }

    override fun getModuleSettings( activity: Activity, args: Source): List<SettingsItem>? {
        val settings: MutableList<SettingsItem> = ArrayList()
        settings.add(SettingsSectionHeader(activity.getString(R.string.lp_login_settings_section_title)))

        // Account part
        val loginManager = LoginManager()
        // Whether a profile loads decides which entries the settings list gets.
        val profile = loginManager.loadProfile()
        if (profile != null) {
            LoginManager().loadProfile()
            // Logout happens only after the user confirms with "yes". It runs on the application
            // context, and both callbacks relaunch the app's launch activity with CLEAR_TOP and
            // CLEAR_TASK, so the screen is reset whatever the logout result.
            val logout = {
                AlertDialog.Builder(activity)
                    .setMessage(R.string.lp_login_settings_logout_confirmation_msg)
                    .setPositiveButton(android.R.string.yes) { dialog: DialogInterface?, which: Int ->
                        LoginManager().logout( activity.applicationContext, object : LoginManager.LogoutCallback {
                                override fun onSuccess() {
                                    val i =
                                        activity.packageManager.getLaunchIntentForPackage(activity.getPackageName())
                                    // getLaunchIntentForPackage returns null when the package has
                                    // no launch activity, in which case nothing is started.
                                    if (i != null) {
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        activity.startActivity(i)
                                    }
                                }

                                override fun onError( error: String?) {
                                    Logger.warn("Error during logout: $error")
                                    // Still redirect to the app's launch screen
                                    val i =
                                        activity.packageManager.getLaunchIntentForPackage(activity.getPackageName())
                                    // Same relaunch as onSuccess, so a failed logout is only
                                    // logged.
                                    if (i != null) {
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        activity.startActivity(i)
                                    }
                                }
                            }
                        )
                    }
                    .setNegativeButton(android.R.string.no, null)
                    .create()
                    .show()
                Unit
            }
            // The row shows the profile's full name as its title and the logout label as its
            // action.
            settings.add(SettingsItemNamedAction(profile.fullname, activity.getString(R.string.lp_login_settings_logout), logout))

            val myAccountUrl = args.getString("myAccountUrl")
            // A missing or blank URL, such as "  ", adds no account row.
            if (myAccountUrl != null && !myAccountUrl.isBlank()) {
                // The trailing Unit makes the lambda's type match the action parameter.
                val action = { Config.showUi(activity, Config.getWeb(null, myAccountUrl)); Unit }
                settings.add(SettingsItemAction(activity.getString(R.string.lp_login_my_account), action))
            }
        }
        else {
            // If the activity does not implement NavigationListener, tapping this entry does
            // nothing.
            val action = {
                if (activity is NavigationListener) {
                    activity.startModule(args, false)
                }}
            settings.add(SettingsItemAction(activity.getString(R.string.lp_login_settings_login), action))
        }

        return settings
    }

    override fun getJavascriptInterface( webViewFragment: BaseWebViewFragment): BaseJavascriptInterface? {
        return LoginJavascriptInterface(webViewFragment, type)
    }

    /**
     * Returns false when the key is absent.
     */
    fun launchOnStartup( args: Source): Boolean {
        return args.getBoolean("launchOnStartup", false)
    }

    override fun isConnected(): Boolean {
        // A fresh LoginManager is created on each call, so the answer always reflects the
        // currently stored profile.
        return LoginManager().loadProfile() != null
    }

    override fun getLoginFragment(context: Context, source: Source, sourceIdToLaunch: Long, displayInformationMessage: Boolean): FragmentBuilder<*, out AbstractModuleFragment?>? {
        val fragmentBuilder = getFragmentBuilder(/* context= */ context, /* source= */ source)
        // With any other builder type the method returns null, so callers must handle a missing
        // login fragment.
        if( fragmentBuilder is LoginFragment_.FragmentBuilder_ ) {
            fragmentBuilder.sourceIdToLaunch(sourceIdToLaunch)
            fragmentBuilder.displayInformationMessage(displayInformationMessage)
            return fragmentBuilder
        }
        return null
    }
}
