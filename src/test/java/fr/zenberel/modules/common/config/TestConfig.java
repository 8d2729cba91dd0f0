/*
 * Parses a configuration document and installs it as Config's shared instance, so later Config
 * lookups in a test see it.
 */
package fr.zenberel.modules.common.config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Makes a configuration document Config's instance, for tests that don't load it from a server.
 */
public class TestConfig {

    public static Config set(String document) throws Exception {
        Config config = Config.DataParser.parse(new ByteArrayInputStream(document.getBytes(StandardCharsets.UTF_8)));
        Config.setInstance(config);
        return config;
    }
}
