/*
 * Shows a RecyclerView of half-day forecasts. setData flattens each day into a morning row and an
 * afternoon row. A half that is missing is skipped. onBindViewHolder checks the next row to pick
 * the divider colour. Item.bindViewHolder then fills the row through WeatherUtils and hides the
 * wind and snow sections when their data is absent.
 */
package fr.zenberel.modules.mountainweather.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import fr.zenberel.modules.common.utils.ResourceUtil
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherDay
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherDayPart
import fr.zenberel.modules.mountainweather.ui.WeatherUtils
import java.util.Locale
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

class ForecastAmPmAdapter : RecyclerView.Adapter<ForecastAmPmAdapter.Item.ViewHolder>() {

    /**
     * Each item holds one half-day's details plus its date and whether it is the morning half.
     */
    class Item(private val details: MountainWeatherDayPart, val date: LocalDate, val isMorning: Boolean) {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val date: AppCompatTextView = view.findViewById(R.id.date)
            val time: AppCompatTextView = view.findViewById(R.id.time)
            val weatherIcon: AppCompatImageView = view.findViewById(R.id.weather_icon)
            val temperature: AppCompatTextView = view.findViewById(R.id.temperature)
            val windIcon: AppCompatImageView = view.findViewById(R.id.wind_icon)
            val wind: AppCompatTextView = view.findViewById(R.id.wind)
            val snow: AppCompatTextView = view.findViewById(R.id.snow_altitude)
            val divider: View = view.findViewById(R.id.divider)
        }

        fun bindViewHolder(holder: ViewHolder, primaryColorDivider: Boolean) {
            val context: Context = holder.itemView.context

            // The pattern gives the short weekday and the day of the month, upper-cased in the
            // default locale, for example "MON 3".
            holder.date.text = DateTimeFormat.forPattern("E d").print(date).uppercase(Locale.getDefault())
            holder.time.setText(if (isMorning) R.string.mountain_weather_time_label_am else R.string.mountain_weather_time_label_pm)
            holder.weatherIcon.setImageResource(details.skyStatus.iconResId)
            holder.temperature.text = WeatherUtils.getFormattedTemperature(context, details.temperature)

            // The wind section is shown only when a speed exists. A missing direction makes the
            // icon INVISIBLE, so the row layout keeps its space, while a missing speed hides the
            // whole parent with GONE.
            details.windSpeed?.let { windSpeed ->
                holder.wind.text = WeatherUtils.getFormattedSpeed(context, windSpeed)
                details.windDirection?.let {
                    WeatherUtils.setupWindIcon(holder.windIcon, it, windSpeed)
                } ?: run {
                    holder.windIcon.visibility = View.INVISIBLE
                }
                (holder.wind.parent as ViewGroup).visibility = View.VISIBLE
            } ?: run {
                (holder.wind.parent as ViewGroup).visibility = View.GONE
            }

            // Only a positive limit shows the snow row, so null, zero or a negative value hide it.
            // Both branches set the same divider colour, so the colour depends only on
            // primaryColorDivider.
            details.limitRainSnowFall?.takeIf { it > 0 }?.let {
                holder.snow.text = WeatherUtils.getFormattedAltitude(context, it.toFloat())
                (holder.snow.parent as ViewGroup).visibility = View.VISIBLE
                holder.divider.setBackgroundColor(
                        if (primaryColorDivider) ResourceUtil.getColor(context, R.attr.zenberel_color_primary)
                        else ContextCompat.getColor(context, R.color.light_grey)
                )
            } ?: run {
                (holder.snow.parent as ViewGroup).visibility = View.GONE
                holder.divider.setBackgroundColor(
                        if (primaryColorDivider) ResourceUtil.getColor(context, R.attr.zenberel_color_primary)
                        else ContextCompat.getColor(context, R.color.light_grey)
                )
            }
        }
    }

    private var data = arrayListOf<Item>()

    /**
     * The list is rebuilt in place in day order with the morning first. A day with only pm data
     * adds a single row. The whole set is then reported as changed.
     */
    fun setData(data: List<MountainWeatherDay>){
        this.data.clear()
        for (day in data) {
            day.am?.let {
                this.data.add(Item(it, date = day.date, isMorning = true))
            }
            day.pm?.let {
                this.data.add(Item(it, date = day.date, isMorning = false))
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Item.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.lp_mountain_weather_details_medium_item, parent, false)
        return Item.ViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: Item.ViewHolder, position: Int) {
        val item = data[position]
        // getOrNull returns null past the last row, so a final morning counts as ending its day.
        val nextItem = data.getOrNull(position + 1)
        if (item.isMorning) {
            // A morning followed by the same day's afternoon gets the neutral divider
            val isDifferentDayAfter = nextItem?.let {
                it.date != item.date
            } ?: true
            item.bindViewHolder(holder, isDifferentDayAfter)
        } else {
            // An afternoon always ends its day, so it always gets the primary divider.
            item.bindViewHolder(holder, true)
        }
    }
}
