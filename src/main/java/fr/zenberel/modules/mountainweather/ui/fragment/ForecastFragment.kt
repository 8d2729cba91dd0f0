/*
 * Shows the forecast for one area of a mountain weather report at a time, with a horizontal row of
 * zone buttons to switch between areas. afterViews keeps only areas that have forecast data and
 * creates one button per area. After layout it sizes the buttons and shows the first area. A click
 * updates currentArea, rechecks every button and calls showCurrentArea, which feeds that area's
 * days to the adapter and fills the last-update label.
 */
package fr.zenberel.modules.mountainweather.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.utils.DateUtils
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.MountainWeather
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherArea
import fr.zenberel.modules.mountainweather.ui.adapter.ForecastAmPmAdapter

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EFragment
import org.androidannotations.annotations.FragmentArg
import org.androidannotations.annotations.ViewById

@EFragment(R.layout.lp_mountain_weather_weather_fragment)
open class ForecastFragment : AbstractModuleFragment() {

    private val adapter = ForecastAmPmAdapter()

    @ViewById
    internal lateinit var recyclerView: RecyclerView

    @ViewById
    internal lateinit var lastUpdate: AppCompatTextView

    @ViewById
    internal lateinit var buttonContainer: LinearLayout

    @ViewById
    internal lateinit var scrollView: HorizontalScrollView

    @FragmentArg
    protected lateinit var weather: MountainWeather

    /**
     * Holds the buttons in creation order so that a click can recheck all of them.
     */
    private lateinit var buttons: ArrayList<ZoneButton>

    /**
     * Null until afterViews picks the first qualifying area, and stays null when no area has
     * forecast data.
     */
    private var currentArea: MountainWeatherArea? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateViewWithTheme(inflater, container, R.layout.lp_mountain_weather_weather_fragment)
    }

    @AfterViews
    fun afterViews() {

        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter

        buttons = ArrayList()

        // An area qualifies if at least one of its future days reports containsWeatherData.
        val areaWithForecastWeather = weather.areas.filter {
            it.futureDays.any { day -> day.containsWeatherData }
        }

        for (area in areaWithForecastWeather) {
            if (currentArea == null) {
                currentArea = area
            }

            val button = ZoneButton_.build(context)
            button.setArea(area, true)
            button.setChecked(area == currentArea)
            button.setOnClickListener {
                currentArea = area

                buttons.forEach {
                    it.setChecked(it.area == currentArea)
                }

                showCurrentArea()
            }

            buttons.add(button)
            buttonContainer.addView(button)
        }

        // Posted so the width is read after layout, once the scroll view has been measured.
        buttonContainer.post {
            val w = scrollView.width.toFloat()

            // Up to three buttons share the width, otherwise 3.5 buttons are visible at once
            val buttonNumber = areaWithForecastWeather.size
            // For example, a 1080-pixel scroll view gives 540 per button for two areas. For four
            // or more areas it gives 1080 / 3.5 = 308.57, rounded to 309.
            val buttonWidth = when (buttonNumber) {
                in 1..3 -> Math.rint((w / buttonNumber).toDouble())
                else -> Math.rint((w / 3.5f).toDouble())
            }.toFloat().toInt()

            for (i in 0 until buttons.size) {
                buttons[i].layoutParams = LinearLayout.LayoutParams(buttonWidth, LinearLayout.LayoutParams.MATCH_PARENT)
            }

            showCurrentArea()
        }
    }

    private fun showCurrentArea() {
        currentArea?.futureDays?.let {
            // The filtered list only decides whether to update. When no day has an am or pm part,
            // the adapter keeps its previous data; otherwise it receives every future day.
            val days = it.filter { it.am != null || it.pm != null }

            if (!days.isEmpty()) {
                adapter.setData(it)
            }

            // The update time is taken from the first day only.
            it.firstOrNull()?.lastModified?.let { dateTime ->
                lastUpdate.text = getString(R.string.mountain_weather_dashboard_info,
                        DateUtils.formatShortDateTime(dateTime))
            }
        }
    }
}
