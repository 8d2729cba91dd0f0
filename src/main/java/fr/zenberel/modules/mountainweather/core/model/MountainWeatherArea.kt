/*
 * Describes one weather zone: its name, altitude, avalanche and snow figures, plus a list of dated
 * days. The computed properties select days and hourly parts relative to the current date and
 * time, read in the timezone from Config. Results therefore change as time passes and are
 * recomputed on every access.
 */
package fr.zenberel.modules.mountainweather.core.model

import com.fasterxml.jackson.annotation.JsonProperty
import fr.zenberel.modules.common.config.Config
import java.io.Serializable
import org.joda.time.DateTime
import org.joda.time.LocalDate

class MountainWeatherArea : Serializable {

    val name: String = ""
    val altitude: Int = -1
    var avalancheRisk: AvalancheRisk = AvalancheRisk.UNDEF
    val snowQuality: SnowQuality = SnowQuality.UNDEF

    val snowTotalDepth: Float? = null
    val freshSnowFallDepth12H: Float? = null
    val freshSnowFallDepth24H: Float? = null
    val freshSnowFallDepth48H: Float? = null
    val freshSnowFallDepth72H: Float? = null
    val freshSnowFallDepth7D: Float? = null
    val lastSnowFallDate: DateTime? = null
    val lastSnowFallDepth: Float? = null
    val snowFallDepthCompleteSeason: Float? = null

    @JsonProperty("weatherInfos")
    val days: List<MountainWeatherDay> = emptyList()

    val today: MountainWeatherDay?
        get() {
            // Only the first day whose date equals today's date in the configured timezone is
            // used; the result is null when no such day exists.
            val today = LocalDate.now(Config.getInstance().timezone)
            return days.firstOrNull { it.date == today }
        }

    val futureDays: List<MountainWeatherDay>
        get() {
            val now = LocalDate.now(Config.getInstance().timezone)
            // Only days strictly after today are kept, so today and past days are excluded.
            return days.filter { it.date > now }
        }

    val currentDayPart: MountainWeatherDayPart?
        get() {
            val today = today ?: return null

            val now = DateTime.now(Config.getInstance().timezone)
            // The hourly slot matching the current hour is preferred. Without one, the day's am or
            // pm part is used.
            return today.hourPerHour.firstOrNull { it.hour == now.hourOfDay } ?: today.amOrPm
        }

    val next6Hour: List<MountainWeatherDayPart>
        get() {
            val list = mutableListOf<MountainWeatherDayPart>()
            val now = DateTime.now(Config.getInstance().timezone)

            // Today's slots must have an hour strictly greater than the current one; slots with a
            // null hour become -1 and are dropped. For example, at 21:40 with slots 21, 22 and 23,
            // only 22 and 23 remain.
            today?.hourPerHour
                    ?.filter { now.hourOfDay < (it.hour ?: -1) }
                    ?.let { list.addAll(it) }

            // All hourly slots of later days follow in list order, and take(6) caps the total. In
            // the 21:40 example, the result is 22, 23 and the first four slots of the following
            // days.
            futureDays.forEach { list.addAll(it.hourPerHour) }

            return list.take(6)
        }

    /**
     * Only total depth, 24H, 48H, 7D and last-fall depths are checked, and each must be positive.
     * A defined avalanche risk counts on its own.
     */
    val containsSnowData: Boolean
        get() = listOf(snowTotalDepth, freshSnowFallDepth24H,freshSnowFallDepth48H,
                freshSnowFallDepth7D, lastSnowFallDepth).any { it != null && it > 0 }
                || (avalancheRisk != AvalancheRisk.UNDEF)

}
