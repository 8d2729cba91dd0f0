/*
 * Lists the states a way can be in, each tied to the key used for EnumFromWS lookups and to the
 * icons, label and color shown for it. Short legacy keys and the newer named keys sit side by side
 * and reuse the same slope, lift and color resources, so for example LEGACY_OPEN and OPEN render
 * alike. The static predicates sort states into open, forecast and closed; every constant except
 * UNDEF falls in exactly one of them, and UNDEF or null falls in none. toString returns the key,
 * so string conversion yields the key, not the constant name.
 */
package fr.zenberel.components.runwaymap.core.model;

import fr.zenberel.components.runwaymap.R;
import fr.zenberel.modules.common.utils.EnumFromWS;

public enum WayState implements EnumFromWS {
    /**
     * UNDEF uses one undef drawable for both slope and lift and belongs to none of the predicate
     * groups.
     */
    UNDEF("", R.drawable.lp_runway_state_undef, R.drawable.lp_runway_state_undef, R.string.lp_runway_state_undef, R.color.lp_runway_state_undef),
    LEGACY_OPEN("O", R.drawable.lp_runway_slope_open, R.drawable.lp_runway_lift_open, R.string.lp_runway_state_legacy_open, R.color.lp_runway_state_open),
    LEGACY_OPEN_PREVISION("P", R.drawable.lp_runway_slope_forecast, R.drawable.lp_runway_lift_forecast, R.string.lp_runway_state_legacy_delayed, R.color.lp_runway_state_forecast),
    LEGACY_CLOSED("F", R.drawable.lp_runway_slope_closed, R.drawable.lp_runway_lift_closed, R.string.lp_runway_state_legacy_closed, R.color.lp_runway_state_closed),
    LEGACY_OUT_OF_WORKING_PERIOD("H", R.drawable.lp_runway_slope_out_period, R.drawable.lp_runway_lift_out_period, R.string.lp_runway_state_legacy_out_of_periode, R.color.lp_runway_state_out_of_period),
    /**
     * HP reuses the out-of-period icons and color of H; only the label resource differs.
     */
    LEGACY_OUT_OF_PERIOD("HP", R.drawable.lp_runway_slope_out_period, R.drawable.lp_runway_lift_out_period, R.string.lp_runway_state_legacy_out_of_working_periode, R.color.lp_runway_state_out_of_period),
    OPEN("OPEN", R.drawable.lp_runway_slope_open, R.drawable.lp_runway_lift_open, R.string.lp_runway_state_open, R.color.lp_runway_state_open),
    OPEN_PEDESTRIAN_ONLY("OPEN_PEDESTRIAN_ONLY", R.drawable.lp_runway_slope_open, R.drawable.lp_runway_lift_open, R.string.lp_runway_state_open_pedestrian_only, R.color.lp_runway_state_open),
    OPEN_DOWNHILL_ONLY("OPEN_DOWNHILL_ONLY", R.drawable.lp_runway_slope_open, R.drawable.lp_runway_lift_open, R.string.lp_runway_state_open_downhill_only, R.color.lp_runway_state_open),
    FORECAST("FORECAST", R.drawable.lp_runway_slope_forecast, R.drawable.lp_runway_lift_forecast, R.string.lp_runway_state_forecast, R.color.lp_runway_state_forecast),
    FORECAST_AURORA_SKI("FORECAST_AURORA_SKI", R.drawable.lp_runway_slope_forecast, R.drawable.lp_runway_lift_forecast, R.string.lp_runway_state_forecast_aurora_ski, R.color.lp_runway_state_forecast),
    FORECAST_NIGHT_SKI("FORECAST_NIGHT_SKI", R.drawable.lp_runway_slope_forecast, R.drawable.lp_runway_lift_forecast, R.string.lp_runway_state_forecast_night_ski, R.color.lp_runway_state_forecast),
    DELAYED("DELAYED", R.drawable.lp_runway_slope_forecast, R.drawable.lp_runway_lift_forecast, R.string.lp_runway_state_delayed, R.color.lp_runway_state_forecast),
    DELAYED_TECHNICAL_ISSUE("DELAYED_TECHNICAL_ISSUE", R.drawable.lp_runway_slope_forecast, R.drawable.lp_runway_lift_forecast, R.string.lp_runway_state_delayed_technical_issue, R.color.lp_runway_state_forecast),
    DELAYED_SECURING("DELAYED_SECURING", R.drawable.lp_runway_slope_forecast, R.drawable.lp_runway_lift_forecast, R.string.lp_runway_state_delayed_securing, R.color.lp_runway_state_forecast),
    DELAYED_WEATHER("DELAYED_WEATHER", R.drawable.lp_runway_slope_forecast, R.drawable.lp_runway_lift_forecast, R.string.lp_runway_state_delayed_weather, R.color.lp_runway_state_forecast),
    DELAYED_WIND("DELAYED_WIND", R.drawable.lp_runway_slope_forecast, R.drawable.lp_runway_lift_forecast, R.string.lp_runway_state_delayed_wind, R.color.lp_runway_state_forecast),
    STOPPED("STOPPED", R.drawable.lp_runway_slope_stopped, R.drawable.lp_runway_lift_stopped, R.string.lp_runway_state_stopped, R.color.lp_runway_state_stopped),
    STOPPED_TECHNICAL_ISSUE("STOPPED_TECHNICAL_ISSUE", R.drawable.lp_runway_slope_stopped, R.drawable.lp_runway_lift_stopped, R.string.lp_runway_state_stopped_technical_issue, R.color.lp_runway_state_stopped),
    STOPPED_SECURING("STOPPED_SECURING", R.drawable.lp_runway_slope_stopped, R.drawable.lp_runway_lift_stopped, R.string.lp_runway_state_stopped_securing, R.color.lp_runway_state_stopped),
    STOPPED_WEATHER("STOPPED_WEATHER", R.drawable.lp_runway_slope_stopped, R.drawable.lp_runway_lift_stopped, R.string.lp_runway_state_stopped_weather, R.color.lp_runway_state_stopped),
    STOPPED_WIND("STOPPED_WIND", R.drawable.lp_runway_slope_stopped, R.drawable.lp_runway_lift_stopped, R.string.lp_runway_state_stopped_wind, R.color.lp_runway_state_stopped),
    CLOSED("CLOSED", R.drawable.lp_runway_slope_closed, R.drawable.lp_runway_lift_closed, R.string.lp_runway_state_closed, R.color.lp_runway_state_closed),
    CLOSED_CONTEST("CLOSED_CONTEST", R.drawable.lp_runway_slope_closed, R.drawable.lp_runway_lift_closed, R.string.lp_runway_state_closed_contest, R.color.lp_runway_state_closed),
    OUT_OF_PERIOD("OUT_OF_PERIOD", R.drawable.lp_runway_slope_out_period, R.drawable.lp_runway_lift_out_period, R.string.lp_runway_state_out_of_period, R.color.lp_runway_state_out_of_period),
    OUT_OF_PERIOD_SEASON_BEGINNING("OUT_OF_PERIOD_SEASON_BEGINNING", R.drawable.lp_runway_slope_out_period, R.drawable.lp_runway_lift_out_period, R.string.lp_runway_state_out_of_period_season_beginning, R.color.lp_runway_state_out_of_period),
    OUT_OF_PERIOD_SEASON_ENDING("OUT_OF_PERIOD_SEASON_ENDING", R.drawable.lp_runway_slope_out_period, R.drawable.lp_runway_lift_out_period, R.string.lp_runway_state_out_of_period_season_ending, R.color.lp_runway_state_out_of_period),
    ;

    /**
     * Matched against incoming values; getKey and toString both return it.
     */
    private final String key;

    /**
     * Android resource ids from R, one set per constant, filled in constructor parameter order.
     */
    private final int iconSlopeRes;
    private final int iconLiftRes;
    private final int stateLabelRes;
    private final int colorRes;

    /**
     * Argument order is key, slope icon, lift icon, label, color; swapping two int arguments still
     * compiles but shows the wrong resource.
     */
    WayState(String key, int iconSlopeRes, int iconLiftRes, int stateLabelRes, int colorRes) {
        this.key = key;
        this.iconSlopeRes = iconSlopeRes;
        this.iconLiftRes = iconLiftRes;
        this.stateLabelRes = stateLabelRes;
        this.colorRes = colorRes;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }

    public int getIconSlopeRes() {
        return iconSlopeRes;
    }

    /**
     * Returns iconLiftRes; there is no separate link icon field, so any link icon taken from here
     * is the lift one.
     */
    public int getIconLiftLinkRes() {
        return iconLiftRes;
    }

    public int getStateLabelRes() {
        return stateLabelRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    /**
     * True for the four open states, including pedestrian-only and downhill-only; false for null,
     * since the == comparisons never dereference state.
     */
    public static boolean isOpen(WayState state) {
        return state == LEGACY_OPEN
                || state == OPEN
                || state == OPEN_PEDESTRIAN_ONLY
                || state == OPEN_DOWNHILL_ONLY
        ;
    }

    /**
     * Covers LEGACY_OPEN_PREVISION, both FORECAST variants and all DELAYED variants; every one of
     * them uses the forecast icons and color, so this group matches what is drawn.
     */
    public static boolean isForecast(WayState state) {
        return state == LEGACY_OPEN_PREVISION
                || state == FORECAST
                || state == FORECAST_AURORA_SKI
                || state == FORECAST_NIGHT_SKI
                || state == DELAYED
                || state == DELAYED_TECHNICAL_ISSUE
                || state == DELAYED_SECURING
                || state == DELAYED_WEATHER
                || state == DELAYED_WIND
        ;
    }

    /**
     * Broader than its color: the STOPPED and OUT_OF_PERIOD variants have their own icons and
     * colors yet count as closed here. A new constant must be added to one of these three
     * predicates or, like UNDEF, it matches none.
     */
    public static boolean isClosed(WayState state) {
        return state == LEGACY_CLOSED
                || state == LEGACY_OUT_OF_WORKING_PERIOD
                || state == LEGACY_OUT_OF_PERIOD
                || state == STOPPED
                || state == STOPPED_TECHNICAL_ISSUE
                || state == STOPPED_SECURING
                || state == STOPPED_WEATHER
                || state == STOPPED_WIND
                || state == CLOSED
                || state == CLOSED_CONTEST
                || state == OUT_OF_PERIOD
                || state == OUT_OF_PERIOD_SEASON_BEGINNING
                || state == OUT_OF_PERIOD_SEASON_ENDING
        ;
    }
}
