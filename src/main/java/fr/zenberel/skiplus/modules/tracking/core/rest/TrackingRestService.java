/*
 * Builds requests against the web service root and runs them on one OkHttp client shared by all
 * instances. Bodies are mapped to JSON trees or classes with the shared Jackson mapper. Every call
 * goes through execute, which blocks, turns non-2xx answers into an IOException and returns the
 * body as text. removeSkiPass and removeStatistic post the JSON null, and eraseTmpFiles clears the
 * client's cache.
 */
package fr.zenberel.skiplus.modules.tracking.core.rest;

import android.content.Context;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.skiplus.modules.trackingcore.core.model.ConfigHelper;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Synchronous calls to the Ski+ web service (root ConfigHelper.getURLWebService()), for
 * background threads. GET answers are kept in an HTTP cache in the app's cache folder, which
 * eraseTmpFiles empties. A failed call (no answer, or an HTTP error) throws an IOException.
 */
public class TrackingRestService {

    /**
     * Unknown JSON properties are ignored, so fields the server adds do not break reading into
     * model classes; other classes reuse this mapper.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * 1024 × 1024 bytes, so the response cache holds up to 1 MiB.
     */
    private static final long CACHE_SIZE = 1024 * 1024;

    /**
     * Static, so every instance shares one client and its cache; clientCacheDir records the folder
     * that client's cache uses.
     */
    private static OkHttpClient client;
    private static File clientCacheDir;

    private final Context context;
    private final File cacheDir;

    public TrackingRestService(Context context) {
        this.context = context.getApplicationContext();
        this.cacheDir = new File(this.context.getCacheDir(), "skiplus");
    }

    private synchronized OkHttpClient client() {
        // Builds a client when none exists yet, or when this instance's folder differs from the
        // one the current client caches to.
        if (client == null || !cacheDir.equals(clientCacheDir)) {
            client = new OkHttpClient.Builder().cache(new Cache(cacheDir, CACHE_SIZE)).build();
            clientCacheDir = cacheDir;
        }
        return client;
    }

    private String url(String path) {
        return ConfigHelper.getInstance(context).getURLWebService() + path;
    }

    private String execute(Request request) throws IOException {
        try (Response response = client().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Any non-2xx status throws, so callers see a single kind of failure;
                // try-with-resources still closes the response.
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            // A missing body reads as empty text rather than null.
            return response.body() != null ? response.body().string() : "";
        }
    }

    /**
     * The text of the answer to a GET of the full URL.
     */
    public String executeGet(String url) throws IOException {
        return execute(new Request.Builder().url(url).build());
    }

    /**
     * POSTs the object as JSON to the path below the root; returns the answer's text.
     */
    public String executePost(String path, Object body) throws IOException {
        // Serialises with the shared mapper, so a null body becomes the JSON text null.
        RequestBody requestBody = RequestBody.create(MAPPER.writeValueAsString(body), JSON);
        return execute(new Request.Builder().url(url(path)).post(requestBody).build());
    }

    /**
     * The stations, challenges and badges changed since the given timestamps, with the server's
     * status ("statut") and new timestamp.
     */
    public JsonNode sync(int userId, long stationTimestamp, long badgeTimestamp, long challengeTimestamp) throws IOException {
        return MAPPER.readTree(executeGet(url("/sync?userId=" + userId + "&station=" + stationTimestamp
                + "&badge=" + badgeTimestamp + "&challenge=" + challengeTimestamp)));
    }

    /**
     * The weather, snow, lifts and app of a station.
     */
    public DetailStation getDetailStation(int stationId) throws IOException {
        // A body that is not valid JSON throws a Jackson exception, which is itself an
        // IOException.
        return MAPPER.readValue(executeGet(url("/station/" + stationId)), DetailStation.class);
    }

    public void removeSkiPass(int userId, String passId) throws IOException {
        executePost("/user/" + userId + "/forfait/" + passId + "/remove", null);
    }

    /**
     * Removes the statistics of a day, given as yyyyMMdd.
     */
    public void removeStatistic(int userId, String day) throws IOException {
        executePost("/user/" + userId + "/statistic/" + day + "/remove", null);
    }

    /**
     * Empties the cache folder of the answers.
     */
    public void eraseTmpFiles() {
        try {
            client().cache().evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
