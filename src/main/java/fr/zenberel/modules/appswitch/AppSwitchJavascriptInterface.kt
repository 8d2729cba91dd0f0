/*
 * Gives the web view's JavaScript a method that answers with the app switch module's favourite app
 * ids, returned through the base interface's callCallback.
 */
package fr.zenberel.modules.appswitch

import android.webkit.JavascriptInterface

import fr.zenberel.modules.common.BaseJavascriptInterface
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.modules.moduleAppSwitch.AppSwitchInterface
import fr.zenberel.modules.common.ui.BaseWebViewFragment

class AppSwitchJavascriptInterface(webViewFragment: BaseWebViewFragment,
                                   moduleType: ModuleType)
  : BaseJavascriptInterface(webViewFragment, moduleType) {

  @JavascriptInterface
  fun getSelectedAppIds() {
    val callbackResponse: List<Int>
    val source = Config.getInstance().getFirstSourceForKey(ModuleType.APP_SWITCH)

    // When no APP_SWITCH source is configured or its factory is no AppSwitchInterface, the
    // callback gets an empty list.
    val appSwitchInterface = source?.factory as? AppSwitchInterface
    callbackResponse = appSwitchInterface
        ?.getFavoriteAppIds(false) ?: listOf()

    callCallback(callbackResponse)
  }

}
