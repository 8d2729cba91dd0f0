/*
 * Hosts the mountain weather pages in a ViewPager with tabs, fetching the report once through a
 * MountainWeatherManager. afterViews starts loading, asks the manager for the data with this
 * fragment as callback and links the tabs to the pager. onDataRetrieved then builds the pager
 * adapter from the result, and either callback clears the loading state.
 */
package fr.zenberel.modules.mountainweather.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayout

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.MountainWeatherManager
import fr.zenberel.modules.mountainweather.core.model.MountainWeather
import fr.zenberel.modules.mountainweather.ui.adapter.MountainWeatherPagerAdapter
import fr.zenberel.modules.mountainweather.ui.ext.show

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.ViewById

import org.joda.time.DateTime

@EFragment(R.layout.lp_mountain_weather_fragment)
open class MountainWeatherPagerFragment : AbstractModuleFragment(),
		ApiCache.Callback<MountainWeather>,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Created in afterViews, so it must not be used before the views are bound.
	 */
	internal lateinit var mountainWeatherManager: MountainWeatherManager

	@ViewById
	internal lateinit var pager: ViewPager

	@ViewById
	internal lateinit var tab: TabLayout

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflateViewWithTheme(inflater, container, R.layout.lp_mountain_weather_fragment)
	}

	@AfterViews
	fun afterViews() {
		setLoadingState(true)
		mountainWeatherManager = MountainWeatherManager()
		mountainWeatherManager.setSourceId(sourceId)
		mountainWeatherManager.getWeather(this)

		tab.setupWithViewPager(pager)

		// Selecting a tab moves the pager to that tab's position.
		tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
			override fun onTabSelected(tab: TabLayout.Tab) {
				pager.currentItem = tab.position
			}

			override fun onTabUnselected(tab: TabLayout.Tab) {}

			override fun onTabReselected(tab: TabLayout.Tab) {}
		})
	}

	/**
	 * Refresh requests do nothing; data is only requested once, in afterViews.
	 */
	override fun onRefresh() {
	}

	override fun onDataRetrieved(data: MountainWeather, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
		setLoadingState(false)

		// The callback can arrive after the fragment has been detached, when requireContext would
		// throw. In that case the result is dropped.
		if (context != null) {
			val adapter = MountainWeatherPagerAdapter(requireContext(),
					childFragmentManager,
					data)

			// With a single page the tab strip is set to GONE.
			tab.show(adapter.count > 1)
			pager.adapter = adapter
		}
	}

	override fun onDataNotRetrieved(e: Exception?) {
		setLoadingState(false)
	}
}
