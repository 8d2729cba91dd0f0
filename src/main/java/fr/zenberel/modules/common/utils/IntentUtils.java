/*
 * Builds implicit intents for maps, dialler, mail, browser and calendar, and starts every one
 * through safelyStartActivity. That method reports a missing handler as a logged false rather than
 * an exception. User text in the geo and tel URIs goes through Uri.encode, and several phone
 * numbers go through a pick dialog first. getPackageNameFromUrl reads the id query parameter of
 * Play Store links.
 */
package fr.zenberel.modules.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.Locale;

import fr.zenberel.modules.common.R;

/**
 * Hands a task to another app: maps, phone, mail, browser, calendar.
 */
public class IntentUtils {

    private static final String PLAY_STORE_MARKET = "market://details";
    private static final String PLAY_STORE_WEB = "play.google.com/store/apps/details";

    private IntentUtils() {
    }

    /**
     * Starts the activity; returns false, and logs, when no app on the device can handle it.
     */
    public static boolean safelyStartActivity(Context context, Intent intent) {
        // A null context starts nothing and gives false.
        if (context == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn("No app can handle " + intent, e);
            return false;
        }
    }

    /**
     * Shows a named position in a maps app.
     */
    public static void launchMap(Context context, String name, double latitude, double longitude) {
        // Locale.US keeps the decimal point; a French default would write 48,850000 and break the
        // comma-separated pair.
        String position = String.format(Locale.US, "%f,%f", latitude, longitude);
        // The name goes in brackets after the position, the form maps apps use as the pin's label.
        String query = name == null ? position : position + "(" + name + ")";
        launchGeo(context, "geo:" + position + "?q=" + Uri.encode(query));
    }

    /**
     * Shows an address in a maps app.
     */
    public static void launchMap(Context context, String name, String address) {
        // The address wins over the name; 0,0 with a q query asks the maps app to search that
        // text.
        launchGeo(context, "geo:0,0?q=" + Uri.encode(address != null ? address : name));
    }

    private static void launchGeo(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        safelyStartActivity(context, intent);
    }

    /**
     * Opens the dialler with the number.
     */
    public static void launchPhone(Context context, String phoneNumber) {
        if (phoneNumber == null) {
            return;
        }
        // ACTION_DIAL only fills in the dialler, so no call permission is needed; encoding keeps
        // '#' and other reserved characters in the number.
        safelyStartActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNumber))));
    }

    /**
     * Opens the dialler with the number, after the user picked one when there are several.
     */
    public static void launchPhone(final Context context, final List<String> phoneNumbers) {
        if (phoneNumbers == null || phoneNumbers.isEmpty()) {
            return;
        }
        // A single number skips the dialog.
        if (phoneNumbers.size() == 1) {
            launchPhone(context, phoneNumbers.get(0));
            return;
        }
        // Converted to an array because setItems takes one and the click gives back the chosen
        // index.
        final String[] items = phoneNumbers.toArray(new String[0]);
        // Showing a dialog needs an activity context, unlike the other methods here.
        new AlertDialog.Builder(context)
                .setTitle(R.string.lp_common_call)
                .setItems(items, (dialog, which) -> launchPhone(context, items[which]))
                .show();
    }

    /**
     * Opens a mail app with a new mail to the address, with the subject.
     */
    public static void launchMail(Context context, String email, String subject) {
        // SENDTO with a mailto URI is handled by mail apps only; the address also goes in
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        safelyStartActivity(context, intent);
    }

    /**
     * Opens the URL in the browser; a URL without scheme is taken as http.
     */
    public static void launchWebBrowser(Context context, String url) {
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        safelyStartActivity(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Opens the calendar app on a new event, filled in; times are in milliseconds since the epoch.
     */
    public static void addToAgenda(Context context, String title, String description, String location, long begin, long end) {
        // Opens the calendar's editor on a new event; the times go as long extras.
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        safelyStartActivity(context, intent);
    }

    /**
     * The package name of an app's Play Store page ("market://details?id=..." or
     * "https://play.google.com/store/apps/details?id=..."), or null for any other URL.
     */
    public static String getPackageNameFromUrl(String url) {
        // A market link must start with the prefix, while a web link only has to contain the path,
        // so both http and https web links match.
        if (url == null || !(url.startsWith(PLAY_STORE_MARKET) || url.contains(PLAY_STORE_WEB))) {
            return null;
        }
        String packageName = Uri.parse(url).getQueryParameter("id");
        // A missing or empty id gives null, as with id= and no value.
        return packageName == null || packageName.isEmpty() ? null : packageName;
    }
}
