/*
 * Maps the numeric avalanche risk level received in JSON to a fixed scale of six constants. Each
 * constant carries string resources for its title and description, plus one drawable for each
 * pictogram style. Jackson builds constants through create, so any level outside the scale falls
 * back to UNDEF instead of failing deserialization. Display code picks the pictogram style through
 * getDrawableRes.
 */
package fr.zenberel.modules.mountainweather.core.model

import com.fasterxml.jackson.annotation.JsonCreator
import fr.zenberel.modules.mountainweather.R

enum class AvalancheRisk(val level: Int,
                         val titleRes: Int,
                         val descriptionRes: Int,
                         val euDrawableRes: Int,
                         val usDrawableRes: Int) {

    /**
     * UNDEF has no pictogram, so both drawable ids are 0, which Android never uses as a valid
     * resource id; callers must check for it before loading an image.
     */
    UNDEF(
            level = 0,
            titleRes = R.string.lp_mountain_weather_avalanche_risk_title_undef,
            descriptionRes = R.string.lp_mountain_weather_avalanche_risk_desc_undef,
            euDrawableRes = 0,
            usDrawableRes = 0
    ),

    LOW(
            level = 1,
            titleRes = R.string.lp_mountain_weather_avalanche_risk_title_low,
            descriptionRes = R.string.lp_mountain_weather_avalanche_risk_desc_low,
            euDrawableRes = R.drawable.lp_mountain_weather_avalanche_risk_low,
            usDrawableRes = R.drawable.lp_mountain_weather_avalanche_risk_us_low
    ),

    MODERATE(
            level = 2,
            titleRes = R.string.lp_mountain_weather_avalanche_risk_title_moderate,
            descriptionRes = R.string.lp_mountain_weather_avalanche_risk_desc_moderate,
            euDrawableRes = R.drawable.lp_mountain_weather_avalanche_risk_moderate,
            usDrawableRes = R.drawable.lp_mountain_weather_avalanche_risk_us_moderate
    ),

    CONSIDERABLE(
            level = 3,
            titleRes = R.string.lp_mountain_weather_avalanche_risk_title_considerable,
            descriptionRes = R.string.lp_mountain_weather_avalanche_risk_desc_considerable,
            euDrawableRes = R.drawable.lp_mountain_weather_avalanche_risk_considerable,
            usDrawableRes = R.drawable.lp_mountain_weather_avalanche_risk_us_considerable
    ),

    HIGH(
            level = 4,
            titleRes = R.string.lp_mountain_weather_avalanche_risk_title_high,
            descriptionRes = R.string.lp_mountain_weather_avalanche_risk_desc_high,
            euDrawableRes = R.drawable.lp_mountain_weather_avalanche_risk_high,
            usDrawableRes = R.drawable.lp_mountain_weather_avalanche_risk_us_high
    ),

    VERY_HIGH(
            level = 5,
            titleRes = R.string.lp_mountain_weather_avalanche_risk_title_very_high,
            descriptionRes = R.string.lp_mountain_weather_avalanche_risk_desc_very_high,
            euDrawableRes = R.drawable.lp_mountain_weather_avalanche_risk_very_high,
            usDrawableRes = R.drawable.lp_mountain_weather_avalanche_risk_us_very_high
    );

    /**
     * The flag chooses between the two pictogram sets: true gives the US drawable and false the EU
     * one, so LOW with false yields its EU image.
     */
    fun getDrawableRes(useUsDrawable: Boolean) = if (useUsDrawable) usDrawableRes else euDrawableRes

    companion object {
        /**
         * Jackson passes the raw integer here. For example, create(3) returns CONSIDERABLE, while
         * 0, 7 or a negative level returns UNDEF.
         */
        @JsonCreator
        @JvmStatic
        fun create(level: Int) = values().firstOrNull { it.level == level } ?: UNDEF
    }
}
