package fr.zenberel.modules.common.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import fr.zenberel.modules.common.config.TestConfig;
import fr.zenberel.modules.common.model.item.App;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.Module;
import fr.zenberel.modules.common.model.item.Webcam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonDeepLinkAnalyserTest {

    @Before
    public void setUp() throws Exception {
        // The analytics value is XML-escaped, so the parsed text holds a real ampersand, which is
        // later matched by its URL-encoded form %26.
        TestConfig.set("<config id=\"42\"><source id=\"7\" type=\"help\" analytics=\"sos &amp; help\"><name>Help</name></source></config>");
    }

    private static BaseItem analyse(String link) throws Exception {
        return CommonDeepLinkAnalyser.analyse(Uri.parse(link));
    }

    @Test
    public void readsLinksToAppsModulesAndContent() throws Exception {
        assertEquals(12, ((App) analyse("zenberel://application/12")).getId());

        // A data path under another app's id yields that App, with the path kept at the end of its
        // network URL. Under 42, this app's own id, the content item itself is answered.
        App other = (App) analyse("zenberel://application/12/data/article/5");
        assertEquals(12, other.getId());
        assertTrue(other.getNetwork().getUrl(), other.getNetwork().getUrl().endsWith("data/article/5"));

        assertEquals("a link into this app is read as its own", 5, ((Article) analyse("zenberel://application/42/data/article/5")).getId());
        // Module 3 is answered by id even though no source 3 is configured, while the type and
        // analytics queries resolve to source 7.
        assertEquals(3, ((Module) analyse("zenberel://data/module/3")).getId());
        assertEquals(7, ((Module) analyse("zenberel://data/module?type=help")).getId());
        assertEquals(7, ((Module) analyse("zenberel://data/module?analytics=sos%20%26%20help")).getId());
        assertEquals("A-12", ((Article) analyse("zenberel://data/article?importId=A-12")).getImportId());
        assertTrue(analyse("zenberel://data/webcam/9") instanceof Webcam);
    }

    @Test
    public void answersNothingForModulesTheAppLacksAndOtherLinks() throws Exception {
        // No source has type webcam or that analytics value, and an https link gives null too.
        assertNull(analyse("zenberel://data/module?type=webcam"));
        assertNull(analyse("zenberel://data/module?analytics=unknown"));
        assertNull(analyse("https://www.example.org/article/5"));
    }
}
