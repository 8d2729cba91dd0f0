/*
 * Names metric or imperial units per measure type and converts metric values to imperial. Each
 * conversion is one multiplication by a fixed factor, so zero stays zero and signs are kept. The
 * float methods compute in double and narrow the result.
 */
package fr.zenberel.modules.common.utils;

/**
 * Converts distances, heights and speeds between metric and imperial units, and names the units.
 */
public class DistanceUtils {

    /**
     * 100 m gives 328.084 ft.
     */
    private static final double FEET_PER_METER = 3.28084;
    /**
     * Used for distances and speeds alike: 10 km/h gives 6.21371 mph.
     */
    private static final double MILES_PER_KM = 0.621371;
    /**
     * 180 cm gives about 70.87 in.
     */
    private static final double INCHES_PER_CM = 0.393701;

    /**
     * What a measure is, which decides its unit.
     */
    public enum MEASURE_TYPE {
        /** A distance travelled: km or mi. */
        DISTANCE,
        /** A height difference: m or ft. */
        DENIVELE,
        /** An altitude: m or ft. */
        ALTITUDE,
        /** A speed: km/h or mph. */
        SPEED
    }

    private DistanceUtils() {
    }

    /**
     * The unit of a measure in the metric or the imperial system, e.g. "km" or "mi" for a distance.
     */
    public static String getMeasureUnit(MEASURE_TYPE type, boolean isMetric) {
        // A null type throws NullPointerException at the switch.
        switch (type) {
            case DISTANCE:
                return isMetric ? "km" : "mi";
            case SPEED:
                return isMetric ? "km/h" : "mph";
            case DENIVELE:
            // Height differences, altitudes and any later constant all fall to metres or feet.
            case ALTITUDE:
            default:
                return isMetric ? "m" : "ft";
        }
    }

    /**
     * Metres to feet.
     */
    public static float metricToImperialDistance(float meters) {
        // Uses the same factor as convertMeterToFeet, computed in double.
        return (float) (meters * FEET_PER_METER);
    }

    /**
     * Metres to feet.
     */
    public static double convertMeterToFeet(double meters) {
        return meters * FEET_PER_METER;
    }

    /**
     * Kilometres (or km/h) to miles (or mph).
     */
    public static double convertKmToMiles(double km) {
        return km * MILES_PER_KM;
    }

    /**
     * Km/h to mph.
     */
    public static float kmhToMph(float kmh) {
        return (float) (kmh * MILES_PER_KM);
    }

    /**
     * Metres per second to feet per second.
     */
    public static double meterSecondsToFeetSeconds(double meterSeconds) {
        // Uses the same factor as for metres, since the per-second part of the unit is unchanged.
        return meterSeconds * FEET_PER_METER;
    }

    /**
     * Centimetres to inches.
     */
    public static float cmToInches(float cm) {
        return (float) (cm * INCHES_PER_CM);
    }
}
