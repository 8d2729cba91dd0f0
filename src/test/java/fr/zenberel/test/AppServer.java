/*
 * Points the stub server rule at the sample data folder and publishes its two URLs as system
 * properties right after the server starts. The properties are cleared before the server stops, so
 * they exist only while it answers.
 */
package fr.zenberel.test;

import fr.zenberel.stubs.StubServerRule;

import java.nio.file.Paths;

/**
 * The replacement server over a copy of the sample data (stubs/data), which the app's Application
 * is pointed at (system properties zenberel.rootUrl and zenberel.skiplusUrl). Used as a @ClassRule
 * so that the server runs before Robolectric creates the Application.
 */
public class AppServer extends StubServerRule {

    public AppServer() {
        // The path is relative to the working directory in which the tests run.
        super(Paths.get("stubs/data"));
    }

    @Override
    protected void before() throws Throwable {
        super.before();
        // rootUrl gets /cms with no trailing slash, while skiplusUrl ends in a slash.
        System.setProperty("zenberel.rootUrl", baseUrl() + "/cms");
        System.setProperty("zenberel.skiplusUrl", baseUrl() + "/skiplus/");
    }

    @Override
    protected void after() {
        System.clearProperty("zenberel.rootUrl");
        System.clearProperty("zenberel.skiplusUrl");
        super.after();
    }
}
