/*
 * Vertical button view that shows one mountain area's name, altitude and total snow depth, with
 * the unit in its own text view and a down arrow marking the selected state. Each constructor
 * inflates the same layout into the view and binds the five child views. Callers then fill them
 * with setArea and switch the highlight with setChecked, both of which can be called again at any
 * time.
 */
package fr.zenberel.modules.mountainweather.ui.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import fr.zenberel.modules.common.utils.ResourceUtil
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherArea
import fr.zenberel.modules.mountainweather.ui.WeatherUtils

open class SnowZoneButton : LinearLayout {

    /**
     * The three constructors share one body so the view works when built in code or inflated from
     * XML, with or without a default style. The child lookups must come after inflate, or
     * findViewById finds no children and returns null.
     */
    constructor(context: Context) : super(context) {
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.lp_mountain_weather_button_snow_zone, this, true)
        name = findViewById(R.id.name)
        altitude = findViewById(R.id.altitude)
        snowHeight = findViewById(R.id.snow_height)
        unit = findViewById(R.id.unit)
        arrow = findViewById(R.id.down_arrow)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.lp_mountain_weather_button_snow_zone, this, true)
        name = findViewById(R.id.name)
        altitude = findViewById(R.id.altitude)
        snowHeight = findViewById(R.id.snow_height)
        unit = findViewById(R.id.unit)
        arrow = findViewById(R.id.down_arrow)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle:Int) : super(context, attrs, defStyle) {
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.lp_mountain_weather_button_snow_zone, this, true)
        name = findViewById(R.id.name)
        altitude = findViewById(R.id.altitude)
        snowHeight = findViewById(R.id.snow_height)
        unit = findViewById(R.id.unit)
        arrow = findViewById(R.id.down_arrow)
    }

    /**
     * Stays null until setArea runs; a parent reads it to compare each button with its selected
     * area.
     */
    var area: MountainWeatherArea? = null
        private set

    fun setArea(area: MountainWeatherArea) {
        this.area = area
        name.text = area.name
        altitude.text = WeatherUtils.getFormattedAltitude(altitude.context, area.altitude.toFloat())
        // appendUnit = false leaves the unit out of this text, because the unit view below shows
        // it on its own.
        snowHeight.text = WeatherUtils.getFormattedSnowHeight(snowHeight.context, area.snowTotalDepth, appendUnit = false)
        unit.text = WeatherUtils.getSnowHeightUnit(unit.context)
    }

    fun setChecked(checked: Boolean) {
        val color: Int = if (checked) primaryColor else 0xFF787878.toInt()
        name.setTextColor(color)
        altitude.setTextColor(color)
        snowHeight.setTextColor(color)
        unit.setTextColor(color)
        arrow.imageTintList = ColorStateList.valueOf(color)
        // INVISIBLE rather than GONE keeps the arrow's space, so the button's height does not
        // change when the selection toggles.
        arrow.visibility = if (checked) VISIBLE else INVISIBLE

        // Held as Long because these ARGB literals exceed the Int range; toInt keeps the low 32
        // bits, which is the packed color Int.
        val backgroundColor: Long = if (checked) 0xFFFFFFFF else 0xFFE6E6E6
        setBackgroundColor(backgroundColor.toInt())
    }

    /**
     * Resolved from the theme once, after super and before the constructor body runs, so it is
     * ready for the first setChecked.
     */
    private val primaryColor = ResourceUtil.getColor(context, R.attr.zenberel_color_primary)
    private val name: AppCompatTextView
    private val altitude: AppCompatTextView
    private val snowHeight: AppCompatTextView
    private val arrow: AppCompatImageView
    private val unit: AppCompatTextView
}
