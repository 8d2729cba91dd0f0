/*
 * Reads and writes user settings in one private preference file named by PREFERENCES, opened
 * afresh on each call. Setters use apply, so a later read in the same process sees the new value
 * at once while the disk write happens in the background. Unit getters fall back to ClientConfig
 * defaults for as long as their key was never written.
 */
package fr.zenberel.modules.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.Locale;
import java.util.UUID;

import fr.zenberel.modules.common.config.ClientConfig;

/**
 * The user's settings, kept in the app's preferences: the installation's id, the chosen language
 * and the units of distances and temperatures (the build's defaults until the user picks).
 */
@EBean
public class SettingsManager {

    private static final String PREFERENCES = "settings";
    private static final String KEY_UID = "uid";
    private static final String KEY_LOCALE = "selectedLocale";
    private static final String KEY_DISTANCE_METRIC = "distanceUnitMetric";
    private static final String KEY_TEMPERATURE_METRIC = "temperatureUnitMetric";

    @RootContext
    Context context;

    /**
     * An id made once for this installation and kept across restarts.
     */
    public synchronized String getUid() {
        String uid = getPreferences().getString(KEY_UID, null);
        // The first call writes a random UUID; every later call returns the stored one.
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            getPreferences().edit().putString(KEY_UID, uid).apply();
        }
        return uid;
    }

    /**
     * The language the user chose, or null to follow the device.
     */
    public Locale getSelectedLocale() {
        String tag = getPreferences().getString(KEY_LOCALE, null);
        // Tags round-trip through toLanguageTag, so a stored fr-CA gives back that same locale.
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    /**
     * Null goes back to the device's language.
     */
    public void setSelectedLocale(Locale locale) {
        // Putting a null string removes the key, so getSelectedLocale returns null again.
        getPreferences().edit().putString(KEY_LOCALE, locale == null ? null : locale.toLanguageTag()).apply();
    }

    /**
     * Kilometres and metres when true, miles and feet when false.
     */
    public boolean isDistanceUnitMetric() {
        // Once the user picks, the stored value wins even if the build's default changes later.
        return getPreferences().getBoolean(KEY_DISTANCE_METRIC, ClientConfig.getInstance().isDefaultDistanceUnitMetric());
    }

    public void setDistanceUnitMetric(boolean metric) {
        getPreferences().edit().putBoolean(KEY_DISTANCE_METRIC, metric).apply();
    }

    /**
     * Celsius when true, Fahrenheit when false.
     */
    public boolean isTemperatureUnitMetric() {
        return getPreferences().getBoolean(KEY_TEMPERATURE_METRIC, ClientConfig.getInstance().isDefaultTemperatureUnitCelsius());
    }

    public void setTemperatureUnitMetric(boolean metric) {
        getPreferences().edit().putBoolean(KEY_TEMPERATURE_METRIC, metric).apply();
    }

    private SharedPreferences getPreferences() {
        // context is the injected root context; it must be set before any preference call.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
