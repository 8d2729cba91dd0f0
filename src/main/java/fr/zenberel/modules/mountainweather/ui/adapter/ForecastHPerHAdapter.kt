/*
 * Shows an hour-by-hour mountain forecast as a list grouped by day, with one sticky, expandable
 * header for each day and one row for each hourly entry under it. `setData` turns each
 * `MountainWeatherDay` into a `DayHeader` that owns a `DayPartItem` for each entry in its
 * `hourPerHour`. It then hands the headers to the FlexibleAdapter, which lays out the sub items
 * from them. Each row keeps a reference to its header, and the divider colour is worked out at
 * bind time from that reference.
 */
package fr.zenberel.modules.mountainweather.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.ExpandableViewHolder
import eu.davidea.viewholders.FlexibleViewHolder
import fr.zenberel.modules.common.utils.ResourceUtil
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherDay
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherDayPart
import fr.zenberel.modules.mountainweather.ui.WeatherUtils
import fr.zenberel.modules.mountainweather.ui.ext.hide
import fr.zenberel.modules.mountainweather.ui.ext.show
import org.joda.time.format.DateTimeFormat

/**
 * The adapter starts empty, and `setData` supplies all of the content.
 */
class ForecastHPerHAdapter : FlexibleAdapter<AbstractFlexibleItem<*>>(emptyList()) {

    /**
     * These are set in the constructor so that they apply to the first data set, making headers
     * visible, pinned while scrolling and expanded when data arrives.
     */
    init {
        setDisplayHeadersAtStartUp(true)
        setStickyHeaders(true)
        expandItemsAtStartUp()
    }

    /**
     * Replaces the whole content: after `clear()` only the days in `data` remain, and an empty
     * list leaves the adapter empty.
     */
    fun setData(data: List<MountainWeatherDay>) {
        clear()
        val days = ArrayList<DayHeader>()
        for (item in data) {
            // Sub items are attached to the header before `updateDataSet`, so the adapter gets
            // each day together with its rows.
            val day = DayHeader(item)
            for (timeOfDay in item.hourPerHour) {
                // Each row is given its own header here, so that `getHeader()` returns it later
                // when the row is bound.
                day.addSubItem(DayPartItem(day, timeOfDay))
            }
            days.add(day)
        }
        updateDataSet(days.toList())
    }

    /**
     * `equals` is identity, while `hashCode` comes from the wrapped day, so two headers built from
     * the same day are still different items. This stays consistent because identical objects
     * share a hash.
     */
    class DayHeader(private val day: MountainWeatherDay) : AbstractExpandableHeaderItem<DayHeader.ViewHolder, DayPartItem>() {

        override fun hashCode(): Int {
            return day.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            return this === other
        }

        override fun getLayoutRes(): Int {
            return R.layout.lp_mountain_weather_details_header_item
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder {
            return ViewHolder(view, adapter)
        }

        /**
         * The pattern prints the full day-of-week name followed by the day of the month, for
         * example "Monday 3", in the formatter's default locale.
         */
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder, position: Int, payloads: List<Any>) {
            // set header title
            holder.dateTime.text = DateTimeFormat.forPattern("EEEE d").print(day.date)
        }

        class ViewHolder(itemView: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) : ExpandableViewHolder(itemView, adapter) {
            val dateTime: TextView = itemView.findViewById(R.id.date_time)
        }
    }

    /**
     * `day_header` is a `var` because `ISectionable` lets the adapter reassign the header through
     * `setHeader`.
     */
    class DayPartItem(var day_header: DayHeader, private val weatherDayPart: MountainWeatherDayPart) : AbstractFlexibleItem<DayPartItem.ViewHolder>(), ISectionable<DayPartItem.ViewHolder, DayHeader> {

        override fun getHeader(): DayHeader {
            return day_header
        }

        override fun setHeader(dayHeader: DayHeader) {
            this.day_header = dayHeader
        }

        /**
         * As with `DayHeader`, equality is by identity and the hash comes from the wrapped hourly
         * data.
         */
        override fun hashCode(): Int {
            return weatherDayPart.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            return this === other
        }

        override fun getLayoutRes(): Int {
            return R.layout.lp_mountain_weather_details_small_item
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ViewHolder {
            return ViewHolder(view, adapter)
        }

        /**
         * Optional fields decide visibility: a missing value hides the parent container of its
         * view rather than showing an empty label.
         */
        override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ViewHolder, position: Int, payloads: List<Any>) {
            val context = holder.itemView.context

            // time
            weatherDayPart.hour?.let {
                // The hour is formatted only when present.
                holder.time.text = WeatherUtils.getFormattedHourOfDay(context, it)
            }

            // icon et temperature
            holder.weatherIcon.setImageResource(weatherDayPart.skyStatus.iconResId)
            holder.temperature.text = WeatherUtils.getFormattedTemperature(context, weatherDayPart.temperature)

            // limit snow / rain fall
            weatherDayPart.limitRainSnowFall?.takeIf { it > 0 }?.let {
                // This is reached only for a positive limit. Null, zero or a negative value falls
                // through to the `run` branch, which hides the whole parent row.
                holder.snowAltitude.text = WeatherUtils.getFormattedAltitude(context, it.toFloat())
                (holder.snowAltitude.parent as ViewGroup).show()
            } ?: run {
                // hide snow limit if empty
                (holder.snowAltitude.parent as ViewGroup).hide()
            }

            // wind
            weatherDayPart.windSpeed?.let {
                // The speed alone decides whether the wind block is shown. The direction only
                // controls the arrow icon.
                holder.windSpeed.text = WeatherUtils.getFormattedSpeed(context, it)
                weatherDayPart.windDirection?.let { windDirection ->
                    WeatherUtils.setupWindIcon(holder.windIcon, windDirection, it)
                } ?: run {
                    // `INVISIBLE` rather than gone keeps the icon's space, so the speed text stays
                    // aligned with rows that do have an arrow.
                    holder.windIcon.visibility = View.INVISIBLE
                }
                (holder.windSpeed.parent as ViewGroup).show()
            } ?: run {
                // hide wind if it have no value
                (holder.windSpeed.parent as ViewGroup).hide()
            }

            // The divider takes the primary color when the row's position relative to its header
            // equals the header's sub item count, and light grey otherwise. The color is set on
            // every bind because holders are reused.
            holder.divider.setBackgroundColor(if (position - adapter.getGlobalPositionOf(header) == header.subItemsCount) ResourceUtil.getColor(context, R.attr.zenberel_color_primary) else ContextCompat.getColor(context, R.color.light_grey))
        }

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        class ViewHolder(itemView: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>) : FlexibleViewHolder(itemView, adapter) {
            val time: AppCompatTextView = itemView.findViewById(R.id.time)
            val weatherIcon: AppCompatImageView = itemView.findViewById(R.id.weather_icon)
            val temperature: AppCompatTextView = itemView.findViewById(R.id.temperature)
            val snowAltitude: AppCompatTextView = itemView.findViewById(R.id.snow_altitude)
            val windIcon: AppCompatImageView = itemView.findViewById(R.id.wind_icon)
            val windSpeed: AppCompatTextView = itemView.findViewById(R.id.wind_speed)
            val divider: View = itemView.findViewById(R.id.divider)

            init {
                // This is the default divider colour for a freshly created holder, before any bind
                // sets it again.
                divider.setBackgroundColor(ContextCompat.getColor(divider.context, R.color.light_grey))
            }
        }
    }
}
