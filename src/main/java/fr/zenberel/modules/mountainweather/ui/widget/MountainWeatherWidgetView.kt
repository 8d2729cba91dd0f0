/*
 * Binds one MountainWeatherArea to a static widget layout. The constructor looks up every view
 * once, and setWeather then fills in whichever of those views the layout actually contains. Each
 * view reference is nullable, so a layout can leave out any element and its update is simply
 * skipped. The hour strip is a horizontal LinearLayout created in init inside the hours frame.
 * setWeather clears that strip and refills it on every call, adding one
 * MountainWeatherWidgetHourView per entry of next6Hour, so the same instance can be rebound.
 */
package fr.zenberel.modules.mountainweather.ui.widget

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import fr.zenberel.modules.common.widget.StaticWidgetView
import fr.zenberel.modules.mountainweather.R
import fr.zenberel.modules.mountainweather.core.model.AvalancheRisk
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherArea
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherDayPart
import fr.zenberel.modules.mountainweather.ui.WeatherUtils
import fr.zenberel.modules.mountainweather.ui.ext.show

class MountainWeatherWidgetView(parent: ViewGroup, layoutId: Int) : StaticWidgetView(parent, layoutId) {
	
	/**
	 * findViewById returns null when the layout passed in has no view with that id, and every
	 * later write goes through ?., so views missing from a given layout are silently left alone.
	 */
	private val zone: TextView?                              = itemView.findViewById(R.id.lp_widget_mountain_weather_zone)
	private val temperature: TextView?                       = itemView.findViewById(R.id.lp_widget_mountain_weather_temperature)
	private val temperatureMinMax: TextView?                 = itemView.findViewById(R.id.lp_widget_mountain_weather_min_max_temperature)
	private val weatherDescription: TextView?                = itemView.findViewById(R.id.lp_widget_mountain_weather_description)
	private val weatherIcon: ImageView?                      = itemView.findViewById(R.id.lp_widget_mountain_weather_icon_weather)
	private val weatherBackground: ImageView?                = itemView.findViewById(R.id.lp_widget_mountain_weather_background)
	private val riskValue: TextView?                         = itemView.findViewById(R.id.lp_widget_mountain_weather_risk_value)
	private val snowTotalUnit: TextView?                     = itemView.findViewById(R.id.lp_widget_mountain_weather_total_snow_unit)
	private val snowTotalValue: TextView?                    = itemView.findViewById(R.id.lp_widget_mountain_weather_total_snow_value)
	private val snowTotalIcon: ImageView?                    = itemView.findViewById(R.id.lp_widget_mountain_weather_icon_total_snow)
	
	private val snowLast24Unit: TextView?                    = itemView.findViewById(R.id.lp_widget_mountain_weather_total_snow_fresh_24h_unit)
	private val snowLast24Value: TextView?                   = itemView.findViewById(R.id.lp_widget_mountain_weather_total_snow_fresh_24h_value)
	private val snowLast48Unit: TextView?                    = itemView.findViewById(R.id.lp_widget_mountain_weather_total_snow_fresh_48h_unit)
	private val snowLast48Value: TextView?                   = itemView.findViewById(R.id.lp_widget_mountain_weather_total_snow_fresh_48h_value)
	
	private val riskIcon: ImageView?                         = itemView.findViewById(R.id.lp_widget_mountain_weather_risk_icon)
	private val hours: FrameLayout?                          = itemView.findViewById(R.id.lp_widget_mountain_weather_hours)
	
	/**
	 * Assigned exactly once in both branches of init; it is non-null only when the layout has the
	 * hours frame, and setWeather checks it before touching the hour strip.
	 */
	private val hoursLayout:LinearLayout?
	
	init {
		
		if (hours != null) {
			
			hoursLayout = LinearLayout(parent.context)
			hoursLayout.orientation = LinearLayout.HORIZONTAL
			// Together with the weight of 1 given to each hour view in createHourItem, six hour
			// entries split the width into equal sixths. With four entries, two sixths of the
			// strip stay empty.
			hoursLayout.weightSum   = 6f
			// The inner row fills the whole frame, so the weight split is measured against the
			// frame's full width.
			hours.addView(hoursLayout,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
		}
		else {
			
			hoursLayout = null
		}
	}
	
	/**
	 * Set the weather to display in this view
	 * @param area               Model
	 * @param isUs               Passed to the avalanche risk to pick its icon
	 */
	fun setWeather(area: MountainWeatherArea, isUs: Boolean) {
		
		val context = itemView.context
		
		// Joins the area name and the formatted altitude with " - ". The altitude is converted to
		// Float because that is the type the formatter takes.
		zone?.text = "${area.name} - ${WeatherUtils.getFormattedAltitude(context, area.altitude.toFloat())}"
		snowTotalValue?.text = WeatherUtils.getFormattedSnowHeight(context, area.snowTotalDepth)
		snowTotalUnit?.text = WeatherUtils.getSnowHeightUnit(context)
		snowTotalIcon?.setImageResource(R.drawable.lp_mountain_weather_snow_height)
		// The flag is true only when a total depth is known and strictly above zero. A null depth
		// or a depth of 0 both give false.
		snowTotalIcon?.show(area.snowTotalDepth != null && area.snowTotalDepth > 0)
		
		snowLast24Value?.text = WeatherUtils.getFormattedSnowHeight(context, area.freshSnowFallDepth24H)
		snowLast24Unit?.text = WeatherUtils.getSnowHeightUnit(context)
		
		snowLast48Value?.text = WeatherUtils.getFormattedSnowHeight(context, area.freshSnowFallDepth48H)
		snowLast48Unit?.text = WeatherUtils.getSnowHeightUnit(context)
		
		// UNDEF shows "-" instead of a numeric level, but the icon is still looked up for every
		// risk value, UNDEF included.
		riskValue?.text = if (area.avalancheRisk != AvalancheRisk.UNDEF) area.avalancheRisk.level.toString() else "-"
		riskIcon?.setImageResource(area.avalancheRisk.getDrawableRes(isUs))
		
		// Current day part (Now !)
		val currentPart = area.currentDayPart
		// With no current day part, the icon, background, description and temperature keep
		// whatever an earlier call put there.
		if (currentPart != null) {
			
			weatherIcon?.setImageResource(currentPart.skyStatus.iconResId)
			weatherBackground?.scaleType = ImageView.ScaleType.CENTER_CROP
			weatherBackground?.setImageResource(currentPart.skyStatus.backgroundResId)
			weatherDescription?.text = context.getString(currentPart.skyStatus.text)
			temperature?.text    = WeatherUtils.getFormattedTemperature(context, currentPart.temperature)
		}
		
		// Today (Min / Max)
		val today = area.today
		// The min/max line is written only when both bounds are present. Otherwise any previous
		// text stays in place.
		if (today != null && today.temperatureMin != null && today.temperatureMax != null) {
			
			val minTemp = WeatherUtils.getFormattedTemperature(context, today.temperatureMin)
			val maxTemp = WeatherUtils.getFormattedTemperature(context, today.temperatureMax)
			temperatureMinMax?.text = context.getString(R.string.lp_mountain_weather_min_max_temp, minTemp, maxTemp)
		}
		
		// Next 6 hours
		if (hoursLayout != null) {
			
			// Clearing first keeps repeated setWeather calls from stacking old hour views in front
			// of the new ones.
			hoursLayout.removeAllViews()
			for (hour in area.next6Hour) {
				hoursLayout.addView(createHourItem(hoursLayout, hour))
			}
		}
	}
	
	/**
	 * Convert the selected day part to an UI view
	 *
	 * @param parent                        Parent view
	 * @param dayPart                       Model
	 */
	private fun createHourItem(parent: ViewGroup, dayPart: MountainWeatherDayPart): View {
		
		val view = MountainWeatherWidgetHourView(parent)
		view.setData(dayPart)
		// A width of 0 with weight 1 makes the LinearLayout size each item from its weight share
		// rather than from its content.
		view.itemView.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
		return view.itemView
	}
}
