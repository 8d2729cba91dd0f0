/*
 * Finds an enum constant by a linear search over the constants' keys, with a fallback value.
 */
package fr.zenberel.modules.common.utils;

/**
 * Looks enum constants up by the key the web service sends.
 */
public class EnumUtils {

    private EnumUtils() {
    }

    /**
     * Returns the constant whose key equals the given one, or null when none does.
     */
    public static <T extends EnumFromWS> T fromKey(T[] values, String key) {
        return fromKey(values, key, null);
    }

    /**
     * Returns the constant whose key equals the given one, or the default when none does.
     */
    public static <T extends EnumFromWS> T fromKey(T[] values, String key, T defaultValue) {
        // A null key gives the default; when keys repeat, the first constant in the array wins.
        if (key != null) {
            for (T value : values) {
                // The match is case-sensitive, and a null constant key simply fails to match.
                if (key.equals(value.getKey())) {
                    return value;
                }
            }
        }
        return defaultValue;
    }
}
