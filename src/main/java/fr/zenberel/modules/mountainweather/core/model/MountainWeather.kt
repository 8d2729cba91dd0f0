package fr.zenberel.modules.mountainweather.core.model

import com.fasterxml.jackson.annotation.JsonProperty
import fr.zenberel.modules.common.config.ClientConfig
import java.io.Serializable

/**
 * Root of the weather response, holding road state, bulletin links and one entry per weather zone.
 */
class MountainWeather : Serializable {

    private var bulletin: Bulletin? = null
    private var bulletinUrl: String? = null
    private var roadUrl: String? = null

    /**
     * Defaults to UNDEF when the JSON has no value, so the fields are never null.
     */
    @JsonProperty("pavementState")
    val roadSurface: RoadSurface = RoadSurface.UNDEF

    @JsonProperty("roadState")
    val roadEquipment: RoadEquipment = RoadEquipment.UNDEF

    val area: ClientConfig.ResortArea = ClientConfig.ResortArea.EU
    val season: Season = Season.WINTER

    @JsonProperty("weatherZones")
    private val areas: List<MountainWeatherArea> = emptyList()

    fun getAreas() = areas

    fun getBulletin() = bulletin

    fun getBulletinUrl() = bulletinUrl

    fun getRoadUrl() = roadUrl

    val containsAreaWithTodayInfo: Boolean
        get() = getAreas().any { area -> area.today?.containsWeatherData == true }

    val containsAreaWithForecastInfo: Boolean
        get() = getAreas().any { area -> area.futureDays.find { it.getAm() ?: it.getPm() != null } != null }

    val containsAreaWithSnowData: Boolean
        get() = getAreas().any { area -> area.containsSnowData }

}
