package fr.zenberel.modules.common.language;

import java.util.Locale;

/**
 * The language the app shows its content in.
 */
public class LanguageHelper {

    private LanguageHelper() {
    }

    /**
     * The ISO 639-1 code of the app's language, for example "fr".
     */
    public static String getLanguageISO2Value() {
        return Locale.getDefault().getLanguage();
    }
}
