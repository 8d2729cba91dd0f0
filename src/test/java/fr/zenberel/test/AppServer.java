package fr.zenberel.test;

import fr.zenberel.stubs.StubServer;
import fr.zenberel.stubs.StubServerRule;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.util.ReflectionHelpers;

/**
 * The replacement server over a copy of the sample data (stubs/data), which the app's Application
 * is pointed at (system properties zenberel.rootUrl and zenberel.skiplusUrl). Used as a @ClassRule
 * so that the server runs before Robolectric creates the Application.
 */
public class AppServer extends StubServerRule {

    public AppServer() {
        super(Paths.get("stubs/data"));
    }

    @Override
    protected void before() throws Throwable {
        super.before();
        System.setProperty("zenberel.rootUrl", baseUrl() + "/cms");
        System.setProperty("zenberel.skiplusUrl", baseUrl() + "/skiplus/");
    }

    @Override
    protected void after() {
        System.clearProperty("zenberel.rootUrl");
        System.clearProperty("zenberel.skiplusUrl");
        super.after();
    }

    /**
     * Holds the answers to the paths that match until release is counted down (ten seconds at
     * most): asked is set when such a request comes, answered once it has been answered.
     */
    public void hold(String pathRegex, CountDownLatch release, AtomicBoolean asked, AtomicBoolean answered) {
        StubServer server = ReflectionHelpers.getField(this, "server");
        server.route(pathRegex, exchange -> {
            asked.set(true);
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            server.serveFile(exchange);
            answered.set(true);
        });
    }
}
