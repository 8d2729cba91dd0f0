/*
 * Builds the tab pages of a weather screen once, at construction, from a single `MountainWeather`.
 * Pages are added in a fixed order (today, forecast, snow, bulletin, road), each one only when the
 * weather holds data for it. A page that is skipped shifts the later ones down. Fragments and
 * titles are kept in two parallel lists filled together by `add`, so the same index gives a page
 * and its title. With no matching data the pager has zero pages.
 */
package fr.zenberel.modules.mountainweather.ui.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.ui.WebViewFragment_
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.MountainWeather
import fr.zenberel.modules.mountainweather.core.model.RoadEquipment
import fr.zenberel.modules.mountainweather.core.model.RoadSurface
import fr.zenberel.modules.mountainweather.ui.fragment.BulletinFragment_
import fr.zenberel.modules.mountainweather.ui.fragment.ForecastFragment_
import fr.zenberel.modules.mountainweather.ui.fragment.RoadInfoFragment_
import fr.zenberel.modules.mountainweather.ui.fragment.SnowFragment_
import fr.zenberel.modules.mountainweather.ui.fragment.TodayFragment_

/**
 * `BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT` means only the visible page reaches the resumed state,
 * while neighbouring pages stay started.
 */
class MountainWeatherPagerAdapter(private val context: Context, fm: FragmentManager, weather: MountainWeather) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * This list and `titles` below always have the same size, and a given index refers to the same
     * page in both.
     */
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    init {
        /* Today Fragment */
        if (weather.containsAreaWithTodayInfo) {
            val todayFragment = TodayFragment_.builder().weather(weather).build()
            add(todayFragment, R.string.lp_mountain_weather_category_today)
        }

        /* Forecast Fragment */
        if (weather.containsAreaWithForecastInfo) {
            val forecastFragment = ForecastFragment_.builder().weather(weather).build()
            add(forecastFragment, R.string.lp_mountain_weather_category_forecast)
        }

        /* Snow Fragment */
        if (weather.containsAreaWithSnowData) {
            val snowFragment = SnowFragment_.builder().weather(weather).build()
            add(snowFragment, R.string.lp_mountain_weather_category_snow)
        }

        /* Bulletin Fragment */
        val bulletinFragment: AbstractModuleFragment?
        val hasBulletinUrl = weather.bulletinUrl?.isNotBlank() ?: false
        // A non-blank bulletin URL takes precedence and shows a web page. Otherwise a non-empty
        // inline bulletin is used, and if neither exists no bulletin tab is added.
        if (hasBulletinUrl) {
            bulletinFragment = WebViewFragment_.builder()
                    .url(weather.bulletinUrl)
                    .build()
        } else if (weather.bulletin != null && !weather.bulletin!!.isEmpty()) {
            bulletinFragment = BulletinFragment_.builder()
                    .bulletin(weather.bulletin)
                    .build()
        } else {
            bulletinFragment = null
        }
        bulletinFragment?.run {
            add(this, R.string.lp_mountain_weather_category_bulletin)
        }

        /* Road Fragment */
        val roadFragment: AbstractModuleFragment?
        val hasRoadUrl = weather.roadUrl?.isNotBlank() ?: false
        // Same precedence as the bulletin: a URL first, then structured road data. If the surface
        // is `UNDEF` but the equipment is known, a road tab is still shown.
        if (hasRoadUrl) {
            roadFragment = WebViewFragment_.builder()
                    .url(weather.roadUrl)
                    .build()
        } else if (weather.roadSurface != RoadSurface.UNDEF || weather.roadEquipment != RoadEquipment.UNDEF) {
            roadFragment = RoadInfoFragment_.builder()
                    .roadSurface(weather.roadSurface)
                    .roadEquipment(weather.roadEquipment)
                    .build()
        } else {
            roadFragment = null
        }
        roadFragment?.run {
            add(this, R.string.lp_mountain_weather_category_road)
        }
    }

    /**
     * The title string is resolved right away through the constructor's context and stored next to
     * its fragment at the same index.
     */
    private fun add(fragment: Fragment, title: Int) {
        fragments.add(fragment)
        titles.add(context.getString(title))
    }

    /**
     * Positions come from `add` order, so index 0 is the first page that passed its check, not
     * necessarily the today page.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
