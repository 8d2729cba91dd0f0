/*
 * Holds a single Celsius-to-Fahrenheit conversion in float arithmetic.
 */
package fr.zenberel.modules.common.utils;

/**
 * Converts temperatures between the units the user may choose.
 */
public class TemperatureUtils {

    private TemperatureUtils() {
    }

    /**
     * Degrees Celsius to degrees Fahrenheit, e.g. -10 gives 14.
     */
    public static float fromCelsiusToFahrenheit(float celsius) {
        // Scaled by 9/5 first and then offset by 32, e.g. 100 gives 212.
        return celsius * 9f / 5f + 32f;
    }
}
