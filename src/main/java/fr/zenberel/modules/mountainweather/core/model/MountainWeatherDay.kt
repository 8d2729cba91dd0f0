/*
 * Holds one forecast day with optional am and pm parts and a list of hourly parts. The time-based
 * selectors read the current time in the timezone from Config.
 */
package fr.zenberel.modules.mountainweather.core.model

import com.fasterxml.jackson.annotation.JsonProperty
import fr.zenberel.modules.common.config.Config
import java.io.Serializable
import org.joda.time.DateTime
import org.joda.time.LocalDate

class MountainWeatherDay : Serializable {

    val date: LocalDate = LocalDate()

    val am: MountainWeatherDayPart? = null
    val pm: MountainWeatherDayPart? = null

    @JsonProperty("hPerH")
    val hourPerHour: List<MountainWeatherDayPart> = emptyList()

    val lastModified = DateTime()

    val temperatureMax: Float? = null

    val temperatureMin: Float? = null

    val amOrPm: MountainWeatherDayPart?
        get() {
            val now = DateTime.now(Config.getInstance().timezone)
            // Hours 0 to 11 select am and hour 12 onward selects pm, so 11:59 gives am and 12:00
            // gives pm.
            return if (now.hourOfDay < 12) am else pm
        }

    val current: MountainWeatherDayPart?
        get() {
            val now = DateTime.now(Config.getInstance().timezone)
            // A day whose date is not today always yields null.
            if (date.isEqual(now.toLocalDate())) {
                return hourPerHour.firstOrNull { it.hour == now.hourOfDay } ?: amOrPm
            }

            return null
        }

    val containsWeatherData: Boolean
        get() = if (hourPerHour.any { it.containsWeatherData }) {
            true
        } else {
            am?.containsWeatherData == true || pm?.containsWeatherData == true
        }

}
