/*
 * Checks ApiCache's strategies end to end. A BaseRepository built on ConfigService fetches
 * application data from the server rule, and each test changes the served file between calls to
 * see whether an answer comes from the network or the cache. RecordingCallback collects every
 * answer a call gives, with its data, fromCache flag and error, plus a failure.
 */
package fr.zenberel.modules.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.rest.ConfigService;
import fr.zenberel.modules.common.rest.BaseRepository;
import fr.zenberel.modules.common.rest.exception.HttpErrorException;
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder;
import fr.zenberel.modules.newsletter.core.model.NewslettersData;
import fr.zenberel.modules.newsletter.core.rest.NewsletterRepository;
import fr.zenberel.stubs.StubServerRule;
import fr.zenberel.test.RecordingCallback;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import okhttp3.ResponseBody;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ApiCache's strategies, through the app's own repositories against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCacheTest {

    @Rule
    public final StubServerRule server = new StubServerRule(null);

    private BaseRepository<ConfigService> repository;
    private Path document;

    /**
     * Points ClientConfig's base URL at the server's /cms path before the repository is built. It
     * then serves an initial document for app 7 with a fixed modification time.
     */
    @Before
    public void setUp() throws Exception {
        ClientConfig.set(new ClientConfig(0, 7, server.baseUrl() + "/cms", ClientConfig.CustomerType.MOUNTAIN, 0,
                ClientConfig.ResortArea.EU, ClientConfig.DistanceUnit.METRIC, ClientConfig.TemperatureUnit.CELSIUS,
                ClientConfig.Mode.APP, ClientConfig.Platform.MOBILE, ClientConfig.Deployment.LIVE));
        repository = new BaseRepository<>(ConfigService.class, new ApiServiceBuilder());
        document = server.dataDir().resolve("cms/application/7/data.xml");
        write("<config id=\"7\"/>", 1_000_000_000_000L);
    }

    /**
     * The modification time is set explicitly so each step controls whether the document counts as
     * changed: the early steps reuse one time, and only the last step uses a later one.
     */
    private void write(String text, long modified) throws Exception {
        Files.createDirectories(document.getParent());
        Files.write(document, text.getBytes(StandardCharsets.UTF_8));
        Files.setLastModifiedTime(document, FileTime.fromMillis(modified));
    }

    /**
     * Starts a call for this app id with the given strategy and blocks until the callback has
     * received the given number of answers. For example, CACHE_THEN_ASYNC needs 2: one from the
     * cache and one from the network.
     */
    private RecordingCallback<String> get(int appId, int strategy, int answers) {
        RecordingCallback<String> callback = new RecordingCallback<>();
        repository.makeCall(repository.getService().getData(appId), strategy, callback);
        return callback.await(answers);
    }

    @Test
    public void servesFromTheCacheWithinMaxAgeAndRevalidatesWithTheServer() throws Exception {
        RecordingCallback<String> first = get(7, CacheStrategy.ASYNC_IF_NEEDED, 1);
        assertEquals("<config id=\"7\"/>", first.data.get(0));
        assertEquals(false, first.fromCache.get(0));

        // The text changes, but the next call must not see it, because the first answer is still
        // within max-age.
        write("<config id=\"8\"/>", 1_000_000_000_000L);
        RecordingCallback<String> second = get(7, CacheStrategy.ASYNC_IF_NEEDED, 1);
        assertEquals("within max-age the cached copy is used", "<config id=\"7\"/>", second.data.get(0));
        assertEquals(true, second.fromCache.get(0));

        // The original text is put back so the data is the same whichever way the answer comes;
        // only fromCache tells the 304 apart.
        write("<config id=\"7\"/>", 1_000_000_000_000L);
        RecordingCallback<String> revalidated = get(7, CacheStrategy.ASYNC_ONLY, 1);
        assertEquals("an unchanged document gets 304, answered from the cache", true, revalidated.fromCache.get(0));
        assertEquals("<config id=\"7\"/>", revalidated.data.get(0));

        write("<config id=\"9\"/>", 2_000_000_000_000L);
        RecordingCallback<String> changed = get(7, CacheStrategy.CACHE_THEN_ASYNC, 2);
        assertEquals("the cached copy first", "<config id=\"7\"/>", changed.data.get(0));
        assertEquals("then the changed document", "<config id=\"9\"/>", changed.data.get(1));
        assertEquals(false, changed.fromCache.get(1));
    }

    @Test
    public void anErrorFallsBackToTheCachedCopyOnlyWhenThereIsOne() throws Exception {
        get(7, CacheStrategy.ASYNC_IF_NEEDED, 1);
        // The call above filled the cache for app 7; with the file deleted, the server answers
        // 404.
        Files.delete(document);

        // CACHE_THEN_ASYNC still answers twice: the second answer repeats the cached copy and
        // carries the 404.
        RecordingCallback<String> cached = get(7, CacheStrategy.CACHE_THEN_ASYNC, 2);
        assertEquals("<config id=\"7\"/>", cached.data.get(1));
        assertEquals(404, ((HttpErrorException) cached.errors.get(1)).getCode());

        RecordingCallback<String> networkOnly = get(7, CacheStrategy.NO_CACHE, 1);
        assertEquals(404, ((HttpErrorException) networkOnly.failure).getCode());

        // App 8 was never fetched, so there is no copy to fall back on and the call ends in
        // failure without data.
        RecordingCallback<String> uncached = get(8, CacheStrategy.ASYNC_IF_NO_CACHE, 1);
        assertTrue(uncached.data.isEmpty());
        assertEquals(404, ((HttpErrorException) uncached.failure).getCode());

        // CACHE_ONLY with nothing stored fails with InvalidCacheException, and the failed network
        // call before it cached nothing either.
        RecordingCallback<String> cacheOnly = get(8, CacheStrategy.CACHE_ONLY, 1);
        assertTrue(cacheOnly.failure instanceof fr.zenberel.modules.common.rest.exception.InvalidCacheException);
        assertNull(ApiCache.getCachedResponse(repository.getService().getData(8)));
    }

    @Test
    public void aPostedFormReachesTheServer() throws Exception {
        // Posts a newsletter form without caching. The server keeps the request body in
        // register.json under the newsletter id, and the assertions read it back and print it on
        // failure.
        NewslettersData form = new NewslettersData("Ann", "Lee", "ann@example.org", true, false);
        RecordingCallback<ResponseBody> callback = new RecordingCallback<>();
        new NewsletterRepository().sendNewsletterData(5, form, CacheStrategy.NO_CACHE, callback);
        callback.await(1);

        String stored = new String(Files.readAllBytes(server.dataDir().resolve("cms/newsletter/5/register.json")), StandardCharsets.UTF_8);
        assertTrue(stored, stored.contains("\"mail\":\"ann@example.org\""));
        assertTrue(stored, stored.contains("\"firstname\":\"Ann\""));
    }
}
