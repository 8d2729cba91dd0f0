/*
 * Keeps, in a concurrent map keyed by URL text, the Last-Modified dates of HTTP answers that pass
 * through LAST_MODIFIED_RECORDER. The interceptor stores each readable date under the request
 * URL's canonical text. getLastModifiedDate rebuilds that text before the lookup, so both sides
 * agree on the key. A later answer for the same URL replaces the earlier date.
 */
package fr.zenberel.modules.common.utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * What the server said about the pictures the app loaded: their last modification dates, recorded
 * by LAST_MODIFIED_RECORDER on the HTTP client of Picasso.
 */
public class ImageUtils {

    /**
     * Records the Last-Modified header of every picture answer, cached or not; the application
     * adds it to the OkHttp client it gives Picasso.
     */
    public static final Interceptor LAST_MODIFIED_RECORDER = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The response goes on unchanged; only its header is read.
            Response response = chain.proceed(chain.request());
            String lastModified = response.header("Last-Modified");
            if (lastModified != null) {
                DateTime date = parseHttpDate(lastModified);
                if (date != null) {
                    LAST_MODIFIED_DATES.put(chain.request().url().toString(), date);
                }
            }
            return response;
        }
    };

    /**
     * Concurrent because interceptors run on OkHttp's threads while other code reads the map.
     */
    private static final Map<String, DateTime> LAST_MODIFIED_DATES = new ConcurrentHashMap<>();

    /**
     * The US locale lets English day and month names parse whatever the device language; the zone
     * is UTC, as the GMT suffix means.
     */
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'").withZoneUTC().withLocale(Locale.US);

    private ImageUtils() {
    }

    /**
     * When the picture at the URL was last modified, as its server said when it was loaded; null
     * when it has not been loaded or the server did not say.
     */
    public static DateTime getLastModifiedDate(String url) {
        if (url == null) {
            return null;
        }
        // HttpUrl normalises the text, such as the host's case, to match the stored key; a URL it
        // cannot parse is looked up as given.
        HttpUrl parsed = HttpUrl.parse(url);
        return LAST_MODIFIED_DATES.get(parsed != null ? parsed.toString() : url);
    }

    private static DateTime parseHttpDate(String value) {
        try {
            return HTTP_DATE.parseDateTime(value);
        } catch (IllegalArgumentException e) {
            Logger.warn("Unreadable Last-Modified date: %s", value);
            return null;
        }
    }
}
