/*
 * Builds Android send intents that hand one file, several file URIs, or a URL or text to another
 * app, and returns without doing anything when the client config reports kiosk mode. A single file
 * is turned into a content URI through FileProvider, with the package name as authority, and then
 * goes through openChoose. openChoose shows a system chooser and appends a message built from the
 * app label and a download link. shareFiles builds its own intent, with no chooser and no appended
 * message. The URI-based shareFile and shareFiles catch any Throwable and log it, while
 * shareUrlOrText and the File overload can throw to their caller.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import androidx.core.content.FileProvider;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Util class
 */
public class ShareUtils {

    public static final String CONTENT_TYPE_IMAGES = "image/*";

    /**
     * The name is resolved inside the "shares" folder of the app's internal files directory, and
     * the directory is not created here.
     */
    public static File getShareFile(Context context, String fileName) {
        final File path = new File(context.getFilesDir(), "shares");
        return new File(path, fileName);
    }


    /**
     * Share a file into another application.
     *
     * @param context     the current context
     * @param subject     the subject
     * @param description the message
     * @param file        the file to attach
     * @param contentType the type of content : ShareUtils.CONTENT_TYPE_*
     */
    public static void shareFile(Context context, String subject, String description, File file, String contentType) {

        // This call sits outside the try block, so a file that lies outside the provider's
        // configured paths makes getUriForFile throw to the caller.
        Uri contentUri = FileProvider.getUriForFile(context, getAuthority(context), file);

        shareFile(context, subject, description, contentUri, contentType);
    }


    /**
     * Share a file into another application.
     *
     * @param context     the current context
     * @param subject     the subject
     * @param description the message
     * @param contentType the type of content : ShareUtils.CONTENT_TYPE_*
     */
    public static void shareFile(Context context, String subject, String description, Uri contentUri, String contentType) {

        try {

            if (ClientConfig.getInstance().isKiosk()) {
                return;
            }

            // openChoose checks kiosk mode again, so the earlier return only saves the call.
            openChoose(context, contentType, subject, description, contentUri);

        } catch (Throwable t) {
            Logger.warn("", t);
        }
    }


    /**
     * Share many files with a single intent.
     *
     * @param context     the current context
     * @param subject     the subject
     * @param description the message
     * @param contentUris the list of content uri to shar
     * @param contentType the type of content : ShareUtils.CONTENT_TYPE_*
     */
    public static void shareFiles(Context context, String subject, String description, List<Uri> contentUris, String contentType) {

        try {

            if (ClientConfig.getInstance().isKiosk()) {
                return;
            }


            Intent intent = new Intent();

            // A null or empty list leaves the intent with no action and no stream, while subject,
            // text and type are still set before it is started; any failure is caught and logged
            // below.
            if (contentUris != null && contentUris.size() > 0) {
                if (contentUris.size() > 1) {
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    // The list is copied because putParcelableArrayListExtra requires an
                    // ArrayList.
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(contentUris));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, contentUris.get(0));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            if (subject != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            if (description != null) {
                // The description is parsed as HTML and flattened to plain text, so markup tags do
                // not reach the receiving app.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(description).toString());
            }

            intent.setType(contentType);
            context.startActivity(intent);


        } catch (Throwable t) {
            Logger.warn("", t);
        }
    }

    public static void shareUrlOrText(Context context, String subject, String urlOrText) {

        if (ClientConfig.getInstance().isKiosk()) {
            return;
        }

        String contentType = "text/plain";
        // isHtml only looks for "</", so "<b>hi</b>" is sent as text/html, while "a < b" stays
        // text/plain.
        if (StringUtils.isHtml(urlOrText)) {
            contentType = "text/html";
        }

        openChoose(context, contentType, subject, urlOrText, null);
    }


    private static String getAuthority(Context context) {
        return context.getPackageName();
    }


    private static void openChoose(Context context, String contentType, String subject, String urlOrText, Uri contentUri) {

        if (ClientConfig.getInstance().isKiosk()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType);

        // Replacing null with an empty string keeps the literal "null" out of the concatenated
        // text.
        if (urlOrText == null) {
            urlOrText = "";
        }

        String sharedText = urlOrText;
        if (StringUtils.hasLength(subject)) {

            sharedText = subject + "\n\n" + sharedText;
        }

        sharedText = sharedText + "\n\n" + getShareText(context);
        intent.putExtra(Intent.EXTRA_TEXT, sharedText);

        if (contentUri != null) {
            // let the receiving application read the shared uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
        }

        // The chooser is titled with R.string.share, and the system lets the user pick the target
        // app.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    private static String getShareText(Context context) {
        final String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        final String appUrl = getDownloadAppUrl();
        return context.getString(R.string.lp_common_share_message, appName, appUrl);
    }

    private static String getDownloadAppUrl() {
        // A non-zero parentAppId takes precedence over the Config id, and the empty-string prefix
        // turns the number into text.
        String appId = "" + (ClientConfig.getInstance().parentAppId != 0 ? ClientConfig.getInstance().parentAppId : Config.getInstance().getId());
        String url = "https://appli.vendor.example/urlscheme/index.php?appId=" + appId;

        try {
            String host = new URL(ClientConfig.getInstance().rootUrl).getHost();
            url += "&cms=" + host;
        } catch (MalformedURLException e) {
            // Cannot append "&cms="...
        }

        return url;
    }

}
