/*
 * Lists the sky conditions a forecast can show, each tied to a label string, an icon drawable and
 * a background drawable. Backgrounds are shared by families of conditions: sun, cloud, rain, snow
 * and thunderstorms. Adding a constant therefore means picking one of these five backgrounds or
 * adding a new drawable. Unlike the road enums, this one has no code field and no Jackson factory,
 * so nothing here maps an incoming value to a constant.
 */
package fr.zenberel.modules.mountainweather.core.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import fr.zenberel.modules.mountainweather.R

/**
 * Argument order is label, then icon, then background. All three are plain Int resource ids, so
 * swapping two of them still compiles.
 */
enum class SkyStatus(
    @StringRes val text: Int, @DrawableRes val iconResId: Int, @DrawableRes val backgroundResId: Int
) {
    /**
     * UNDEF has its own icon but borrows the sunny background, so an unknown sky still gets a
     * background.
     */
    UNDEF(R.string.lp_mountain_weather_sky_undef, R.drawable.lp_mountain_weather_sky_undef, R.drawable.lp_mountain_weather_sky_bg_sun),
    SUNNY(R.string.lp_mountain_weather_sky_sunny, R.drawable.lp_mountain_weather_sky_sunny, R.drawable.lp_mountain_weather_sky_bg_sun),
    MOSTLY_SUNNY(R.string.lp_mountain_weather_sky_mostly_sunny, R.drawable.lp_mountain_weather_sky_mostly_sunny, R.drawable.lp_mountain_weather_sky_bg_sun),
    FAIR_WEATHER_PARTLY_CLOUDY(
        R.string.lp_mountain_weather_sky_fair_weather_partly_cloudy, R.drawable.lp_mountain_weather_sky_fair_weather_partly_cloudy, R.drawable.lp_mountain_weather_sky_bg_sun
    ),
    /**
     * This is the first condition on the cloud background; the three constants before it use the
     * sun background.
     */
    MOSTLY_CLOUDY_SOME_SUN(
        R.string.lp_mountain_weather_sky_mostly_cloudy_some_sun, R.drawable.lp_mountain_weather_sky_mostly_cloudy_some_sun, R.drawable.lp_mountain_weather_sky_bg_cloud
    ),
    CLOUDY(R.string.lp_mountain_weather_sky_cloudy, R.drawable.lp_mountain_weather_sky_cloudy, R.drawable.lp_mountain_weather_sky_bg_cloud),
    MOSTLY_CLOUDY_LIGHT_RAIN(
        R.string.lp_mountain_weather_sky_mostly_cloudy_light_rain, R.drawable.lp_mountain_weather_sky_mostly_cloudy_light_rain, R.drawable.lp_mountain_weather_sky_bg_rain
    ),
    CLOUDY_LIGHT_RAIN(
        R.string.lp_mountain_weather_sky_cloudy_light_rain, R.drawable.lp_mountain_weather_sky_cloudy_light_rain, R.drawable.lp_mountain_weather_sky_bg_rain
    ),
    CLOUDY_MODERATE_HEAVY_RAIN(
        R.string.lp_mountain_weather_sky_cloudy_moderate_heavy_rain, R.drawable.lp_mountain_weather_sky_cloudy_moderate_heavy_rain, R.drawable.lp_mountain_weather_sky_bg_rain
    ),
    VARIABLE_SKY_LIGHT_SNOWFALL(
        R.string.lp_mountain_weather_sky_variable_sky_light_snowfall, R.drawable.lp_mountain_weather_sky_variable_sky_light_snowfall, R.drawable.lp_mountain_weather_sky_bg_snow
    ),
    CLOUDY_LIGHT_SNOWFALL(
        R.string.lp_mountain_weather_sky_cloudy_light_snowfall, R.drawable.lp_mountain_weather_sky_cloudy_light_snowfall, R.drawable.lp_mountain_weather_sky_bg_snow
    ),
    CLOUDY_MODERATE_HEAVY_SNOWFALL(
        R.string.lp_mountain_weather_sky_cloudy_moderate_heavy_snowfall, R.drawable.lp_mountain_weather_sky_cloudy_moderate_heavy_snowfall, R.drawable.lp_mountain_weather_sky_bg_snow
    ),
    VARIABLE_SKY_SCATTERED_THUNDERSTORMS(
        R.string.lp_mountain_weather_sky_variable_sky_scattered_thunderstorms, R.drawable.lp_mountain_weather_sky_variable_sky_scattered_thunderstorms, R.drawable.lp_mountain_weather_sky_bg_thunderstorms
    ),
    THUNDERSTORMS(
        R.string.lp_mountain_weather_sky_thunderstorms, R.drawable.lp_mountain_weather_sky_thunderstorms, R.drawable.lp_mountain_weather_sky_bg_thunderstorms
    ),
    /**
     * Fog has its own icon but shares the cloud background with the cloudy conditions rather than
     * having a family of its own.
     */
    FOG(R.string.lp_mountain_weather_sky_fog, R.drawable.lp_mountain_weather_sky_fog, R.drawable.lp_mountain_weather_sky_bg_cloud);
}
