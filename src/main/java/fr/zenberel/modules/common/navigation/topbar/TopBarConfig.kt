package fr.zenberel.modules.common.navigation.topbar

import android.graphics.Color

/**
 * Provides styling of the top bar
 */
data class TopBarConfig(
        /**
         * Controls visibility
         */
        var isVisible: Boolean = true,
        /**
         * Controls the displayed text, unless [.topImage] is defined
         */
        var title: String? = null,
        /**
         * The image to replace the text with.
         * Has priority over [.title]
         */
        var topImage: String? = null,
        /**
         * The color used for the background of the top bar
         */
        var topBarBackgroundColor: Int = Color.WHITE,
        /**
         * The color used for the texts and icons of the top bar
         */
        var topBarContentColor: Int = Color.BLACK,
        /**
         * The status bar background color, defaults to white
         */
        var statusBarBackgroundColor: Int = Color.WHITE,
        /**
         * Define if the status bar texts are dark. Defaults to true
         */
        var hasDarkStatusBarTexts: Boolean = true,
        /**
         * Controls what kind of navigation icon will be used
         */
        var navigationIconType: NavigationIconType = NavigationIconType.DEFAULT) {
    /**
     * Navigation icon modes
     */
    enum class NavigationIconType {
        /**
         * Handled the same as BACK by the delegate: a tinted left arrow that triggers the
         * activity's back handling.
         */
        DEFAULT,
        /**
         * No navigation icon
         */
        NOTHING,
        /**
         * The default back icon
         */
        BACK,
        /**
         * From the app config
         */
        CONFIG_ICON
    }

}
