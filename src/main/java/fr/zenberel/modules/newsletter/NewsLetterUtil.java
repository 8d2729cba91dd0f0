/*
 * Keeps two newsletter flags in the default shared preferences: whether the user has registered,
 * false until userRegisteredToNewsletter is called, and whether the popup should still be shown,
 * true until userDontWantToSeePopupAnymore is called. Each flag is only ever written one way here,
 * and nothing resets it. The writes use apply, which saves asynchronously, while reads made
 * afterwards already return the new value.
 */
package fr.zenberel.modules.newsletter;

import android.content.Context;

import androidx.preference.PreferenceManager;

public class NewsLetterUtil {

    private static final String NEWSLETTER_REGISTERED = "newsletterRegistered";
    private static final String NEWSLETTER_POPUP_KEY = "newsletterPopupKey";

    public static boolean hasRegisteredToNewsletter(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(NEWSLETTER_REGISTERED, false);
    }

    static void userRegisteredToNewsletter(Context context){
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(NEWSLETTER_REGISTERED, true)
                .apply();
    }

    public static boolean stillWantsToSeePopup(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(NEWSLETTER_POPUP_KEY, true);
    }

    public static void userDontWantToSeePopupAnymore(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(NEWSLETTER_POPUP_KEY, false)
                .apply();
    }
}
