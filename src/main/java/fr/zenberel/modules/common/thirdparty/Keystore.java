/*
 * Reads a Google API key or Facebook app id from the app's string resources, chosen by the
 * ThirdParty value, using the caller's Context.
 */
package fr.zenberel.modules.common.thirdparty;

import android.content.Context;

import fr.zenberel.modules.common.R;

public class Keystore {

    public enum ThirdParty { GOOGLE, FACEBOOK }

    public static String getKey(Context context, ThirdParty thirdparty) {
        switch(thirdparty) {
            case GOOGLE:
                return context.getString(R.string.config_google_api_key);
            case FACEBOOK:
                return context.getString(R.string.config_facebook_app_id);
        }
        return null;
    }

}
