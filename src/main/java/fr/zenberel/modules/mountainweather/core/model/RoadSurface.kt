/*
 * Maps road-surface codes, received as strings, to enum constants with display string resources.
 * Jackson deserializes them through the id-matching create function rather than by constant name.
 */
package fr.zenberel.modules.mountainweather.core.model

import androidx.annotation.StringRes
import com.fasterxml.jackson.annotation.JsonCreator
import fr.zenberel.modules.mountainweather.R

enum class RoadSurface(val id: String, @StringRes val text: Int) {
    UNDEF("8", R.string.lp_mountain_weather_road_surface_undef),
    CLEAR_DRY("0", R.string.lp_mountain_weather_road_surface_clear_dry),
    CLEAR_WET("1", R.string.lp_mountain_weather_road_surface_clear_wet),
    SOGGY("2", R.string.lp_mountain_weather_road_surface_soggy),
    PART_SNOW("3", R.string.lp_mountain_weather_road_surface_part_snow),
    SNOWY("4", R.string.lp_mountain_weather_road_surface_snowy),
    PACKED("5", R.string.lp_mountain_weather_road_surface_packed),
    ICY("6", R.string.lp_mountain_weather_road_surface_packed),
    CLOSED("7", R.string.lp_mountain_weather_road_surface_closed);

    companion object {
        /**
         * This searches the nine constants by id. Any code not listed, such as "9", yields UNDEF,
         * whose own id is "8", so deserialization never fails on an unknown surface.
         */
        @JsonCreator @JvmStatic fun create(id: String): RoadSurface = values().firstOrNull { it.id == id } ?: UNDEF
    }
}
