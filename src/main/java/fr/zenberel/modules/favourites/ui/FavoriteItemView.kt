/*
 * Renders one favorite row: the item name, an app name, an image loaded with Picasso and a
 * favorite toggle icon. Tapping the icon toggles the item in FavoriteManager, passing
 * subscription-specific messages in subscription mode, and then recolors the icon from the updated
 * state. Tapping the row calls the caller's listener with the row view.
 */
package fr.zenberel.modules.favourites.ui

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.squareup.picasso.Picasso

import fr.zenberel.modules.common.favorite.FavoriteManager
import fr.zenberel.modules.common.model.item.BaseItem
import fr.zenberel.modules.common.utils.ColorUtils
import fr.zenberel.modules.common.utils.DrawableUtils
import fr.zenberel.modules.common.widget.StaticWidgetView
import fr.zenberel.modules.favourites.R

class FavoriteItemView (parent: ViewGroup) : StaticWidgetView(parent, "FAVORITE") {

    private var appName: TextView? = null
    private var favorite: ImageView? = null
    private var image: ImageView? = null

    fun setItem(item: BaseItem, appName: String?, listener: View.OnClickListener) {
        val context = itemView.context

        name?.text = item.getName()
        // Qualified with this@ because the appName parameter shadows the field; null becomes empty
        // text so a recycled row does not keep a previous app name.
        this@FavoriteItemView.appName?.text = appName ?: ""

        image?.let {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            // The placeholder shows until loading finishes; fit() waits for the view's measured
            // size before resizing, and centerCrop matches the CENTER_CROP scale type set just
            // above.
            Picasso.get()
                .load(item.getImageURL())
                .placeholder(R.drawable.widget_placeholder)
                .fit()
                .centerCrop()
                .into(it)
        }

        favorite?.let {
            this.setFavoriteIcon(context, it, item)

            it.setOnClickListener { _ ->
                if (FavoriteManager.isSubscriptionMode()) {
                    FavoriteManager.toggle(
                        context,
                        item,
                        context.getString(R.string.lp_favorite_added_to_subscriptions),
                        context.getString(R.string.lp_favorite_removed_from_subscriptions)
                    )
                } else {
                    FavoriteManager.toggle(context, item)
                }

                // Runs after the toggle so the icon reflects the membership read back from
                // FavoriteManager.
                this.setFavoriteIcon(context, it, item)
            }
        }
        itemView.setOnClickListener(View.OnClickListener {
            listener.onClick(itemView)
        })
    }

    /**
     * Sets or update the FavoriteIcon
     *
     * @param iconView
     * @param item
     */
    private fun setFavoriteIcon(context: Context, iconView: ImageView, item: BaseItem) {
        // Primary theme color when the item is a favorite, light grey otherwise; the same color
        // tints the drawable and also sets the view's tint list.
        val isFavorite = FavoriteManager.contains(context, item)
        val color = if (isFavorite)
            ColorUtils.getColorFromAttr(context, R.attr.zenberel_color_primary)
        else
            ContextCompat.getColor(context, R.color.light_grey)

        val actionIconDrawable = FavoriteManager.getActionIconDrawable(context, item, true)
        val tintedDrawable = DrawableUtils.getTintedDrawable(context.getResources(), actionIconDrawable, color)
        iconView.setImageDrawable(tintedDrawable)

        val colorState = ColorStateList.valueOf(color)
        ImageViewCompat.setImageTintList(iconView, colorState)
    }
}
