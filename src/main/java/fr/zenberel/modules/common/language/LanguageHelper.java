/*
 * Applies the locale chosen in the settings, or the device's when none is chosen, to the JVM
 * default and to the Resources of a context and its application. Later string lookups and
 * getLanguageISO2Value then follow it. getAvailableLocales builds the choices offered in the
 * settings from a string array of language tags.
 */
package fr.zenberel.modules.common.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.SettingsManager_;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The language the app shows its content in.
 */
public class LanguageHelper {

    /**
     * Only static helpers; the class is not instantiated.
     */
    private LanguageHelper() {
    }

    /**
     * The ISO 639-1 code of the app's language, for example "fr".
     */
    public static String getLanguageISO2Value() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The languages the user may choose in the settings, in the order of the resource array
     * lp_common_available_locales.
     */
    public static List<Locale> getAvailableLocales(Resources resources) {
        List<Locale> locales = new ArrayList<>();
        for (String tag : resources.getStringArray(R.array.lp_common_available_locales)) {
            // Each entry is read as a BCP 47 tag, so a tag with a region keeps that region in the
            // Locale.
            locales.add(Locale.forLanguageTag(tag));
        }
        return locales;
    }

    /**
     * Makes the language chosen in the settings the app's: the default locale, and the locale of
     * the context's resources and of the application's; with none chosen (Automatic), the
     * device's language.
     */
    public static void applySelectedLocale(Context context) {
        Locale locale = SettingsManager_.getInstance_(context).getSelectedLocale();
        if (locale == null) {
            // Resources.getSystem is read because the app's own resources may already carry a
            // locale set by an earlier call.
            locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
        }
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        if (context.getApplicationContext() != null) {
            updateLocale(context.getApplicationContext().getResources(), locale);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateLocale(Resources resources, Locale locale) {
        // Changes a copy of the configuration and hands it to updateConfiguration, which is
        // deprecated, hence the suppression.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
