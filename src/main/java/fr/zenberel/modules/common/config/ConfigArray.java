/*
 * Holds one configuration element's arguments in three maps keyed by name: plain strings, texts
 * per language, and nested lists of the same kind. The package-private put methods fill it, and
 * the public getters read it. getString and getLocalizedString each fall back to the other text
 * map. The typed getters read only plain values and return the caller's default when a value is
 * absent or does not parse.
 */
package fr.zenberel.modules.common.config;

import fr.zenberel.modules.common.LocalizedString;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A bag of named arguments from the configuration: plain values, texts in several languages and
 * lists of other bags.
 */
public class ConfigArray implements Serializable {

    /**
     * A key may sit here and in localizedValues at once; getString then prefers this map and
     * getLocalizedString the other.
     */
    private final Map<String, String> values = new HashMap<>();
    private final Map<String, LocalizedString> localizedValues = new HashMap<>();
    private final Map<String, List<ConfigArray>> arrays = new HashMap<>();

    void putString(String key, String value) {
        values.put(key, value);
    }

    /**
     * All languages of one key build up in a single LocalizedString, created on the first call for
     * that key.
     */
    void putLocalizedString(String key, String language, String value) {
        LocalizedString text = localizedValues.get(key);
        if (text == null) {
            text = new LocalizedString();
            localizedValues.put(key, text);
        }
        text.put(language, value);
    }

    void putArray(String key, List<ConfigArray> array) {
        arrays.put(key, array);
    }

    public boolean contains(String key) {
        return values.containsKey(key) || localizedValues.containsKey(key) || arrays.containsKey(key);
    }

    /**
     * The value, or for a text in several languages the one in the app's language; null when absent.
     */
    public String getString(String key) {
        String value = values.get(key);
        // Localized texts are consulted only when no plain value exists, so a plain value wins for
        // the same key.
        if (value == null && localizedValues.containsKey(key)) {
            value = localizedValues.get(key).get();
        }
        return value;
    }

    public String getString(String key, String defaultValue) {
        String value = getString(key);
        return value != null ? value : defaultValue;
    }

    /**
     * "true" in any case is true; absent gives the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = values.get(key);
        // Trimming lets " TRUE " read as true, whatever its case; any other present text, such as
        // "yes" or "1", gives false rather than the default.
        return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
    }

    /**
     * An absent or unreadable value gives the default.
     */
    public Long getLong(String key, Long defaultValue) {
        try {
            String value = values.get(key);
            // Trimming lets " 42 " read as 42; "4.2" or "abc" throws NumberFormatException and
            // yields the default.
            return value != null ? Long.valueOf(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * An absent or unreadable value gives the default.
     */
    public double getDouble(String key, double defaultValue) {
        try {
            String value = values.get(key);
            return value != null ? Double.parseDouble(value.trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The text in its languages; a plain value counts as the same text in every language.
     */
    public LocalizedString getLocalizedString(String key) {
        LocalizedString value = localizedValues.get(key);
        if (value == null && values.containsKey(key)) {
            value = new LocalizedString();
            // The plain value is stored under the empty language key, in a new LocalizedString
            // built on each call and never kept in the map.
            value.put("", values.get(key));
        }
        return value;
    }

    public List<ConfigArray> getArray(String key) {
        return arrays.get(key);
    }
}
