/*
 * Shows today's forecast as two fixed rows, morning then afternoon, both filled from one
 * MountainWeatherDay held by the adapter. setData stores that day and rebinds both rows; before it
 * is called, the day is null and each bound row is hidden. Binding picks the half-day by position,
 * then shows or hides each detail row (UV, rain-snow limit, wind) by whether its value is present.
 * The count of rows shown decides whether the felt temperature goes in the top or the bottom slot.
 */
package fr.zenberel.modules.mountainweather.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherDay
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherDayPart
import fr.zenberel.modules.mountainweather.ui.WeatherUtils
import fr.zenberel.modules.mountainweather.ui.ext.hide
import fr.zenberel.modules.mountainweather.ui.ext.show

class TodayAmPmAdapter : RecyclerView.Adapter<TodayAmPmAdapter.ViewHolder>() {
    /**
     * Null until setData is called; both positions read their half-day from this one value.
     */
    private var day: MountainWeatherDay? = null

    fun setData(day: MountainWeatherDay) {
        this.day = day
        // Both rows depend on the single day and the item count never changes, so a full rebind is
        // used.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.lp_mountain_weather_details_big_item, parent, false)

        // Each row takes half of the parent's height as measured when the holder is created, so
        // the two rows together fill the parent.
        itemView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            parent.height / 2,
        )

        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var forecast: MountainWeatherDayPart?
        var label: String

        val context: Context = holder.itemView.context

        // Position 0 is the morning and any other position is the afternoon, matching the fixed
        // count of two.
        when (position) {
            0 -> {
                forecast = day?.am
                label = context.getString(R.string.mountain_weather_today_label) + " - "
                label += context.getString(R.string.mountain_weather_time_label_am)
            }

            else -> {
                forecast = day?.pm
                label = context.getString(R.string.mountain_weather_today_label) + " - "
                label += context.getString(R.string.mountain_weather_time_label_pm)
            }
        }

        // A missing half-day hides the item, so a recycled view does not show the
        // text, icon and row visibility of the item it last displayed.
        if (forecast == null) {
            holder.itemView.visibility = View.INVISIBLE
            return
        }
        holder.itemView.visibility = View.VISIBLE

        val forecastData: MountainWeatherDayPart = forecast

        holder.dateTime.text = label

        holder.weatherIcon.setImageResource(forecastData.skyStatus.iconResId)
        holder.temperature.text =
            WeatherUtils.getFormattedTemperature(context, forecastData.temperature)

        // Number of detail rows shown; decides where the felt temperature goes
        var forecastCount = 0
        val uvIndex = forecastData.indexUv
        // A null or zero UV index hides its row, so an index of 0 is never shown.
        if (uvIndex != null && uvIndex > 0) {
            forecastCount++
            holder.uv.text =
                holder.uv.context.getString(R.string.mountain_weather_uv_value, uvIndex)
            (holder.uv.parent as ViewGroup).show()
        } else {
            (holder.uv.parent as ViewGroup).hide()
        }

        val limitRainSnowFall = forecastData.limitRainSnowFall
        // A null or non-positive limit hides the row; a positive value is formatted as an altitude
        // after conversion to Float.
        if (limitRainSnowFall != null && limitRainSnowFall > 0) {
            forecastCount++
            holder.snowAltitude.text =
                WeatherUtils.getFormattedAltitude(context, limitRainSnowFall.toFloat())
            (holder.snowAltitude.parent as ViewGroup).show()
        } else {
            (holder.snowAltitude.parent as ViewGroup).hide()
        }

        val windSpeed = forecastData.windSpeed
        // Unlike UV and the snow limit, a wind speed of 0 is still shown; only a null speed hides
        // the row.
        if (windSpeed != null) {
            forecastCount++
            holder.wind.text = WeatherUtils.getFormattedSpeed(context, windSpeed)

            val windDir = forecastData.windDirection
            if (windDir != null) {
                WeatherUtils.setupWindIcon(holder.windIcon, windDir, windSpeed)
            } else {
                // Without a direction the icon is made INVISIBLE rather than GONE, so it keeps its
                // space in the row.
                holder.windIcon.visibility = View.INVISIBLE
            }

            (holder.wind.parent as ViewGroup).show()
        } else {
            (holder.wind.parent as ViewGroup).hide()
        }

        val windChill = forecastData.windchill
        if (windChill != null) {
            val formattedTemp = WeatherUtils.getFormattedTemperature(context, windChill)
            // Example: UV 3, limit 1800 and wind 20 give a count of 3, so the top slot is used;
            // with UV 0 the count is 2 and the bottom slot is used. One slot is shown and the
            // other is hidden.
            if (forecastCount == 3) {
                holder.feltTemperatureTop.text = formattedTemp
                (holder.feltTemperatureTop.parent as ViewGroup).show()
                (holder.feltTemperatureBottom.parent as ViewGroup).hide()
            } else {
                holder.feltTemperatureBottom.text = formattedTemp
                (holder.feltTemperatureTop.parent as ViewGroup).hide()
                (holder.feltTemperatureBottom.parent as ViewGroup).show()
            }
        } else {
            (holder.feltTemperatureTop.parent as ViewGroup).hide()
            (holder.feltTemperatureBottom.parent as ViewGroup).hide()
        }

        // Divider only below the am item
        holder.divider.show(position == 0)
    }

    /**
     * The count stays at 2 even before setData; in that case both rows are bound as hidden.
     */
    override fun getItemCount(): Int = 2 // am + pm

    /**
     * Looks up each view once per holder. The parent of each detail text view is the row group
     * that onBindViewHolder shows or hides.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateTime: AppCompatTextView = itemView.findViewById(R.id.date_time)
        val weatherIcon: AppCompatImageView = itemView.findViewById(R.id.weather_icon)
        val temperature: AppCompatTextView = itemView.findViewById(R.id.temperature)
        val feltTemperatureTop: AppCompatTextView = itemView.findViewById(R.id.felt_temperature_top)
        val feltTemperatureBottom: AppCompatTextView =
            itemView.findViewById(R.id.felt_temperature_down)
        val uv: AppCompatTextView = itemView.findViewById(R.id.uv)
        val snowAltitude: AppCompatTextView = itemView.findViewById(R.id.snow_altitude)
        val wind: AppCompatTextView = itemView.findViewById(R.id.wind)
        val windIcon: AppCompatImageView = itemView.findViewById(R.id.wind_icon)

        val divider: View = itemView.findViewById(R.id.divider)
    }
}
