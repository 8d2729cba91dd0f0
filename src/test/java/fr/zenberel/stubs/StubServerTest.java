package fr.zenberel.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.joda.time.chrono.ISOChronology;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.junit.Rule;
import org.junit.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StubServerTest {

    /** The parser the app's ApiCache applies to Date and Last-Modified (ISO UTC chronology: no time zone data here). */
    private static final DateTimeFormatter CLIENT_DATE = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'")
            .withZoneUTC().withLocale(Locale.US).withChronology(ISOChronology.getInstanceUTC());

    @Rule
    public final StubServerRule stub = new StubServerRule(null);

    private final HttpClient client = HttpClient.newHttpClient();

    @Test
    public void getServesTheFileOfThePath() throws Exception {
        Path list = write("cms/modulerunwaymap/12.json", "{\"data\":[]}");
        write("cms/modulerunwaymap/12/detail.json", "{\"data\":{}}");
        write("cms/config/data.xml", "<config/>");
        write("cms/photo/3/picture", "PNG");
        Files.setLastModifiedTime(list, FileTime.from(Instant.parse("2026-03-01T08:05:09.700Z")));

        HttpResponse<String> response = get("/cms/modulerunwaymap/12?lang=fr&platform=ANDROID");
        assertEquals(200, response.statusCode());
        assertEquals("{\"data\":[]}", response.body());
        assertEquals("application/json; charset=utf-8", header(response, "Content-Type"));
        assertEquals("Sun, 01 Mar 2026 08:05:09 GMT", header(response, "Last-Modified"));
        CLIENT_DATE.parseMillis(header(response, "Date"));
        assertEquals(header(response, "ETag"), header(get("/cms/modulerunwaymap/12"), "ETag"));
        assertEquals(response.body(), get("/cms/modulerunwaymap/12?lang=en&platform=IOS&useLumiplayOpeningState=true").body());

        assertEquals("{\"data\":{}}", get("/cms/modulerunwaymap/12/detail?lang=fr&platform=ANDROID").body());
        response = get("/cms/config/data");
        assertEquals("<config/>", response.body());
        assertEquals("application/xml; charset=utf-8", header(response, "Content-Type"));
        assertEquals("PNG", get("/cms/photo/3/picture").body());
    }

    @Test
    public void conditionalGetAnswers304UntilTheFileChanges() throws Exception {
        Path file = write("cms/modulemountainweather/7/v2.json", "{\"data\":{\"temp\":3}}");
        Files.setLastModifiedTime(file, FileTime.from(Instant.parse("2026-12-14T14:52:44Z")));
        HttpResponse<String> first = get("/cms/modulemountainweather/7/v2");
        String etag = header(first, "ETag");
        String lastModified = header(first, "Last-Modified");
        assertEquals("Mon, 14 Dec 2026 14:52:44 GMT", lastModified);

        for (HttpResponse<String> response : List.of(
                get("/cms/modulemountainweather/7/v2", "If-None-Match", etag),
                get("/cms/modulemountainweather/7/v2", "If-Modified-Since", lastModified),
                get("/cms/modulemountainweather/7/v2", "If-None-Match", etag, "If-Modified-Since", lastModified))) {
            assertEquals(304, response.statusCode());
            assertEquals("", response.body());
            assertEquals(etag, header(response, "ETag"));
            assertEquals(lastModified, header(response, "Last-Modified"));
            CLIENT_DATE.parseMillis(header(response, "Date"));
        }

        Files.writeString(file, "{\"data\":{\"temp\":-2}}");
        Files.setLastModifiedTime(file, FileTime.from(Instant.parse("2026-12-14T15:00:00Z")));
        HttpResponse<String> changed = get("/cms/modulemountainweather/7/v2", "If-None-Match", etag, "If-Modified-Since", lastModified);
        assertEquals(200, changed.statusCode());
        assertEquals("{\"data\":{\"temp\":-2}}", changed.body());
        assertNotEquals(etag, header(changed, "ETag"));
        assertEquals("Mon, 14 Dec 2026 15:00:00 GMT", header(changed, "Last-Modified"));
    }

    @Test
    public void postStoresTheBodyForLaterGets() throws Exception {
        for (String body : new String[]{"{\"accepted\":true}", "{\"accepted\":false}"}) {
            HttpResponse<String> response = send("POST", "/skiplus/user/9/badges?lang=fr&platform=ANDROID", body);
            assertEquals(200, response.statusCode());
            assertEquals(body, response.body());
            assertEquals("application/json; charset=utf-8", header(response, "Content-Type"));
            assertEquals(body, Files.readString(stub.dataDir().resolve("skiplus/user/9/badges.json")));
            assertEquals(body, get("/skiplus/user/9/badges").body());
        }
    }

    @Test
    public void unknownPathsAndFailuresDoNotStopTheServer() throws Exception {
        write("cms/a.json", "{}");
        HttpResponse<String> missing = get("/cms/nothing/here");
        assertEquals(404, missing.statusCode());
        assertEquals("Not found: /cms/nothing/here", missing.body());
        assertEquals(500, send("POST", "/cms/a.json/x", "{}").statusCode());
        assertEquals("{}", get("/cms/a").body());
    }

    @Test
    public void theMenuSearchMatchesNameOrDescriptionIgnoringCaseAndAccentsTwentyAPage() throws Exception {
        StringBuilder items = new StringBuilder("[{\"type\":\"ARTICLE\",\"name\":\"École de ski\",\"description\":\"Lessons\"},"
                + "{\"type\":\"WEBCAM\",\"name\":\"Village\",\"description\":\"View of the EGLISE\"},"
                + "{\"type\":\"ARTICLE\",\"name\":\"Ecole de golf\"},"
                + "{\"type\":\"ARTICLE\",\"name\":\"Summit\",\"description\":\"Nothing to find\"}");
        for (int i = 0; i < 25; i++) {
            items.append(",{\"type\":\"ARTICLE\",\"name\":\"Run ").append(i).append("\",\"description\":\"A blue piste\"}");
        }
        write("cms/modulemenu/4/items.json", items.append("]").toString());

        assertEquals(List.of("École de ski", "Ecole de golf"), names(get("/cms/modulemenu/4/search?query=%C3%A9COLE&page=0&lang=fr")));
        assertEquals(List.of("Village"), names(get("/cms/modulemenu/4/search?query=%C3%A9glise")));
        assertEquals(List.of(), names(get("/cms/modulemenu/4/search?query=%20&page=0")));
        List<String> first = names(get("/cms/modulemenu/4/search?query=Piste&page=0"));
        assertEquals(20, first.size());
        assertEquals("Run 0", first.get(0));
        assertEquals(List.of("Run 20", "Run 21", "Run 22", "Run 23", "Run 24"), names(get("/cms/modulemenu/4/search?query=Piste&page=1")));
        assertEquals(List.of(), names(get("/cms/modulemenu/4/search?query=Piste&page=2")));

        assertEquals(400, get("/cms/modulemenu/4/search?query=piste&page=x").statusCode());
        assertEquals(404, get("/cms/modulemenu/5/search?query=piste").statusCode());
    }

    private static List<String> names(HttpResponse<String> response) throws Exception {
        assertEquals(200, response.statusCode());
        assertEquals("application/json; charset=utf-8", header(response, "Content-Type"));
        List<String> names = new ArrayList<>();
        for (JsonNode item : new ObjectMapper().readTree(response.body()).get("data")) {
            names.add(item.get("name").asText());
        }
        return names;
    }

    private Path write(String relative, String content) throws Exception {
        Path file = stub.dataDir().resolve(relative);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, content);
    }

    private HttpResponse<String> get(String path, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(stub.baseUrl() + path));
        return client.send(headers.length > 0 ? request.headers(headers).build() : request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpResponse<String> send(String method, String path, String body) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(stub.baseUrl() + path))
                .header("Content-Type", "application/json; charset=UTF-8")
                .method(method, HttpRequest.BodyPublishers.ofString(body)).build();
        return client.send(request, HttpResponse.BodyHandlers.ofString());
    }

    private static String header(HttpResponse<?> response, String name) {
        return response.headers().firstValue(name).orElse(null);
    }
}
