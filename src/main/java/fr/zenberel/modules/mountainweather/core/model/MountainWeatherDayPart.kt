/*
 * Holds one forecast slot, either an hour or a half day, with sky, temperature, wind, UV and snow
 * values.
 */
package fr.zenberel.modules.mountainweather.core.model

import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable
import org.joda.time.DateTime

class MountainWeatherDayPart : Serializable {

    /**
     * Outside code can read the hour but cannot reassign it.
     */
    var hour: Int? = null
        private set

    val indexUv: Int? = null
    val limitRainSnowFall: Int? = null
    val snow: Float? = null
    val temperature: Float? = null

    val skyStatus: SkyStatus = SkyStatus.UNDEF

    val windDirection: WindDirection? = null

    @JsonProperty("wind")
    val windSpeed: Float? = null

    val windchill: Float? = null

    val lastModified = DateTime()

    /**
     * Only a known sky status or a temperature counts as weather data; wind or snow values alone
     * do not.
     */
    val containsWeatherData: Boolean
        get() = skyStatus != SkyStatus.UNDEF || temperature != null
}
