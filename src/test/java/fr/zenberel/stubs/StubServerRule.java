/*
 * A JUnit rule built on TemporaryFolder's lifecycle. before() creates the folder, copies the
 * source tree into it and starts the server on port 0. after() stops the server before the folder
 * is deleted. baseUrl and dataDir only ask the running server, so they are usable only between the
 * two.
 */
package fr.zenberel.stubs;

import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Starts a {@link StubServer} on a free port for each test, over a copy of a data folder in a temporary folder (so a test
 * may write files), and stops it after the test.
 */
public class StubServerRule extends TemporaryFolder {

    private final Path source;
    private StubServer server;

    /** Serves a copy of {@code source}; null starts with an empty data folder. */
    public StubServerRule(Path source) {
        this.source = source;
    }

    @Override
    protected void before() throws Throwable {
        super.before();
        Path data = getRoot().toPath();
        // A null source leaves the new temporary folder empty.
        if (source != null) {
            try (Stream<Path> paths = Files.walk(source)) {
                // Files.walk lists a directory before its contents, so every parent exists before
                // a file is copied into it. Going through toString lets the source and the target
                // sit on different file systems, and the source root maps to the data folder
                // itself.
                paths.forEach(from -> copy(from, data.resolve(source.relativize(from).toString())));
            }
        }
        server = StubServer.start(data, 0);
    }

    private static void copy(Path from, Path to) {
        try {
            if (Files.isDirectory(from)) {
                Files.createDirectories(to);
            } else {
                // Files.copy refuses an existing target, which is fine here because the folder was
                // created empty just above.
                Files.copy(from, to);
            }
        } catch (IOException e) {
            // forEach takes no checked exception, so the IOException is wrapped.
            throw new UncheckedIOException(e);
        }
    }

    @Override
    protected void after() {
        // The server is stopped first, so nothing is served from the folder while it is deleted.
        server.stop();
        super.after();
    }

    /** Returns the server's base URL, e.g. {@code http://127.0.0.1:41234}. */
    public String baseUrl() {
        return server.baseUrl();
    }

    /** Returns the data folder the server serves and stores into. */
    public Path dataDir() {
        return server.dataDir();
    }
}
