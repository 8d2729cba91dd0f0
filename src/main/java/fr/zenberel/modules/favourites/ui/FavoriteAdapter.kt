/*
 * Binds favorite items to FavoriteItemView rows of a fixed height taken from a dimension resource.
 * Each row is labelled with the name of the app whose versions include the item's app id. Row
 * clicks are forwarded through the base adapter's fireOnClick with the bound position.
 */
package fr.zenberel.modules.favourites.ui

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import fr.zenberel.modules.appswitch.core.model.AppVersion
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.common.model.item.BaseItem
import fr.zenberel.modules.favourites.R

class FavoriteAdapter(private val apps: List<AppVersion>?) :
    ArrayListRecyclerAdapter<BaseItem, FavoriteItemView>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteItemView {
        val view = FavoriteItemView(parent)
        view.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            parent.resources.getDimensionPixelSize(R.dimen.lp_favorite_item_height))
        return view
    }

    override fun onBindViewHolder(holder: FavoriteItemView, position: Int) {
        val favorite = getItem(position)
        //init app name from apps list
        val appName =
            apps?.find { it.versions?.contains(favorite.getAppId()) == true }?.getName()
        holder.setItem(favorite, appName) {
            fireOnClick(position)
        }
    }
}
