/*
 * Measures the distance between two coordinates and turns a count of metres into display text in
 * the user's chosen unit. Each call to the formatter reads the unit preference from the generated
 * SettingsManager_ singleton and takes the unit labels from DistanceUtils.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.location.Location;

import java.text.NumberFormat;

import fr.zenberel.modules.common.SettingsManager_;

/**
 * Distances between positions, and their display in the unit the user chose.
 */
public class LocationUtils {

    private static final float METERS_PER_KM = 1000f;
    private static final float FEET_PER_MILE = 5280f;

    private LocationUtils() {
    }

    /**
     * The distance in metres between two positions given in degrees.
     */
    public static float distance(double lat1, double lon1, double lat2, double lon2) {
        float[] results = new float[1];
        // Location.distanceBetween writes the distance into results[0]; a one-element array is
        // enough because the bearings it can also return are not asked for.
        Location.distanceBetween(lat1, lon1, lat2, lon2, results);
        return results[0];
    }

    /**
     * A distance in metres as the user reads it: "850 m" or "1.2 km" in metric, "720 ft" or
     * "3.4 mi" in imperial. Null for a negative distance (no position known).
     */
    public static String formattedDistanceFromUser(Context context, float meters) {
        if (meters < 0) {
            return null;
        }
        boolean isMetric = SettingsManager_.getInstance_(context).isDistanceUnitMetric();
        // NumberFormat.getInstance follows the default locale, so the decimal separator depends on
        // the device, e.g. "1,2" rather than "1.2".
        NumberFormat format = NumberFormat.getInstance();
        if (isMetric) {
            // Below 1000 m the metres are shown whole, with the altitude label; e.g. 850.6 m is
            // formatted as "851" followed by that label.
            if (meters < METERS_PER_KM) {
                format.setMaximumFractionDigits(0);
                return format.format(meters) + " " + DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.ALTITUDE, true);
            }
            format.setMaximumFractionDigits(1);
            return format.format(meters / METERS_PER_KM) + " " + DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DISTANCE, true);
        }
        float feet = DistanceUtils.metricToImperialDistance(meters);
        // Imperial output switches to miles at a fifth of a mile (1056 ft); e.g. 2000 ft gives
        // 2000 / 5280 ≈ 0.38, shown as "0.4" with the distance label.
        if (feet < FEET_PER_MILE / 5) {
            format.setMaximumFractionDigits(0);
            return format.format(feet) + " " + DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.ALTITUDE, false);
        }
        format.setMaximumFractionDigits(1);
        return format.format(feet / FEET_PER_MILE) + " " + DistanceUtils.getMeasureUnit(DistanceUtils.MEASURE_TYPE.DISTANCE, false);
    }
}
