/*
 * Shows the snow data of a mountain weather forecast for one area at a time, with the area picked
 * from a row of toggle buttons. afterViews builds one button per area that has snow data, selects
 * the first one, and sizes the buttons once the layout is done. Each click updates currentArea,
 * re-checks the buttons and calls showCurrentArea. showCurrentArea clears both rows and refills
 * them with tiles from getTile, whose setters bind the icon, title, value and unit; the set of
 * tiles differs for the US resort area. weather and the view fields are lateinit and must be
 * assigned before afterViews runs.
 */
package fr.zenberel.modules.mountainweather.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import fr.zenberel.modules.common.AbstractModuleFragment
import fr.zenberel.modules.common.config.ClientConfig
import fr.zenberel.modules.common.utils.DateUtils
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.AvalancheRisk
import fr.zenberel.modules.mountainweather.core.model.MountainWeather
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherArea
import fr.zenberel.modules.mountainweather.core.model.SnowQuality
import fr.zenberel.modules.mountainweather.ui.WeatherUtils

import org.joda.time.DateTime

/**
 * Snow content fragment
 */
open class SnowFragment : AbstractModuleFragment() {

    // region properties

    protected open lateinit var weather: MountainWeather

    /**
     * The area whose tiles are displayed; it stays null until afterViews meets an area with snow
     * data, and while it is null showCurrentArea leaves both rows empty.
     */
    private var currentArea: MountainWeatherArea? = null

    /*====================================================================*
     * VIEWS
     *====================================================================*/
    protected open lateinit var scrollView: HorizontalScrollView

    protected open lateinit var buttonContainer: LinearLayout

    /**
     * One button per snow area, in build order; the click handler walks this list to check only
     * the buttons whose area equals currentArea.
     */
    private lateinit var buttons: ArrayList<SnowZoneButton>
    internal open lateinit var lastUpdate: AppCompatTextView

    protected open lateinit var topRow: ViewGroup

    protected open lateinit var bottomRow: ViewGroup

    protected open lateinit var horizontalBar: View

    // endregion

    // region methods

    /**
     * Inflate the fragment layout with the module theme
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflateViewWithTheme(inflater, container, R.layout.lp_mountain_weather_snow_frragment)
    }

    /**
     * After view's injected
     */
    internal open fun afterViews() {
        // A zero scroll bar size lets the button strip scroll with no visible bar.
        scrollView.setScrollBarSize(0)
        buttons = arrayListOf()
        // Areas without snow data get no button; if none are left, currentArea stays null and no
        // tiles are shown.
        val snowAreas = weather.areas.filter { a -> a.containsSnowData }
        for (area in snowAreas) {
            // An area already held in currentArea is kept; otherwise the first snow area becomes
            // the selected one.
            if (currentArea == null) {
                currentArea = area
            }
            val button = SnowZoneButton_.build(context)
            button.setArea(area)
            button.setChecked(area == currentArea)
            button.setOnClickListener {
                currentArea = area
                buttons.forEach { btn -> btn.setChecked(btn.area == currentArea) }
                showCurrentArea()
            }
            buttons.add(button)
            buttonContainer.addView(button)
        }
        // Posted so it runs after layout, when scrollView.width is known; read directly here, the
        // width could still be 0.
        buttonContainer.post {
            val width = scrollView.width
            // Example: a width of 1050 with 2 areas gives 525 per button, filling the strip; with
            // 5 areas it gives rint(1050 / 3.5) = 300, so three and a half buttons are visible and
            // the rest scroll.
            val widthMin = if (1 > snowAreas.size || 3 < snowAreas.size) { // Magic formula - width for 3 buttons + some shift
                Math.rint((width / 3.5f).toDouble()).toInt()
            } else {
                Math.rint((width / snowAreas.size.toFloat()).toDouble()).toInt()
            }
            buttons.forEach { btn -> btn.setLayoutParams(LinearLayout.LayoutParams(widthMin, ViewGroup.LayoutParams.MATCH_PARENT)) }
        }
        showCurrentArea()
    }

    /**
     * Inflating with row as root attaches a vertical separator before each tile except the first,
     * so a row of n tiles holds n - 1 bars.
     */
    private fun addTile(row: ViewGroup, tile: WeatherTile) {
        if (row.getChildCount() > 0) {
            LayoutInflater.from(row.context).inflate(R.layout.lp_mountain_weather_snow_vertical_bar, row)
        }
        row.addView(tile.view)
    }

    private fun showCurrentArea() {
        // Clearing first keeps repeated clicks from stacking tiles from earlier areas.
        topRow.removeAllViews()
        bottomRow.removeAllViews()
        if (currentArea != null) {
            val area = weather.area
            // This tests the forecast's resort area, not currentArea. US: the top row has 24 h and
            // 48 h snowfall, and the bottom row has 7-day snowfall when known plus total depth.
            // Other areas: the top row has total depth and last snowfall, and the bottom row has
            // snow quality and avalanche risk when defined.
            if (area === ClientConfig.ResortArea.US) {

                //Last 24 hours
                var tile = getTile(topRow)
                tile.setLastSnowFallUS(currentArea!!.freshSnowFallDepth24H, R.string.mountain_weather_last_24)
                addTile(topRow, tile)

                //Last 48 hours
                tile = getTile(topRow)
                tile.setLastSnowFallUS(currentArea!!.freshSnowFallDepth48H, R.string.mountain_weather_last_48)
                addTile(topRow, tile)

                //Last 7 days
                val freshSnowFallDepth7D = currentArea!!.freshSnowFallDepth7D
                // Only the 7-day tile is dropped when its value is null; the 24 h and 48 h depths
                // go to WeatherUtils even when null.
                if (freshSnowFallDepth7D != null) {
                    tile = getTile(bottomRow)
                    tile.setLastSnowFallUS(freshSnowFallDepth7D, R.string.mountain_weather_last_7_days)
                    addTile(bottomRow, tile)
                }

                //Snow total height (the snow depth snow that is above the ground)
                tile = getTile(bottomRow)
                tile.setSnowHeight(currentArea!!.snowTotalDepth)
                addTile(bottomRow, tile)
            } else {
                //Snow total height
                var tile = getTile(topRow)
                tile.setSnowHeight(currentArea!!.snowTotalDepth)
                addTile(topRow, tile)

                //Last snow fall
                tile = getTile(topRow)
                tile.setLastSnowFall(currentArea!!.lastSnowFallDepth, currentArea!!.lastSnowFallDate)
                addTile(topRow, tile)

                //Snow quality
                val snowQuality: SnowQuality? = if (currentArea!!.snowQuality === SnowQuality.UNDEF) null else currentArea!!.snowQuality
                if (snowQuality != null) {
                    tile = getTile(bottomRow)
                    tile.setSnowQuality(snowQuality)
                    addTile(bottomRow, tile)
                }

                //Avalanche risk
                val avalancheRisk: AvalancheRisk? = if (currentArea!!.avalancheRisk === AvalancheRisk.UNDEF) null else currentArea!!.avalancheRisk
                if (avalancheRisk != null) {
                    tile = getTile(bottomRow)
                    tile.setAvalanche(avalancheRisk)
                    addTile(bottomRow, tile)
                }
            }
            // The separator between rows is hidden when the bottom row got no tile, e.g. a non-US
            // area whose quality and avalanche risk are both UNDEF; in the US branch the total
            // depth tile always fills it.
            horizontalBar.visibility = if (bottomRow.childCount > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Inflates with attachToRoot false, so root only supplies layout params; addTile attaches the
     * view. Open so a subclass can supply its own cell.
     */
    open fun getTile(root: ViewGroup): WeatherTile {
        val view = LayoutInflater.from(context).inflate(R.layout.lp_mountain_weather_snow_cell, root, false)
        return WeatherTile(view)
    }

    /**
     * Inner, so the setters can reach requireContext and weather. Each setter writes the icon,
     * title, subtitle, value and unit and sets the avalanche icon's visibility, so a tile shows
     * only what the last setter wrote.
     */
    inner class WeatherTile(val view: View) {

        var icon: AppCompatImageView = view.findViewById(R.id.icon)
        var title: AppCompatTextView = view.findViewById(R.id.title)
        var subTitle: AppCompatTextView = view.findViewById(R.id.subTitle)
        private var avalancheIcon: AppCompatImageView = view.findViewById(R.id.avalancheIcon)
        var value: AppCompatTextView = view.findViewById(R.id.value)
        private var unit: AppCompatTextView = view.findViewById(R.id.unit)

        fun setSnowHeight(height: Float?) {
            icon.setImageResource(R.drawable.lp_mountain_weather_snow_height)
            title.setText(R.string.lp_mountain_weather_total_height)
            subTitle.setText("")
            avalancheIcon.visibility = View.GONE
            value.text = WeatherUtils.getFormattedSnowHeight(requireContext(), height)
            unit.text = WeatherUtils.getSnowHeightUnit(requireContext())
        }

        fun setLastSnowFall(height: Float?, lastSnowFall: DateTime?) {
            icon.setImageResource(R.drawable.lp_mountain_weather_snow_flake)
            title.setText(R.string.lp_mountain_weather_last_snowfall)
            subTitle.text = DateUtils.formatShortDate(lastSnowFall)
            avalancheIcon.visibility = View.GONE
            value.text = WeatherUtils.getFormattedSnowHeight(requireContext(), height)
            unit.text = WeatherUtils.getSnowHeightUnit(requireContext())
        }

        fun setLastSnowFallUS(height: Float?, txt: Int) {
            icon.setImageResource(R.drawable.lp_mountain_weather_snow_flake)
            title.setText(txt)
            subTitle.setText("")
            avalancheIcon.visibility = View.GONE
            value.text = WeatherUtils.getFormattedSnowHeight(requireContext(), height)
            unit.text = WeatherUtils.getSnowHeightUnit(requireContext())
        }

        fun setSnowQuality(snowQuality: SnowQuality) {
            icon.setImageResource(R.drawable.lp_mountain_weather_snow_quality)
            title.setText(R.string.lp_mountain_weather_snow_state)
            subTitle.setText("")
            avalancheIcon.visibility = View.GONE
            // UNDEF shows "-" and any other quality shows its own text resource.
            when (snowQuality) {
                SnowQuality.UNDEF -> value.text = "-"
                else -> value.setText(snowQuality.text)
            }
            unit.setText("")
        }

        fun setAvalanche(risk: AvalancheRisk) {
            icon.setImageResource(R.drawable.lp_mountain_weather_snow_avalanche_risk)
            title.setText(R.string.mountain_weather_avalanche_risk)
            subTitle.text = ""
            // Level 0 hides the icon but still shows "0/5". The drawable depends on whether the
            // forecast area is US; e.g. level 3 shows its icon with value "3" and unit "/5".
            if (risk.level > 0) {
                avalancheIcon.setImageResource(risk.getDrawableRes(weather.area === ClientConfig.ResortArea.US))
                avalancheIcon.visibility = View.VISIBLE
            } else {
                avalancheIcon.visibility = View.GONE
            }
            value.text = risk.level.toString()
            unit.text = "/5"
        }
    }

    // endregion

}
