/*
 * Maps road-equipment codes, received as strings, to enum constants, each paired with a string
 * resource for display. Jackson builds the constants through create, matching on the code rather
 * than on the constant name.
 */
package fr.zenberel.modules.mountainweather.core.model

import androidx.annotation.StringRes
import com.fasterxml.jackson.annotation.JsonCreator
import fr.zenberel.modules.mountainweather.R

enum class RoadEquipment(val id: String, @StringRes val text: Int) {
    UNDEF("6", R.string.lp_mountain_weather_road_equipment_undef),
    NORM("0", R.string.lp_mountain_weather_road_equipment_norm),
    CHAIN("1", R.string.lp_mountain_weather_road_equipment_chain),
    RECO_CHAIN_RESORT("2", R.string.lp_mountain_weather_road_equipment_reco_chain_resort),
    RECO_CHAIN("3", R.string.lp_mountain_weather_road_equipment_reco_chain),
    MANDATORY("4", R.string.lp_mountain_weather_road_equipment_mandatory),
    ICY("5", R.string.lp_mountain_weather_road_equipment_icy);

    companion object {
        /**
         * This is a linear search by id. Any unmatched code falls back to UNDEF instead of
         * failing, so "9" gives UNDEF, as does UNDEF's own code "6".
         */
        @JsonCreator @JvmStatic fun create(id: String): RoadEquipment = values().firstOrNull { it.id == id } ?: UNDEF
    }
}
