/*
 * Applies the TopBarConfig of the current fragment to the activity's toolbar, its status bar and
 * an accessibility spacer view. The constructor looks up the views and installs the toolbar as the
 * support action bar. update() then runs in a fixed order: status bar, menu invalidation, image or
 * title, colors, navigation icon, final visibility and spacer height. The spacer's on/off state
 * and its single running animator persist across updates. Companion helpers act directly on any
 * Activity's window or menu without needing an instance.
 */
package fr.zenberel.modules.common.navigation.topbar

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import fr.zenberel.modules.common.AbstractActivity
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.R
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.navigation.NavigationListener
import fr.zenberel.modules.common.navigation.topbar.TopBarConfig.NavigationIconType
import fr.zenberel.modules.common.utils.DeviceUtils
import fr.zenberel.modules.common.utils.DrawableUtils.getTintedDrawable
import fr.zenberel.modules.common.utils.PicassoUtil
import fr.zenberel.modules.common.utils.StringUtils.hasLength

/**
 * The toolbar and accessibility_spacer views must exist in the activity's layout before
 * construction, because the non-null assertions throw otherwise; the topImage view is optional.
 */
class TopBarDelegate(private val activity: AbstractActivity) {

    private val toolbar: Toolbar
    /**
     * Null when the layout has no topImage view, in which case titles are always shown as text.
     */
    private val topImageView: ImageView?
    private lateinit var target: Target
    private val accessibilitySpacer: View
    /**
     * Changed only by toggleAccessibilitySpacer, so each update() call reapplies whatever state
     * the user last chose.
     */
    private var isAccessibilitySpacerVisible: Boolean = false
    /**
     * Kept so that a new spacer animation can cancel one that is still running.
     */
    private var accessibilitySpacerAnimator: ValueAnimator? = null

    init {
        toolbar = activity.findViewById(R.id.toolbar)!!
        topImageView = activity.findViewById<ImageView>(R.id.topImage)
        accessibilitySpacer = activity.findViewById(R.id.accessibility_spacer)!!

        // Making the toolbar the support action bar lets the options menu and
        // invalidateOptionsMenu target it.
        activity.setSupportActionBar(toolbar)
    }

    fun update(fragment: AbstractModuleFragment) {

        val topBarConfig = fragment.topBarConfig

        setStatusBarColor(activity, topBarConfig.statusBarBackgroundColor)
        setStatusBarText(activity, topBarConfig.hasDarkStatusBarTexts)

        // If we need to show the toolbar
        showTopBar()
        // Requests that the options menu be rebuilt, so its items can be recolored for the new
        // fragment.
        activity.invalidateOptionsMenu()

        // Let's say that image has priority over title
        setTopImageOrTitle(topBarConfig.topImage, topBarConfig.title)

        toolbar.setBackgroundColor(topBarConfig.topBarBackgroundColor)
        toolbar.setTitleTextColor(topBarConfig.topBarContentColor)
        // The content color tints both the navigation and overflow icons, keeping them matched to
        // the title text.
        setNavigationIcon(topBarConfig.navigationIconType, topBarConfig.topBarContentColor)

        // This runs after the unconditional show above, so a config with isVisible false ends up
        // hidden.
        if (topBarConfig.isVisible) {
            showTopBar()
        } else {
            hideTopBar()
        }

        updateAccessibilitySpacer()
    }

    private fun setTopImageOrTitle(topImage: String?, title: String?) {
        // The image loads asynchronously; the text title is cleared only on success, and on error
        // the text title is used instead.
        if (hasLength(topImage) && topImageView != null) {
            Picasso.get().load(topImage!!).into(topImageView, object : Callback {
                override fun onSuccess() {
                    topImageView.visibility = View.VISIBLE
                    toolbar.title = ""
                }

                override fun onError(e: Exception) {
                    setTitle(title)
                }
            })
        } else {
            // Cancelling any pending load stops a late success from an earlier fragment from
            // replacing this title.
            topImageView?.let { Picasso.get().cancelRequest(it) }
            setTitle(title)
        }
    }

    private fun setTitle(title: String?) {
        // INVISIBLE keeps the image's layout space, unlike GONE.
        topImageView?.visibility = View.INVISIBLE
        // A null title leaves the previous toolbar text in place.
        if (title != null) {
            toolbar.title = title
        }
    }

    private fun setNavigationIcon(navigationIconType: NavigationIconType, iconColor: Int) {

        val res = toolbar.resources

        toolbar.overflowIcon = getTintedDrawable(res, R.drawable.ic_action_overflow, iconColor)
        when (navigationIconType) {
            // DEFAULT behaves exactly like BACK, using the left arrow and delegating clicks to
            // onBackPressed.
            NavigationIconType.DEFAULT, NavigationIconType.BACK -> {
                toolbar.navigationIcon = getTintedDrawable(res, R.drawable.ic_arrow_left, iconColor)
                toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        activity.onBackPressed()
                    }
                })
            }
            NavigationIconType.CONFIG_ICON -> {
                val config = Config.getInstance()
                // Only the first icon, at index 0, of the configured top bar is used; null means
                // no icon is shown.
                val leftNavigationIcon = config.topBar.getIcon(0)
                if (leftNavigationIcon != null) {
                    // Icon from the config
                    val creator = leftNavigationIcon.icon.load(toolbar.context, true)

                    // When the config icon yields no request creator, the drawer icon is shown
                    // instead.
                    if (creator != null) {
                        // On a failed load the toolbar keeps whatever navigation icon it already
                        // had.
                        target = object : Target {
                            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                                toolbar.navigationIcon = getTintedDrawable(BitmapDrawable(res, bitmap), iconColor)
                            }

                            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {

                            }

                            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                            }
                        }
                        // The bitmap is resized to a square of lp_common_nav_icon_size, tinted and
                        // centered inside those bounds before it reaches the target.
                        creator
                                .resizeDimen(R.dimen.lp_common_nav_icon_size, R.dimen.lp_common_nav_icon_size)
                                .transform(PicassoUtil.tintTransformation(iconColor))
                                .centerInside()
                                .into(target)
                    } else {
                        toolbar.navigationIcon = getTintedDrawable(res, R.drawable.ic_nav_drawer, iconColor)
                    }

                    // The listener is set whether or not the image loads; when the activity is not
                    // a NavigationListener, a click does nothing.
                    toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            if (activity is NavigationListener) {
                                activity.startModule(leftNavigationIcon.source, true)
                            }
                        }
                    })

                } else {
                    // Display no icon
                    toolbar.navigationIcon = null
                }
            }
            NavigationIconType.NOTHING -> toolbar.navigationIcon = null
        }
    }

    /**
     * This hides the toolbar's parent container, so anything else inside it is hidden too; it has
     * no effect when the parent is not a View.
     */
    fun hideTopBar() {
        if (toolbar.parent is View) {
            (toolbar.parent as View).visibility = View.GONE
        }
    }

    /**
     * Returns the new state so the caller can reflect it, for example in a menu item.
     */
    fun toggleAccessibilitySpacer(): Boolean {
        isAccessibilitySpacerVisible = !isAccessibilitySpacerVisible
        updateAccessibilitySpacer()
        return isAccessibilitySpacerVisible
    }

    private fun updateAccessibilitySpacer() {
        // Cancelling first stops two animators from writing params.height at the same time.
        if (accessibilitySpacerAnimator != null) {
            accessibilitySpacerAnimator!!.cancel()
        }

        // Starts from the current laid-out height, which is 0 before the first layout pass.
        var height = accessibilitySpacer.height
        val deviceHeight = DeviceUtils.getDeviceHeight(accessibilitySpacer.context)

        // Animate the spacer between its current height and half the device height (or zero)
        accessibilitySpacerAnimator = ValueAnimator.ofInt(height, if (isAccessibilitySpacerVisible) deviceHeight / 2 else 0).apply {
            addUpdateListener { animator ->
                val params = accessibilitySpacer.layoutParams as ConstraintLayout.LayoutParams
                params.height = animator.animatedValue as Int
                accessibilitySpacer.layoutParams = params

                height = animator.animatedValue as Int
            }
            start()
        }
    }

    private fun showTopBar() {
        if (toolbar.parent is View) {
            (toolbar.parent as View).visibility = View.VISIBLE
        }
    }

    companion object {

        @JvmStatic
        fun colorMenuIcons(activity: Activity, menu: Menu) {
            // Reads the zenberel_style_navbar_color theme attribute and falls back to black when
            // the theme does not define it.
            val typedArray = activity.obtainStyledAttributes(intArrayOf(R.attr.zenberel_style_navbar_color))
            val color = typedArray.getColor(0, Color.BLACK)
            // A TypedArray must be recycled after reading, before the color is used.
            typedArray.recycle()
            colorMenuIcons(menu, color)
        }

        @JvmStatic
        fun colorMenuIcons(fragment: AbstractModuleFragment, menu: Menu) {
            // Uses the same content color that update() applies to the toolbar, so menu icons
            // match it.
            colorMenuIcons(menu, fragment.topBarConfig.topBarContentColor)
        }

        @JvmStatic
        private fun colorMenuIcons(menu: Menu, @ColorInt iconColor: Int) {
            // Walks the items from last to first: with a size of 3, the post-decrement visits
            // indices 2, 1 and 0.
            var i = menu.size()
            while (i-- > 0) {
                val menuItem = menu.getItem(i)
                menuItem.icon = getTintedDrawable(menuItem.icon, iconColor)
            }
        }

        @JvmStatic
        fun setStatusBarColor(activity: Activity, @ColorInt color: Int) {
            val window = activity.window

            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed to colorize the status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }

        @JvmStatic
        fun setStatusBarText(activity: Activity, hasDarkText: Boolean) {
            // The light status bar flag exists only from API 23 (M); on older devices this call
            // changes nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = activity.window
                val decorView = window.decorView
                var systemUiFlags = decorView.systemUiVisibility
                if (hasDarkText) {
                    // Only the light-status-bar bit is set or cleared, so the other system UI
                    // flags are kept.
                    systemUiFlags = systemUiFlags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    systemUiFlags = systemUiFlags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
                decorView.systemUiVisibility = systemUiFlags
            }
        }

        @JvmStatic
        fun hideStatusBar(activity: Activity) {
            val window = activity.window
            val decorView = window.decorView
            var uiOptions = decorView.systemUiVisibility
            uiOptions = uiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN
            decorView.systemUiVisibility = uiOptions

            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        @JvmStatic
        fun displayStatusBar(activity: Activity) {
            val window = activity.window
            val decorView = window.decorView
            var uiOptions = decorView.systemUiVisibility
            uiOptions = uiOptions and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
            decorView.systemUiVisibility = uiOptions

            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }
}
