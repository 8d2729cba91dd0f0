/*
 * Shows one mountain area as a selectable vertical button with its name, altitude, temperature and
 * sky icon. Inflation of its layout must precede the view lookups, so the layout has to contain
 * every id looked up below. Callers fill it with setArea, which picks either the first forecast
 * day or today's data, and toggle its look with setChecked.
 */
package fr.zenberel.modules.mountainweather.ui.fragment

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import fr.zenberel.modules.common.utils.ResourceUtil
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherArea
import fr.zenberel.modules.mountainweather.ui.WeatherUtils

open class ZoneButton : LinearLayout {

    /**
     * Resolved from the theme attribute once, at construction; setChecked reuses it as the checked
     * color.
     */
    private val primaryColor = ResourceUtil.getColor(context, R.attr.zenberel_color_primary)

    // Inflated before the view properties below are looked up
    init {
        orientation = LinearLayout.VERTICAL
        LayoutInflater.from(context).inflate(R.layout.lp_mountain_weather_button_zone, this, true)
    }

    /**
     * Each lookup is stored in a non-null property, so a layout missing one of these ids makes
     * construction fail.
     */
    private val name: AppCompatTextView = findViewById(R.id.name)
    private val altitude: AppCompatTextView = findViewById(R.id.altitude)
    private val temperature: AppCompatTextView = findViewById(R.id.temperature)
    private val icon: AppCompatImageView = findViewById(R.id.icon)
    private val arrow: AppCompatImageView = findViewById(R.id.down_arrow)

    /**
     * Readable by anyone but only assigned through setArea, so it always matches what the button
     * displays.
     */
    var area: MountainWeatherArea? = null
        private set

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Any value that cannot be found is skipped, not cleared, so a reused button keeps the icon or
     * temperature from its previous area.
     */
    fun setArea(area: MountainWeatherArea, isForecast: Boolean) {
        this.area = area
        name.text = area.name
        altitude.text = WeatherUtils.getFormattedAltitude(altitude.context, area.altitude.toFloat())
        if (isForecast) {
            // Only the first future day is shown; the morning part wins over the afternoon part,
            // and with neither the icon and temperature are left untouched.
            area.futureDays.firstOrNull()?.let {
                val dayPart = it.am ?: it.pm
                if (dayPart != null) {
                    icon.setImageResource(dayPart.skyStatus.iconResId)
                    temperature.text = WeatherUtils.getFormattedTemperature(context, dayPart.temperature)
                }
            }
        } else {
            area.today?.let {
                // A min/max pair needs both bounds; for example min -3 and max 5 are each
                // formatted and then merged through the string resource.
                if (it.temperatureMin != null && it.temperatureMax != null) {
                    temperature.text = context.getString(R.string.lp_mountain_weather_min_max_temp,
                            WeatherUtils.getFormattedTemperature(context, it.temperatureMin),
                            WeatherUtils.getFormattedTemperature(context, it.temperatureMax))
                } else {
                    val amOrPm = it.amOrPm
                    if (amOrPm != null) {
                        temperature.text = WeatherUtils.getFormattedTemperature(context, amOrPm.temperature)
                    }
                }
                // The icon prefers the current conditions over the morning-or-afternoon part,
                // independently of which source gave the temperature.
                val dayPart = it.current ?: it.amOrPm
                if (dayPart != null) {
                    icon.setImageResource(dayPart.skyStatus.iconResId)
                }
            }
        }
    }

    fun setChecked(checked: Boolean) {
        // Checked uses the theme's primary color; unchecked uses a fixed ARGB constant.
        val color = if (checked) primaryColor else 0xFF787878.toInt()
        name.setTextColor(color)
        altitude.setTextColor(color)
        temperature.setTextColor(color)
        icon.imageTintList = ColorStateList.valueOf(color)
        arrow.imageTintList = ColorStateList.valueOf(color)
        // INVISIBLE keeps the arrow's space, so toggling does not shift the rest of the layout.
        arrow.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        setBackgroundColor(if (checked) 0xFFFFFFFF.toInt() else 0xFFE6E6E6.toInt())
    }

}
