package fr.zenberel.modules.mountainweather.core.model

import com.fasterxml.jackson.annotation.JsonProperty
import fr.zenberel.modules.common.config.Config
import java.io.Serializable
import org.joda.time.DateTime
import org.joda.time.LocalDate

class MountainWeatherDay : Serializable {

    /**
     * Defaults to the date at creation time when the JSON has no date.
     */
    val date: LocalDate = LocalDate()

    private var am: MountainWeatherDayPart? = null
    private var pm: MountainWeatherDayPart? = null

    @JsonProperty("hPerH")
    private val hourPerHour: List<MountainWeatherDayPart> = emptyList()

    val lastModified = DateTime()

    private var temperatureMax: Float? = null

    private var temperatureMin: Float? = null

    fun getAm() = am

    fun getPm() = pm

    fun getHourPerHour() = hourPerHour

    fun getTemperatureMax() = temperatureMax

    fun getTemperatureMin() = temperatureMin

    val amOrPm: MountainWeatherDayPart?
        get() {
            val now = DateTime.now(Config.getInstance().timezone)
            // Before noon in the configured timezone gives the morning part, from 12:00 the
            // afternoon one.
            return if (now.hourOfDay < 12) am else pm
        }

    val current: MountainWeatherDayPart?
        get() {
            val now = DateTime.now(Config.getInstance().timezone)
            // Only today's entry has a current part; any other date returns null.
            if (date.isEqual(now.toLocalDate())) {
                return hourPerHour.firstOrNull { it.hour == now.hourOfDay } ?: amOrPm
            }

            return null
        }

    val containsWeatherData: Boolean
        get() = if (hourPerHour.any { it.containsWeatherData }) {
            true
        } else {
            // If there is a morning part, its answer is used even when false and the afternoon
            // part is not checked.
            am?.containsWeatherData ?: pm?.containsWeatherData ?: false
        }

}
