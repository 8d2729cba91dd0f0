package fr.zenberel.modules.common.utils;

import android.content.Context;

import fr.zenberel.modules.common.config.ClientConfig;

/**
 * Utils methods about server.
 */
public class ServerUtils {

    /**
     * Return the url of an icon depending on screen DPI
     *
     * @param context the context
     * @param url     the base url to append
     * @return the complete url
     */
    public static String getIconUrlDependingOnScreenDPI(Context context, String url) {

        // Chooses the separator so the density parameter joins an existing query string instead of
        // starting a second one; the url is not checked for an existing density parameter.
        String urlParam = url.contains("?") ? "&" : "?";
        urlParam += "density=";

        if (ClientConfig.getInstance().isKiosk()) {
            // highest resolution for kiosk
            urlParam += "XXHDPI";
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            // Boundaries are inclusive, so a density of exactly 1.5 maps to HDPI and exactly 2 to
            // XHDPI; anything above 2 gets XXHDPI.
            if (density <= 1) {
                urlParam += "MDPI";
            } else if (density <= 1.5) {
                urlParam += "HDPI";
            } else if (density <= 2) {
                urlParam += "XHDPI";
            } else {
                urlParam += "XXHDPI";
            }
        }

        url += urlParam;
        return url;
    }

}
