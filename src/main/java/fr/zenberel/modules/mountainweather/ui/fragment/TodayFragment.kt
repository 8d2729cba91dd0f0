/*
 * Shows today's mountain weather for one area at a time, with a horizontally scrolling row of zone
 * buttons for picking the area. afterViews builds one button per area that has today data and
 * selects the first such area unless one is already selected. After layout it sizes the buttons
 * and fills the list. A click sets currentArea, refreshes every button's checked state and calls
 * showCurrentArea, which puts an hourly or am/pm adapter on the list and updates the last-update
 * line.
 */
package fr.zenberel.modules.mountainweather.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.utils.DateUtils
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.MountainWeather
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherArea
import fr.zenberel.modules.mountainweather.ui.adapter.TodayAmPmAdapter
import fr.zenberel.modules.mountainweather.ui.adapter.TodayHPerHAdapter

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.FragmentArg
import org.androidannotations.annotations.ViewById

import kotlin.math.round

open class TodayFragment : AbstractModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateViewWithTheme(inflater, container, R.layout.lp_mountain_weather_weather_fragment)
    }

    @AfterViews
    open fun afterViews() {
        recyclerView.setHasFixedSize(true)
        buttons = ArrayList()
        // An area whose today is null, or holds no weather data, gets no button.
        val zonesWithTodayWeather = weather.areas.filter { it.today?.containsWeatherData == true }
        zonesWithTodayWeather.forEach { area ->
            if (currentArea == null) {
                currentArea = area
            }
            val button = ZoneButton_.build(context).apply {
                setArea(area, isForecast = false)
                setChecked(area == currentArea)
                setOnClickListener {
                    currentArea = area
                    buttons.forEach {
                        // Every button is checked again against the new selection, which clears
                        // the previous one; buttons whose areas compare equal are checked
                        // together.
                        it.setChecked(it.area == currentArea)
                    }
                    showCurrentArea()
                }
            }
            buttons.add(button)
            buttonContainer.addView(button)
        }
        // Posted so the code runs after layout, once scrollView.width has been measured; read any
        // earlier, the width would still be 0.
        buttonContainer.post {
            val containerWidth = scrollView.width.toFloat()

            // Up to 3 zones share the full width; otherwise 3.5 buttons are visible so the list looks scrollable
            val zonesWithTodayWeatherCount = zonesWithTodayWeather.size
            // Example with a 1080 px container: 2 zones get 540 each, and 5 zones get round(1080 /
            // 3.5) = 309. With no zones the 3.5 branch is taken, but there are no buttons to size.
            val buttonWidth = round(when {
                (zonesWithTodayWeatherCount < 1 || zonesWithTodayWeatherCount > 3) -> containerWidth / 3.5f
                else -> {
                    (containerWidth / zonesWithTodayWeatherCount)
                }
            }).toInt()

            buttons.forEach {
                it.layoutParams = LinearLayout.LayoutParams(buttonWidth, MATCH_PARENT)
            }

            // Fills the list for the initially selected area. If no area has today data,
            // currentArea stays null and nothing is shown.
            showCurrentArea()
        }
    }

    /**
     * Reuses the current adapter when it already has the needed type and replaces it otherwise, so
     * moving between areas with and without hourly data swaps adapters. When currentArea or its
     * today data is null, neither the list nor lastUpdate changes.
     */
    private fun showCurrentArea() {
        val adapter = recyclerView.adapter
        currentArea?.today?.let { data ->
            // H/q/h/day has priority over H/day
            if (!data.hourPerHour.isNullOrEmpty()) {
                if (adapter is TodayHPerHAdapter) {
                    adapter.setData(data)
                } else {
                    recyclerView.adapter = TodayHPerHAdapter().apply {
                        setData(data)
                    }
                }
            } else {
                if (adapter is TodayAmPmAdapter) {
                    adapter.setData(data)
                } else {
                    recyclerView.adapter = TodayAmPmAdapter().apply {
                        setData(data)
                    }
                }
            }
            lastUpdate.text = getString(R.string.mountain_weather_dashboard_info, DateUtils.formatShortDateTime(data.lastModified))
        }
    }

    @FragmentArg
    protected lateinit var weather: MountainWeather

    @ViewById
    internal lateinit var recyclerView: RecyclerView

    @ViewById
    internal lateinit var buttonContainer: LinearLayout

    @ViewById
    internal lateinit var lastUpdate: AppCompatTextView

    @ViewById
    internal lateinit var scrollView: HorizontalScrollView

    /**
     * Kept across afterViews calls; once set, the first filtered area does not replace it.
     */
    private var currentArea: MountainWeatherArea? = null

    private lateinit var buttons: ArrayList<ZoneButton>
}
