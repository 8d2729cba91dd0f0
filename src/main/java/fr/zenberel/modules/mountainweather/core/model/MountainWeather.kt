/*
 * Holds the deserialized mountain weather payload: bulletin, links, road state, region, season and
 * per-zone data. Fields missing from the JSON keep the defaults declared here. The computed flags
 * scan the zones so the UI can tell which sections have anything to show.
 */
package fr.zenberel.modules.mountainweather.core.model

import com.fasterxml.jackson.annotation.JsonProperty
import fr.zenberel.modules.common.config.ClientConfig
import java.io.Serializable

class MountainWeather : Serializable {

    val bulletin: Bulletin? = null
    val bulletinUrl: String? = null
    val roadUrl: String? = null

    @JsonProperty("pavementState")
    val roadSurface: RoadSurface = RoadSurface.UNDEF

    @JsonProperty("roadState")
    val roadEquipment: RoadEquipment = RoadEquipment.UNDEF

    val area: ClientConfig.ResortArea = ClientConfig.ResortArea.EU
    val season: Season = Season.WINTER

    @JsonProperty("weatherZones")
    val areas: List<MountainWeatherArea> = emptyList()

    val containsAreaWithTodayInfo: Boolean
        get() = areas.any { area -> area.today?.containsWeatherData == true }

    /**
     * Elvis binds tighter than !=, so a future day counts when either its am or its pm part is
     * present.
     */
    val containsAreaWithForecastInfo: Boolean
        get() = areas.any { area -> area.futureDays.find { it.am ?: it.pm != null } != null }

    val containsAreaWithSnowData: Boolean
        get() = areas.any { area -> area.containsSnowData }

}
