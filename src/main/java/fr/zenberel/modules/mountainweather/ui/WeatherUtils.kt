/*
 * Formats weather values for display in the unit system chosen in the app settings, and tints and
 * rotates the wind-direction icon. Each formatter reads the settings singleton on every call. It
 * converts metric input to imperial through the shared unit utilities when the setting is not
 * metric, and shows a dash for a null value. The object keeps no state of its own.
 */
package fr.zenberel.modules.mountainweather.ui

import android.content.Context
import android.content.res.ColorStateList
import android.text.format.DateFormat
import android.view.View
import android.widget.ImageView
import fr.zenberel.modules.common.SettingsManager_
import fr.zenberel.modules.common.utils.DistanceUtils
import fr.zenberel.modules.common.utils.TemperatureUtils
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.WindDirection
import java.text.NumberFormat
import kotlin.math.roundToInt
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

object WeatherUtils {

    fun setupWindIcon(icon: ImageView, direction: WindDirection, speed: Float) {
        // Tint reflects wind strength: red for strong, orange for moderate, green otherwise
        val colorWindIcon = when {
            // The thresholds apply to the raw speed before any unit conversion: 70 is red, 40 and
            // 69 are orange, and 39 is green.
            speed > 69 -> 0xFFDF171A
            speed > 39 -> 0xFFE98600
            else -> 0xFF5DBA15
        }.toInt()
        icon.imageTintList = ColorStateList.valueOf(colorWindIcon)
        icon.visibility = View.VISIBLE
        if (direction == WindDirection.TURNING) {
            icon.setImageResource(R.drawable.lp_mountain_weather_wind_direction_turning)
        } else {
            icon.setImageResource(R.drawable.lp_mountain_weather_wind_direction)
            // The rotation animates over 1000 ms from the view's current rotation to the
            // direction's angle.
            icon.animate().setDuration(1000).rotation(direction.angle.toFloat()).start()
        }
    }

    /**
     * The input is in Celsius and is converted only for Fahrenheit display. A null value still
     * shows the unit, as "-°C" or "-°F".
     */
    fun getFormattedTemperature(context: Context, temperature: Float?): String {
        val settingsManager = SettingsManager_.getInstance_(context)
        return temperature?.let {
            if (settingsManager.isTemperatureUnitMetric) {
                context.getString(R.string.mountain_weather_temp_celsius, temperature)
            } else {
                context.getString(R.string.mountain_weather_temp_fahrenheit, TemperatureUtils.fromCelsiusToFahrenheit(temperature))
            }
        } ?: if (settingsManager.isTemperatureUnitMetric) "-°C" else "-°F"
    }

    /**
     * The input speed is in km/h. A null value gives "- " followed by the speed unit that
     * DistanceUtils returns for the current setting.
     */
    fun getFormattedSpeed(context: Context, speed: Float?): String {
        val settingsManager = SettingsManager_.getInstance_(context)
        return speed?.let {
            if (settingsManager.isDistanceUnitMetric) {
                context.getString(R.string.mountain_weather_speed_kmh, speed)
            } else {
                context.getString(R.string.mountain_weather_speed_mph, DistanceUtils.kmhToMph(speed))
            }
        } ?: "- " + DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.SPEED, settingsManager.isDistanceUnitMetric)
    }

    fun getSnowHeightUnit(context: Context): String {
        val settingsManager = SettingsManager_.getInstance_(context)
        return if (settingsManager.isDistanceUnitMetric) "cm" else "in"
    }

    /**
     * The input height is in centimetres and is rounded to the nearest whole number, so 12.6 cm
     * gives "13". With appendUnit it gives "13 cm".
     */
    fun getFormattedSnowHeight(context: Context, height: Float?, appendUnit: Boolean = false): String {
        val settingsManager = SettingsManager_.getInstance_(context)
        var formattedHeight = height?.let {
            if (settingsManager.isDistanceUnitMetric) {
                "${height.roundToInt()}"
            } else {
                "${DistanceUtils.cmToInches(height).roundToInt()}"
            }
        } ?: "-"
        if (appendUnit) {
            formattedHeight += " " + getSnowHeightUnit(context)
        }
        return formattedHeight
    }

    /**
     * The input altitude is in metres and is grouped by the default-locale NumberFormat, so 2500
     * gives "2,500 m" in an English locale. The unit is appended even for null, which gives "- m".
     */
    fun getFormattedAltitude(context: Context, altitude: Float?): String {
        val settingsManager = SettingsManager_.getInstance_(context)
        var returnString = altitude?.let {
            val value = if (settingsManager.isDistanceUnitMetric) altitude.roundToInt() else DistanceUtils.metricToImperialDistance(altitude).roundToInt()
            val formatter = NumberFormat.getInstance()
            formatter.format(value)
        } ?: "-"
        returnString += " " + if (settingsManager.isDistanceUnitMetric) "m" else "ft"
        return returnString
    }

    /**
     * A null hour returns null. Only the hour of today's date-time is printed, as "14 H" in
     * 24-hour mode or "2PM" otherwise. Joda rejects hours outside 0–23.
     */
    fun getFormattedHourOfDay(context: Context, hour: Int?): String? {
        val hourOfDay = hour ?: return null
        val timePattern = if (DateFormat.is24HourFormat(context)) "H 'H'" else "ha"
        val time = DateTime.now().withHourOfDay(hourOfDay)
        val dtfOut = DateTimeFormat.forPattern(timePattern)
        return dtfOut.print(time)
    }
}
