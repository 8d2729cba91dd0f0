package fr.zenberel.modules.favourites.ui

import android.view.ViewGroup

import fr.zenberel.modules.appswitch.core.model.AppVersion
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.common.model.item.BaseItem

class FavoriteAdapter(private val apps: List<AppVersion>?) :
    ArrayListRecyclerAdapter<BaseItem, FavoriteItemView>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteItemView {
        return FavoriteItemView(parent)
    }

    override fun onBindViewHolder(holder: FavoriteItemView, position: Int) {
        val favorite = getItem(position)
        //init app name from apps list
        val appName =
            apps?.find { it.versions?.contains(favorite.getAppId()) == true }?.getName()
        // The click handler captures the bind-time position, so it reports that index even if
        // items move without a rebind.
        holder.setItem(favorite, appName) {
            fireOnClick(position)
        }
    }
}
