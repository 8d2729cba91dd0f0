/*
 * Checks that getTransformedUri appends the app language and platform only to URLs under the
 * configured API base, and that it takes the language from the default locale.
 */
package fr.zenberel.modules.common.utils;

import static org.junit.Assert.assertEquals;

import fr.zenberel.modules.common.config.ClientConfig;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The CMS's own URLs carry the app's language and platform, which the cache keys on.
 */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    /**
     * Captured when the test instance is built, before the test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void addsLanguageAndPlatformToTheCmsUrlsOnly() {
        // The configured base URL decides which addresses are rewritten; the other-host URL below
        // is returned unchanged.
        ClientConfig.set(new ClientConfig(0, 7, "https://cms.example.org/api", ClientConfig.CustomerType.MOUNTAIN, 0,
                ClientConfig.ResortArea.EU, ClientConfig.DistanceUnit.METRIC, ClientConfig.TemperatureUnit.CELSIUS,
                ClientConfig.Mode.APP, ClientConfig.Platform.MOBILE, ClientConfig.Deployment.LIVE));
        // The language comes from the default locale, so French gives lang=fr.
        Locale.setDefault(Locale.FRENCH);

        assertEquals("https://cms.example.org/api/a?lang=fr&platform=ANDROID", StringUtils.getTransformedUri("https://cms.example.org/api/a"));
        // When a query is already present, the parameters are appended after an ampersand rather
        // than a question mark.
        assertEquals("https://cms.example.org/api/a?page=2&lang=fr&platform=ANDROID", StringUtils.getTransformedUri("https://cms.example.org/api/a?page=2"));
        // The check for an existing language ignores case: LANG=en stops lang from being added,
        // while platform is still appended.
        assertEquals("a language already there is kept", "https://cms.example.org/api/a?LANG=en&platform=ANDROID",
                StringUtils.getTransformedUri("https://cms.example.org/api/a?LANG=en"));
        assertEquals("https://other.example.org/a", StringUtils.getTransformedUri("https://other.example.org/a"));
    }
}
