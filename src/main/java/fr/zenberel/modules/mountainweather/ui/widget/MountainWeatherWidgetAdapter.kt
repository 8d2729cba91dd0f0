/*
 * Loads mountain weather for the widget's source and shows one row per area. The fetch starts in
 * init and its callback sets the US and summer flags before replacing the items, so binding and
 * view-type lookups see flags that match the data. Each view type is a layout id resolved from a
 * configured key, and onCreateViewHolder hands that id on to the row view.
 */
package fr.zenberel.modules.mountainweather.ui.widget

import android.view.ViewGroup

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.config.ClientConfig
import fr.zenberel.modules.common.config.Config
import fr.zenberel.modules.common.widget.BaseWidgetRecyclerAdapter
import fr.zenberel.modules.common.widget.FlippingWidgetView
import fr.zenberel.modules.common.widget.WidgetHolder
import fr.zenberel.modules.mountainweather.core.MountainWeatherManager
import fr.zenberel.modules.mountainweather.core.model.MountainWeather
import fr.zenberel.modules.mountainweather.core.model.MountainWeatherArea
import fr.zenberel.modules.mountainweather.core.model.Season

import org.joda.time.DateTime

class MountainWeatherWidgetAdapter(flippingWidgetView: FlippingWidgetView, widgetHolder: WidgetHolder) : BaseWidgetRecyclerAdapter<MountainWeatherArea, MountainWeatherWidgetView>(flippingWidgetView, widgetHolder), ApiCache.Callback<MountainWeather> {

    var isUs: Boolean = false

    var isSummer: Boolean = false

    init {
        val weatherManager = MountainWeatherManager()
        weatherManager.sourceId = widgetHolder.source.id
        // This adapter is the callback, so results arrive through onDataRetrieved or
        // onDataNotRetrieved.
        weatherManager.getWeather(this)
    }

    override fun onDataNotRetrieved(e: Exception?) {
        // On failure the current items are kept; only the loading state is cleared.
        loadingState = false
    }

    override fun onDataRetrieved(data: MountainWeather, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
        isUs = data.area === ClientConfig.ResortArea.US
        isSummer = data.season === Season.SUMMER
        // The flags are set first because replaceAll may trigger rebinding.
        replaceAll(data.areas)
        loadingState = false
    }

    override fun getItemViewType(position: Int): Int {
        val mountainWeatherArea = getItem(position)
        val currentPart = mountainWeatherArea.today?.current
        val has6hours = mountainWeatherArea.next6Hour.isNotEmpty()
        // Summer checks only for hourly data. In winter, with current conditions present, the key
        // depends on snow and weather data; e.g. snow data, no weather data and a non-empty
        // next6Hour give "MOUNTAIN_WEATHER_WINTER_SNOW_HOUR". The empty key has no hourly variant.
        val key = when {
            isSummer -> if (!has6hours) "MOUNTAIN_WEATHER_SUMMER" else "MOUNTAIN_WEATHER_SUMMER_HOUR"
            currentPart != null -> when {
                mountainWeatherArea.containsSnowData && currentPart.containsWeatherData -> if (!has6hours) "MOUNTAIN_WEATHER_WINTER" else "MOUNTAIN_WEATHER_WINTER_HOUR"
                mountainWeatherArea.containsSnowData -> if (!has6hours) "MOUNTAIN_WEATHER_WINTER_SNOW" else "MOUNTAIN_WEATHER_WINTER_SNOW_HOUR"
                currentPart.containsWeatherData -> if (!has6hours) "MOUNTAIN_WEATHER_WINTER_WEATHER" else "MOUNTAIN_WEATHER_WINTER_WEATHER_HOUR"
                else -> "MOUNTAIN_WEATHER_WINTER_EMPTY"
            }
            else -> "MOUNTAIN_WEATHER_WINTER_EMPTY"
        }
        val layout = Config.getInstance().uiLayouts.getLayout(key)
        // A key with no configured layout yields view type 0, which is still passed to the row
        // view.
        return layout?.layoutId ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MountainWeatherWidgetView {
        return MountainWeatherWidgetView(parent, viewType)
    }

    override fun onBindViewHolder(holder: MountainWeatherWidgetView, position: Int) {
        val mountainWeatherArea = getItem(position)
        // Rows whose item is null are left unbound.
        if (mountainWeatherArea != null) {
            holder.setWeather(mountainWeatherArea, isUs)
        }
    }

}
