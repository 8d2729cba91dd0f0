/*
 * Fills one hourly row of the widget from a single day part: sky icon, formatted temperature and
 * formatted hour, in a static widget view built under the "MOUNTAIN_WEATHER_HOUR" key.
 */
package fr.zenberel.modules.mountainweather.ui.widget

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import fr.zenberel.modules.common.widget.StaticWidgetView
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherDayPart
import fr.zenberel.modules.mountainweather.ui.WeatherUtils

class MountainWeatherWidgetHourView(parent: ViewGroup) : StaticWidgetView(parent, "MOUNTAIN_WEATHER_HOUR") {

    private var hour: TextView? = null
    private var temperature: TextView? = null
    private var weatherIcon: ImageView? = null

    /**
     * Each view is written only when its reference is non-null, so a row missing a view skips that
     * field.
     */
    fun setData(dayPart: MountainWeatherDayPart) {
        val context = itemView.context
        if (weatherIcon != null) {
            weatherIcon!!.setImageResource(dayPart.skyStatus.iconResId)
        }
        if (temperature != null) {
            temperature!!.text = WeatherUtils.getFormattedTemperature(context, dayPart.temperature)
        }
        if (hour != null) {
            hour!!.text = WeatherUtils.getFormattedHourOfDay(context, dayPart.hour)
        }
    }

}
