package fr.zenberel.modules.mountainweather.core.model

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import org.joda.time.DateTime

/**
 * Weather for one hour or a half-day; hour is set only for hourly entries.
 */
class MountainWeatherDayPart : Serializable {

    var hour: Int? = null
        private set

    private var indexUv: Int? = null
    private var limitRainSnowFall: Int? = null
    private var snow: Float? = null
    private var temperature: Float? = null

    val skyStatus: SkyStatus = SkyStatus.UNDEF

    private var windDirection: WindDirection? = null

    /**
     * The JSON field "wind" holds the wind speed.
     */
    @JsonProperty("wind")
    private var windSpeed: Float? = null

    private var windchill: Float? = null

    val lastModified = DateTime()

    fun getIndexUv() = indexUv

    fun getLimitRainSnowFall() = limitRainSnowFall

    fun getSnow() = snow

    fun getTemperature() = temperature

    fun getWindDirection() = windDirection

    fun getWindSpeed() = windSpeed

    fun getWindchill() = windchill

    val containsWeatherData: Boolean
        get() = skyStatus != SkyStatus.UNDEF || temperature != null
}
