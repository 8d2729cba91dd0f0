/*
 * Checks the model and manager rules of the social feeds under Robolectric. The first test builds
 * Network objects directly with network and text and reads their type, key and page. The second
 * test points ClientConfig and Config at a StubServerRule, and write puts the feed and photo files
 * the manager requests into the server's data directory. It then reads the items that
 * retrieveItems delivers to a RecordingCallback. forgetConfig clears the Config singleton after
 * each test, so the configuration set by one test does not reach the next.
 */
package fr.zenberel.modules.socialplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fr.zenberel.modules.common.LocalizedString;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.config.TestConfig;
import fr.zenberel.modules.socialplus.core.SocialPlusManager;
import fr.zenberel.modules.socialplus.core.model.FacebookItem;
import fr.zenberel.modules.socialplus.core.model.Item;
import fr.zenberel.modules.socialplus.core.model.Network;
import fr.zenberel.stubs.StubServerRule;
import fr.zenberel.test.RecordingCallback;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules the social feeds rest on: how a configured network is read, and how a Facebook feed is
 * made of the server's posts and their photos' details.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialPlusRulesTest {

    @Rule
    public final StubServerRule server = new StubServerRule(null);

    @After
    public void forgetConfig() {
        // The static field is reset through reflection, since the test sets it through TestConfig.
        ReflectionHelpers.setStaticField(Config.class, "instance", null);
    }

    private static Network network(Network.Type type, String key, String url) {
        // Only the type, key and page vary. The other arguments are zeros and nulls, and a null
        // url leaves the network with no page text at all.
        return new Network(type, text(key), 0, null, url == null ? null : text(url), 0, 0, null, null);
    }

    private static LocalizedString text(String value) {
        // Holds only an "en" entry, the language the assertions read.
        LocalizedString text = new LocalizedString();
        text.put("en", value);
        return text;
    }

    @Test
    public void aNetworksTypeKeyAndPageComeFromItsConfiguration() {
        // A name with a suffix or in a different case still resolves to its type, while an unknown
        // or null name falls back to OTHER instead of failing.
        assertEquals(Network.Type.FACEBOOK, Network.Type.fromName("facebook_web"));
        assertEquals(Network.Type.TWITTER, Network.Type.fromName("Twitter"));
        assertEquals(Network.Type.OTHER, Network.Type.fromName("myspace"));
        assertEquals(Network.Type.OTHER, Network.Type.fromName(null));

        // For Instagram, the key "zenberel:4242" is cut at the colon. A Twitter network keeps the
        // same key whole.
        assertEquals("Instagram keeps the part before the colon", "zenberel", network(Network.Type.INSTAGRAM, "zenberel:4242", null).getKey());
        assertEquals("zenberel:4242", network(Network.Type.TWITTER, "zenberel:4242", null).getKey());

        // An OTHER network's page is its key even when a url is given, other types use the url,
        // and with no url the page is null.
        assertEquals("an OTHER network's page is its key", "https://www.example.org/a", network(Network.Type.OTHER, "https://www.example.org/a", "https://www.example.org/b").getUrl().get());
        assertEquals("https://www.example.org/b", network(Network.Type.FACEBOOK, "page", "https://www.example.org/b").getUrl().get());
        assertNull(network(Network.Type.FACEBOOK, "page", null).getUrl());
    }

    @Test
    public void aFacebookFeedGetsItsPhotosSizesAndIsDeliveredEvenWhenADetailFails() throws Exception {
        // The base url is the stub server plus "/cms", and the configuration id 7 puts every feed
        // path under cms/socialnetwork/7.
        ClientConfig.set(new ClientConfig(0, 7, server.baseUrl() + "/cms", ClientConfig.CustomerType.MOUNTAIN, 0,
                ClientConfig.ResortArea.EU, ClientConfig.DistanceUnit.METRIC, ClientConfig.TemperatureUnit.CELSIUS,
                ClientConfig.Mode.APP, ClientConfig.Platform.MOBILE, ClientConfig.Deployment.LIVE));
        TestConfig.set("<config id=\"7\"/>");
        // Four posts, one rule each: p1 is a photo with details and counts, p2 is a photo whose
        // details are missing, p3 is an empty status message with a story and counts without a
        // summary, and p4 is a post with no author.
        write("cms/socialnetwork/7/facebook/page/posts.json", "{\"data\": {\"data\": ["
                + "{\"id\": \"p1\", \"object_id\": \"o1\", \"type\": \"photo\", \"from\": {\"id\": \"9\", \"name\": \"Page\"}, \"message\": \"Snow\","
                + " \"comments\": {\"summary\": {\"total_count\": 3}}, \"likes\": {\"summary\": {\"total_count\": 8}}},"
                + "{\"id\": \"p2\", \"object_id\": \"missing\", \"type\": \"photo\", \"from\": {\"id\": \"9\", \"name\": \"Page\"}, \"message\": \"Sun\"},"
                + "{\"id\": \"p3\", \"type\": \"status\", \"from\": {\"id\": \"9\", \"name\": \"Page\"}, \"message\": \"\", \"story\": \"Page shared a memory\","
                + " \"comments\": {}, \"likes\": {\"data\": []}},"
                + "{\"id\": \"p4\", \"type\": \"status\", \"message\": \"Lifts open\"}]}}");
        // Only o1's details are written, so the request for p2's object "missing" finds no file
        // and fails.
        write("cms/socialnetwork/7/facebook/object/o1.json", "{\"data\": {\"source\": \"https://cdn.example.org/o1.jpg\", \"width\": 800, \"height\": 600}}");

        RecordingCallback<List<? extends Item>> feed = new RecordingCallback<>();
        new SocialPlusManager().retrieveItems(network(Network.Type.FACEBOOK, "page", null), CacheStrategy.ASYNC_ONLY, feed);
        // Waits for one delivery and takes its list, whose items keep the server's order.
        List<? extends Item> items = feed.await(1).data.get(0);

        FacebookItem photo = (FacebookItem) items.get(0);
        assertEquals("https://cdn.example.org/o1.jpg", photo.getImageUrl());
        assertEquals(800, photo.getImageWidth());
        assertEquals(600, photo.getImageHeight());
        assertEquals(8, photo.getLikesCount());
        assertEquals(3, photo.getCommentsCount());
        // The social like count equals the like count from the summary, 8 here.
        assertEquals(8, photo.getSocialLike());

        assertEquals("a failed detail leaves its post without a picture", "Sun", items.get(1).getMessage());
        assertNull(items.get(1).getImageUrl());

        FacebookItem story = (FacebookItem) items.get(2);
        assertEquals("an empty message gives way to the story", "Page shared a memory", story.getMessage());
        assertEquals("counts without a summary stay 0", 0, story.getLikesCount() + story.getCommentsCount());
        assertEquals("a post without an author is kept", "Lifts open", items.get(3).getMessage());
    }

    private void write(String path, String text) throws Exception {
        Path file = server.dataDir().resolve(path);
        // Parent directories are created because every feed path is nested.
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }
}
