/*
 * Shows today's hour-by-hour mountain weather in a RecyclerView, starting from the current hour.
 * setData filters the day's hourly parts and triggers a full rebind. The first visible hour gets a
 * large detailed card, and every later hour gets a compact row. The two holders read the same part
 * fields, and each shows a row only when its value is present, and for UV and snow altitude only
 * when it is also positive.
 */
package fr.zenberel.modules.mountainweather.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherDay
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherDayPart
import fr.zenberel.modules.mountainweather.ui.WeatherUtils
import fr.zenberel.modules.mountainweather.ui.ext.hide
import fr.zenberel.modules.mountainweather.ui.ext.show
import org.joda.time.LocalDateTime

class TodayHPerHAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only setData replaces this list. It holds the parts from the current hour onward, so
     * position 0 is always the hour shown on the big card.
     */
    private var detailsList: List<MountainWeatherDayPart> = emptyList()
    fun setData(day: MountainWeatherDay) {
        // The current hour is read in the configured timezone rather than the device's, so the
        // cut-off matches the forecast's local time.
        val timezone = Config.getInstance().timezone
        val now = LocalDateTime.now(timezone)
        detailsList = day.hourPerHour
            .filter { part -> part.hour?.let { hour -> hour >= now.hourOfDay } ?: false }
        // The list is swapped wholesale, so all items are rebound. This also rebinds the old first
        // item, which may now have to change view type.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type from getItemViewType picks the layout: the big layout for the first item
        // and the small one for the rest.
        return if (viewType != TYPE_FIST_ITEM) {
            val inflater =
                LayoutInflater.from(parent.context)
            val view = inflater.inflate(
                R.layout.lp_mountain_weather_details_small_item,
                parent, false
            )
            OtherViewHolder(view)
        } else {
            val inflater =
                LayoutInflater.from(parent.context)
            val view = inflater.inflate(
                R.layout.lp_mountain_weather_details_big_item,
                parent, false
            )
            FirstViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_FIST_ITEM
        } else {
            TYPE_OTHER_ITEM
        }
    }

    override fun getItemCount(): Int {
        return detailsList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull skips binding rather than throwing if the position is out of range for the
        // current list.
        val dayPartItem = detailsList.getOrNull(position) ?: return
        if (holder is FirstViewHolder) {
            holder.bind(dayPartItem)
        } else if (holder is OtherViewHolder) {
            holder.bind(dayPartItem)
        }
    }

    private inner class FirstViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateTime: AppCompatTextView
        val weatherIcon: AppCompatImageView
        val temperature: AppCompatTextView
        /**
         * There are two alternative slots for felt temperature, and bind shows at most one of them
         * depending on how many optional rows are visible.
         */
        val feltTemperatureTop: AppCompatTextView
        val feltTemperatureBottom: AppCompatTextView
        val uv: AppCompatTextView
        val snowAltitude: AppCompatTextView
        val wind: AppCompatTextView
        val windIcon: AppCompatImageView

        init {
            dateTime = itemView.findViewById(R.id.date_time)
            weatherIcon = itemView.findViewById(R.id.weather_icon)
            temperature = itemView.findViewById(R.id.temperature)
            feltTemperatureTop = itemView.findViewById(R.id.felt_temperature_top)
            feltTemperatureBottom = itemView.findViewById(R.id.felt_temperature_down)
            uv = itemView.findViewById(R.id.uv)
            snowAltitude = itemView.findViewById(R.id.snow_altitude)
            wind = itemView.findViewById(R.id.wind)
            windIcon = itemView.findViewById(R.id.wind_icon)
        }

        fun bind(dayPart: MountainWeatherDayPart) {
            val context = itemView.context
            // Format the date
            dateTime.text = context.getString(R.string.mountain_weather_today_label) +
                    " - " + WeatherUtils.getFormattedHourOfDay(context, dayPart.hour)
            // Set weather icon
            weatherIcon.setImageResource(dayPart.skyStatus.iconResId)
            // Format temperature
            temperature.text = WeatherUtils.getFormattedTemperature(context, dayPart.temperature)
            // This counts how many of the three optional rows (UV, snow altitude, wind) end up
            // visible, from 0 to 3. The felt-temperature placement below depends on it.
            var validRowCount = 0
            // Set up Uv
            var currentUv: Int?
            if (dayPart.indexUv.also { currentUv = it } != null && currentUv!! > 0) {
                ++validRowCount
                uv.text = context.getString(R.string.mountain_weather_uv_value, currentUv)
                (uv.parent as ViewGroup).show()
            } else {
                (uv.parent as ViewGroup).hide()
            }
            // Set up Snow altitude
            if (dayPart.limitRainSnowFall.also { currentUv = it } != null &&
                currentUv!! > 0
            ) {
                ++validRowCount
                snowAltitude.text =
                    WeatherUtils.getFormattedAltitude(context, currentUv!!.toFloat())
                (snowAltitude.parent as ViewGroup).show()
            } else {
                (snowAltitude.parent as ViewGroup).hide()
            }
            // Set up Wind
            val currentWindSpeed = dayPart.windSpeed
            // Unlike UV and snow, a wind speed of zero still shows the row; only null hides it.
            if (currentWindSpeed != null) {
                ++validRowCount
                // Set speed value
                wind.text = WeatherUtils.getFormattedSpeed(context, currentWindSpeed)
                // Set angle and color according to speed and direction values
                val windDirection = dayPart.windDirection
                if (windDirection != null) {
                    WeatherUtils.setupWindIcon(windIcon, windDirection, currentWindSpeed)
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space, so the speed text stays
                    // aligned when the direction is unknown.
                    windIcon.visibility = View.INVISIBLE
                }
                (wind.parent as ViewGroup).show()
            } else {
                (wind.parent as ViewGroup).hide()
            }
            // Felt temperature
            val windchill = dayPart.windchill
            if (windchill != null) {
                val feltTemperatureStr =
                    WeatherUtils.getFormattedTemperature(context, windchill)
                // With all three rows shown, or with none, felt temperature goes in the top slot;
                // otherwise it goes in the bottom slot. For example, if UV and wind are shown but
                // snow altitude is hidden, the count is 2, so the bottom slot is used.
                if (validRowCount == 3 || validRowCount == 0) {
                    // If all icons are visible, or if only the mandatory (icon & temperature) are visible
                    feltTemperatureTop.text = feltTemperatureStr
                    (feltTemperatureTop.parent as ViewGroup).show()
                    (feltTemperatureBottom.parent as ViewGroup).hide()
                } else {
                    feltTemperatureBottom.text = feltTemperatureStr
                    (feltTemperatureTop.parent as ViewGroup).hide()
                    (feltTemperatureBottom.parent as ViewGroup).show()
                }
            } else {
                // Always hide the felt temperature element
                (feltTemperatureTop.parent as ViewGroup).hide()
                (feltTemperatureBottom.parent as ViewGroup).hide()
            }
        }
    }

    /**
     * This is the compact row for every hour after the first. Unlike the first card, it has a
     * single felt-temperature slot and no UV row.
     */
    private inner class OtherViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val time: AppCompatTextView
        val weatherIcon: AppCompatImageView
        val temperature: AppCompatTextView
        val snowAltitude: AppCompatTextView
        val windIcon: AppCompatImageView
        val windSpeed: AppCompatTextView
        val feltTemperature: AppCompatTextView

        init {
            time = itemView.findViewById(R.id.time)
            weatherIcon = itemView.findViewById(R.id.weather_icon)
            temperature = itemView.findViewById(R.id.temperature)
            snowAltitude = itemView.findViewById(R.id.snow_altitude)
            windSpeed = itemView.findViewById(R.id.wind_speed)
            windIcon = itemView.findViewById(R.id.wind_icon)
            feltTemperature = itemView.findViewById(R.id.felt_temperature)
        }

        fun bind(dayPart: MountainWeatherDayPart) {
            val context = itemView.context
            // Format the time
            dayPart.hour?.let { timestamp ->
                time.text = WeatherUtils.getFormattedHourOfDay(context, timestamp)
            }
            // Set weather icon
            weatherIcon.setImageResource(dayPart.skyStatus.iconResId)
            // Format temperature
            dayPart.temperature?.let {
                temperature.text = WeatherUtils.getFormattedTemperature(context, it)
                // Temperature hides only the text view itself with GONE, while the other optional
                // values hide their parent container.
                temperature.visibility = View.VISIBLE
            } ?: run {
                temperature.visibility = View.GONE
            }
            // Set Snow altitude
            dayPart.limitRainSnowFall?.let {
                // As on the first card, a snow altitude of zero or below hides the whole row.
                if (it > 0) {
                    snowAltitude.text = WeatherUtils.getFormattedAltitude(context, it.toFloat())
                    (snowAltitude.parent as ViewGroup).show()
                } else {
                    (snowAltitude.parent as ViewGroup).hide()
                }
            } ?: run {
                (snowAltitude.parent as ViewGroup).hide()
            }
            // Set up Wind
            val currentWindSpeed = dayPart.windSpeed
            if (currentWindSpeed != null) {
                windSpeed.text = WeatherUtils.getFormattedSpeed(context, currentWindSpeed)
                // Set angle and color according to speed and direction values
                val windDirection = dayPart.windDirection
                if (windDirection != null) {
                    WeatherUtils.setupWindIcon(windIcon, windDirection, currentWindSpeed)
                } else {
                    // INVISIBLE keeps the icon's space, so the speed stays in place when the
                    // direction is unknown.
                    windIcon.visibility = View.INVISIBLE
                }
                (windSpeed.parent as ViewGroup).show()
            } else {
                (windSpeed.parent as ViewGroup).hide()
            }
            // Felt temperature
            dayPart.windchill?.let {
                // In the compact row, felt temperature is shown whenever the windchill is
                // non-null, regardless of which other rows are visible.
                feltTemperature.text = WeatherUtils.getFormattedTemperature(context, it)
                (feltTemperature.parent as ViewGroup).show()
            } ?: run {
                (feltTemperature.parent as ViewGroup).hide()
            }
        }
    }

    companion object {
        /**
         * getItemViewType and onCreateViewHolder compare these values; only position 0 maps to the
         * big-card type.
         */
        const val TYPE_FIST_ITEM = 0
        const val TYPE_OTHER_ITEM = 1
    }
}
