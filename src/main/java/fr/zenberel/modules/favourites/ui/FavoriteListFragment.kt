/*
 * Shows the favorites or subscriptions list held by FavoriteManager, with an empty-state screen.
 * onViewCreated binds the views and shows LOADING. It then fills the empty-state texts and images
 * for the current mode and builds the adapter with apps read from the app-switch cache. Finally it
 * loads all favorites and switches to EMPTY or DATA. Item clicks are passed to redirectDataModel.
 */
package fr.zenberel.modules.favourites.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.zenberel.modules.appswitch.core.AppSwitchManager
import fr.zenberel.modules.appswitch.core.model.AppSwitchConfiguration
import fr.zenberel.modules.appswitch.core.model.AppVersion
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.LocalizedString
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.config.Source
import fr.zenberel.modules.common.favorite.FavoriteManager
import fr.zenberel.modules.common.list.ArrayListRecyclerAdapter
import fr.zenberel.modules.common.model.item.BaseItem
import fr.zenberel.modules.common.modules.ModuleType
import fr.zenberel.modules.common.ui.UIStateDelegate
import fr.zenberel.modules.favourites.R

open class FavoriteListFragment : AbstractModuleFragment(),
    ArrayListRecyclerAdapter.OnClickListener<BaseItem> {

    /**
     * When set and its get() returns text, it replaces the mode's default empty title.
     */
    @JvmField
    var emptyTitleText: LocalizedString? = null
    /**
     * These lateinit views are assigned in onViewCreated; reading them before that throws.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: FavoriteAdapter
    private lateinit var emptyTitle: TextView
    private lateinit var emptyMessage1: TextView
    private lateinit var emptyMessage2: TextView
    private lateinit var emptyIcon: ImageView
    private lateinit var emptyImage: ImageView
    private lateinit var stateDelegate: UIStateDelegate

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflateViewWithTheme(inflater, container, R.layout.lp_favorite_fragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.recyler)
        emptyTitle = view.findViewById(R.id.title)
        emptyMessage1 = view.findViewById(R.id.message1)
        emptyMessage2 = view.findViewById(R.id.message2)
        emptyIcon = view.findViewById(R.id.icon)
        emptyImage = view.findViewById(R.id.image)

        stateDelegate = UIStateDelegate(requireView(), R.id.recyler)
        // LOADING is set before the adapter is filled and is replaced at the end of this method,
        // since favorites and cached apps are read synchronously here.
        stateDelegate.setState(UIStateDelegate.UIState.LOADING)

        // Must run after the empty-state views are looked up, because it writes into them.
        setFavoriteOrSubscriptionMode()

        // Cached apps are read once here, so rows name apps from this snapshot only.
        adapter = FavoriteAdapter(getCachedApps())
        adapter.setOnClickListener(this)
        adapter.replaceAll(FavoriteManager.favorites)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        // itemCount reflects the favorites just passed to replaceAll, so an empty FavoriteManager
        // list shows the empty state.
        stateDelegate.setState(
            if (adapter.itemCount == 0)
                UIStateDelegate.UIState.EMPTY
            else
                UIStateDelegate.UIState.DATA
        )
    }

    /**
     * Setup the UI for favorites or subcriptions
     */
    open fun setFavoriteOrSubscriptionMode() {
        // The mode is read once so that every text and image below matches the same mode.
        val isSubscription: Boolean = FavoriteManager.isSubscriptionMode()
        // The run branch is taken when emptyTitleText is null or its get() yields null, and it
        // falls back to the mode's string resource.
        emptyTitleText?.get()?.let {
            emptyTitle.text = it
        } ?: kotlin.run {
            emptyTitle.setText(
                if (isSubscription)
                    R.string.lp_favorite_empty_subscription_title
                else
                    R.string.lp_favorite_empty_favorite_title
            )
        }

        emptyMessage1.setText(if(isSubscription)
            R.string.lp_favorite_empty_subscription_message_1
        else R.string.lp_favorite_empty_favorite_message_1)

        emptyMessage2.setText(if(isSubscription)
            R.string.lp_favorite_empty_subscription_message_2
        else R.string.lp_favorite_empty_favorite_message_2)

        emptyImage.setImageResource(
            if (isSubscription)
                R.drawable.lp_favorite_empty_subscriptions
            else
                R.drawable.lp_favorite_empty_favorites
        )
        emptyIcon.setImageResource(
            if (isSubscription)
                R.drawable.lp_common_circle_subscribe_empty
            else
                R.drawable.lp_common_circle_favorite_empty
        )
    }

    override fun onItemClick(position: Int, item: BaseItem) {
        redirectDataModel(item)
    }

    private fun getCachedApps(): List<AppVersion>? {
        // Only the first configured app-switch source is used; with none, null is returned and
        // rows show no app names.
        val source: Source? = Config.getInstance().getFirstSourceForKey(ModuleType.APP_SWITCH)
        source?.let {
            val configuration = AppSwitchConfiguration(it)
            val manager = AppSwitchManager(configuration)
            // The source id is set before the cache is read for that source.
            manager.setSourceId(it.id)
            return manager.getAppsFromCache()
        }
        return null
    }
}
