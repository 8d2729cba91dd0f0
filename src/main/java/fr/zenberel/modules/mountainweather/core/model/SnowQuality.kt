/*
 * Lists snow-quality grades, each with a display string resource.
 */
package fr.zenberel.modules.mountainweather.core.model

import androidx.annotation.StringRes
import fr.zenberel.modules.mountainweather.R

enum class SnowQuality(@StringRes val text: Int) {
    /**
     * UNDEF holds 0 instead of a string resource, and 0 is never a valid resource id, so check for
     * it before resolving text.
     */
    UNDEF(0),
    POWDER(R.string.lp_mountain_weather_snow_quality_powder),
    PACKED_POWDER(R.string.lp_mountain_weather_snow_quality_packed_powder),
    HARD_PACKED(R.string.lp_mountain_weather_snow_quality_hard_powder),
    WET_SNOW(R.string.lp_mountain_weather_snow_quality_wet_snow),
    SPRING(R.string.lp_mountain_weather_snow_quality_spring),
    EARLY_SEASON(R.string.lp_mountain_weather_snow_quality_early_season);
}
