package fr.zenberel.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A replacement for the CMS and the Ski+ web service, for runs and tests: a small HTTP server (the JDK's own) that serves
 * what its data folder holds and stores what is posted.
 * <p>
 * Data folder layout: the CMS is served under {@code /cms/...} and Ski+ under {@code /skiplus/...}; the app's settings point
 * {@code zenberel.rootUrl} at {@code <base>/cms} and {@code zenberel.skiplusUrl} at {@code <base>/skiplus/}. Below those
 * come the paths of the {@code *Service.kt} interfaces, e.g. {@code <data>/cms/modulerunwaymap/12.json}.
 * <p>
 * Path rule: GET {@code /a/b/c} serves {@code <data>/a/b/c} if it is a file, else {@code <data>/a/b/c.json}, else
 * {@code <data>/a/b/c.xml}, else answers 404. The suffixes let a path be both a file and a folder ({@code 12.json} beside
 * {@code 12/detail.json}). The query is ignored ({@code lang} and {@code platform} never change what is served). The
 * Content-Type follows the file's extension. POST and PUT store the body in the file that GET would serve (the data folder
 * is written: run on a copy); if there is none, in {@code <data>/a/b/c.json} or {@code .xml} after the request's
 * Content-Type, else in {@code <data>/a/b/c}; the answer is 200 with the stored file, as a GET would send it.
 * <p>
 * Every answer has a {@code Date} header; files also get {@code Last-Modified} (the file's time) and an {@code ETag} (size
 * and time), both dates as {@code EEE, dd MMM yyyy HH:mm:ss 'GMT'} in English. A GET whose {@code If-None-Match} equals
 * the ETag, or (without {@code If-None-Match}) whose {@code If-Modified-Since} is not older than the file, gets 304.
 * <p>
 * Endpoints that need more than a file (a login, a search, ...) are added with {@link #route}, tried before the path rule.
 * The server has these:
 * <ul>
 * <li>GET {@code <cms>/modulemenu/{sourceId}/search?query=..&page=..}: the search of a menu source, {@code {"data": [...]}}
 * holding the items of {@code <data><cms>/modulemenu/{sourceId}/items.json} (a JSON array) whose name or description
 * contains the query, ignoring case and accents, in the file's order, {@value #SEARCH_PAGE_SIZE} a page, pages counted
 * from 0. A blank query finds nothing; no items file gives 404, a page that is not a number 400.</li>
 * <li>Reports ({@code inform} sources), kept in {@code <data><cms>/moduleinform/reports.json} (a JSON array of sheets):
 * POST {@code <cms>/moduleinform/{sourceId}/report}, multipart: the part {@code issue} (the report's JSON, whose
 * {@code uid} is the user's) and the parts {@code images}, stored under {@code <cms>/moduleinform/images/}; the sheet
 * gets a new {@code uid}, the user's as {@code userUid}, the date (milliseconds), the addresses of its images and the
 * first status of the source's configuration ({@code <cms>/moduleinform/{sourceId}.json}); the answer is
 * {@code {"data": sheet}}. POST {@code <cms>/moduleinform/sheets} and {@code .../sheets/secure}, body
 * {@code {appId, userUid, categoryUid, platform, os}}: {@code {"data": [...]}}, the user's sheets with {@code role}
 * AUTHOR, or every sheet with {@code role} EDITOR for a user whose uid {@code moduleinform/editors.json} lists (an
 * array); a {@code categoryUid} keeps the sheets of that category or sub-category; the secure one answers 403 while
 * the e-mail of the user's latest sheet is not in {@code moduleinform/validated.json} (an array). PUT
 * {@code <cms>/moduleinform/sheet/{uid}/status}, body {@code {userUid, status}}: an editor's change of a sheet's
 * status, 403 for anyone else, 404 for an unknown sheet.</li>
 * <li>POST {@code <cms>/modulelogin/{sourceId}/account/login}, {@code /logout}, {@code /token}: an in-app login provider
 * over the accounts of {@code <data><cms>/modulelogin/{sourceId}/accounts.json} ({@code [{username, password, profile}]}).
 * A login ({@code {username, password}}) answers the account's profile with {@code specific: {token}}, a new session;
 * else 401 {@code {"error": "displayable_error", "errorDescription": ..}}. A logout or a token sends that
 * {@code specific} back: logout ends the session ({@code {}}), token answers its profile; a session not live gives 403.</li>
 * <li>POST {@code <skiplus>/userCGU}: the Ski+ login. The posted user is found by email among the users of
 * {@code <data><skiplus>/users.json} (a JSON array), else added with the next id (from 1); a posted
 * {@code cguAcceptDate} is kept. Until the user has one, the answer is {@code {"statut": -10}} (terms to accept), then
 * {@code {"statut": 0, "user": {..., "id": n}, "token": n}}.</li>
 * <li>POST {@code <skiplus>/user/{id}/ranking}: a Ski+ ranking. The entries of {@code <data><skiplus>/ranking.json} (a
 * JSON array of {@code token} (the user's id), {@code firstname}, {@code name}, {@code idStation}, {@code season} and the
 * seven values) of the posted season {@code typePeriode} and resort {@code idStation} (0: all), and with
 * {@code uniquementAmis} only the user's and their {@code friends}' (ids, in {@code users.json}), are sorted down on the
 * value whose flag is true ({@code maxPoints} when none) and ranked from 1. The answer is the user's entry (rank 0 when
 * absent) with the list as {@code rankings}.</li>
 * <li>{@code <skiplus>/user/{id}/friends...} and {@code .../location}: the Ski+ friends of a user of {@code users.json},
 * whose entry holds {@code shareCode}, {@code friends} ([{@code {"id", "shareWith"}}]: whether the user shares the
 * position with that friend) and {@code location} (the last one posted). GET {@code friends} answers
 * {@code {"shareCode", "friends": [{"id", "firstname", "lastname", "shareWith", "location"}]}}, a friend's location only
 * when that friend shares it with the user (a user without a code gets one); POST {@code friends}
 * {@code {"shareCode"}} makes the owner of the code a friend of the user and the user a friend of them:
 * {@code {"statut": 0, "data": <friends>}}, or a statut of -3 (the user's own code), -2 (no one's code) or -1
 * (already friends); PUT {@code friends/{friendId}} {@code {"shareWith"}} and DELETE {@code friends/{friendId}} (both
 * sides) answer the friends; POST {@code friends/code} gives the user a new code and answers the friends; POST
 * {@code location} stores the posted position, {@code {"statut": 0}}. An unknown user or friend gives 404.</li>
 * <li>GET {@code <skiplus>/user/{id}/medias/forfait/{passId}/station/{stationId}/timestamp/{seconds}/{label}/zone/{zoneId}}:
 * the photos ({@code label} photo) or videos (video) of a ski pass, the file
 * {@code <data><skiplus>/user/{id}/medias/forfait/{passId}/station/{stationId}/{label}.json} (a JSON array of
 * {@code mediaLabel}, {@code urlVideo}, {@code urlGlobal}, {@code date} in milliseconds) whatever the time and the zone,
 * else {@code []}.</li>
 * </ul>
 * <p>
 * Command line: {@code java fr.zenberel.stubs.StubServer <dataDir> [port]} (port 0, the default, takes a free port);
 * prints the base URL.
 */
public class StubServer {

    /** The form of the {@code Date} and {@code Last-Modified} headers. */
    public static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private static final ObjectMapper JSON = new ObjectMapper();

    /** The number of items of a page of search results. */
    public static final int SEARCH_PAGE_SIZE = 20;

    private static final Pattern SEARCH_PATH = Pattern.compile("(.*)/modulemenu/(\\d+)/search");

    private static final Pattern REPORT_PATH = Pattern.compile("(.*)/moduleinform/(\\d+)/report");
    private static final Pattern SHEETS_PATH = Pattern.compile("(.*)/moduleinform/sheets(/secure)?");
    private static final Pattern SHEET_STATUS_PATH = Pattern.compile("(.*)/moduleinform/sheet/([^/]+)/status");
    private static final Pattern ACCOUNT_PATH = Pattern.compile("(.*)/modulelogin/(\\d+)/account/(login|logout|token)");

    private static final Pattern SKIPLUS_LOGIN_PATH = Pattern.compile("(.*)/userCGU");
    private static final Pattern SKIPLUS_RANKING_PATH = Pattern.compile("(.*)/user/(\\d+)/ranking");
    /** The flags of a ranking's post, each naming the value it ranks on. */
    private static final List<String> SKIPLUS_RANKING_VALUES =
            List.of("maxPoints", "maxDeniveleJour", "maxDenivele", "maxDesc", "maxLength", "maxAlt", "maxSpd");

    private static final Pattern SKIPLUS_MEDIA_PATH =
            Pattern.compile("(.*/user/\\d+/medias/forfait/[^/]+/station/\\d+)/timestamp/\\d+/([^/]+)/zone/[^/]+");
    private static final Pattern SKIPLUS_FRIENDS_PATH = Pattern.compile("(.*)/user/(\\d+)/(?:friends(?:/(code|\\d+))?|(location))");

    private record Route(Pattern path, HttpHandler handler) {
    }

    private final Path dataDir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    /** The live sessions of the login handler, by their token: the profile each was opened for. */
    private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();

    private StubServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::dispatch);
        this.server.setExecutor(executor);
        route(SEARCH_PATH.pattern(), this::search);
        route(REPORT_PATH.pattern(), this::report);
        route(SHEETS_PATH.pattern(), this::sheets);
        route(SHEET_STATUS_PATH.pattern(), this::sheetStatus);
        route(ACCOUNT_PATH.pattern(), this::account);
        route(SKIPLUS_LOGIN_PATH.pattern(), this::skiPlusLogin);
        route(SKIPLUS_RANKING_PATH.pattern(), this::skiPlusRanking);
        route(SKIPLUS_FRIENDS_PATH.pattern(), this::skiPlusFriends);
        route(SKIPLUS_MEDIA_PATH.pattern(), this::skiPlusMedia);
    }

    /** Starts a server over {@code dataDir} on {@code port} of 127.0.0.1 (0 takes a free port). */
    public static StubServer start(Path dataDir, int port) throws IOException {
        StubServer stub = new StubServer(dataDir, port);
        stub.server.start();
        return stub;
    }

    /** Starts the server from the command line: {@code <dataDir> [port]}. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: StubServer <dataDir> [port]");
            System.exit(2);
        }
        StubServer stub = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(stub.baseUrl());
    }

    /** Returns the base URL, e.g. {@code http://127.0.0.1:41234} (no trailing slash). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Returns the data folder. */
    public Path dataDir() {
        return dataDir;
    }

    /** Stops the server. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Adds an endpoint handler for the request paths matching {@code pathRegex}, tried before the path rule. */
    public StubServer route(String pathRegex, HttpHandler handler) {
        routes.add(new Route(Pattern.compile(pathRegex), handler));
        return this;
    }

    private void dispatch(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            for (Route route : routes) {
                if (route.path().matcher(path).matches()) {
                    route.handler().handle(exchange);
                    return;
                }
            }
            serveFile(exchange);
        } catch (Exception e) {
            try {
                send(exchange, 500, "text/plain; charset=utf-8", ("Error: " + e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
                // the answer had begun: nothing more to say
            }
        } finally {
            exchange.close();
        }
    }

    /** Applies the path rule: GET serves the file of the path, POST and PUT store the body there. */
    public void serveFile(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        Path base = dataDir.resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
        if (!base.startsWith(dataDir) || base.equals(dataDir)) {
            notFound(exchange);
            return;
        }
        Path file = find(base);
        if (method.equals("POST") || method.equals("PUT")) {
            if (file == null) {
                String type = Objects.requireNonNullElse(exchange.getRequestHeaders().getFirst("Content-Type"), "");
                file = Path.of(base + (type.contains("json") ? ".json" : type.contains("xml") ? ".xml" : ""));
            }
            Files.createDirectories(file.getParent());
            Files.write(file, exchange.getRequestBody().readAllBytes());
            sendFile(exchange, file, false);
        } else if (method.equals("GET")) {
            if (file == null) {
                notFound(exchange);
            } else {
                sendFile(exchange, file, true);
            }
        } else {
            send(exchange, 405, "text/plain; charset=utf-8", ("Method not allowed: " + method).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers the search of a menu source (see the class comment). */
    private void search(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            send(exchange, 405, "text/plain; charset=utf-8", ("Method not allowed: " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher path = SEARCH_PATH.matcher(exchange.getRequestURI().getPath());
        path.matches();
        Path items = dataDir.resolve((path.group(1) + "/modulemenu/" + path.group(2) + "/items.json").replaceFirst("^/+", "")).normalize();
        if (!items.startsWith(dataDir) || !Files.isRegularFile(items)) {
            notFound(exchange);
            return;
        }
        Map<String, String> parameters = queryParameters(exchange.getRequestURI().getRawQuery());
        int page;
        try {
            page = Integer.parseInt(parameters.getOrDefault("page", "0"));
        } catch (NumberFormatException e) {
            page = -1;
        }
        if (page < 0) {
            send(exchange, 400, "text/plain; charset=utf-8", ("Bad page: " + parameters.get("page")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = searchable(parameters.getOrDefault("query", "")).trim();
        List<Object> found = new ArrayList<>();
        if (!query.isEmpty()) {
            int skip = page * SEARCH_PAGE_SIZE;
            for (Object item : JSON.readValue(items.toFile(), List.class)) {
                Map<?, ?> fields = (Map<?, ?>) item;
                if (searchable(fields.get("name")).contains(query) || searchable(fields.get("description")).contains(query)) {
                    if (skip > 0) {
                        skip--;
                    } else if (found.size() < SEARCH_PAGE_SIZE) {
                        found.add(item);
                    }
                }
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(Map.of("data", found)));
    }

    // region reports (inform sources)

    /** Stores a report with its images (see the class comment). */
    private void report(HttpExchange exchange) throws IOException {
        Matcher path = REPORT_PATH.matcher(exchange.getRequestURI().getPath());
        path.matches();
        if (!exchange.getRequestMethod().equals("POST")) {
            methodNotAllowed(exchange);
            return;
        }
        Path folder = dataDir.resolve((path.group(1) + "/moduleinform").replaceFirst("^/+", "")).normalize();
        Map<String, Object> sheet = new HashMap<>();
        List<String> images = new ArrayList<>();
        String uid = java.util.UUID.randomUUID().toString();
        for (Part part : multipart(exchange)) {
            if (part.name().equals("issue")) {
                Map<?, ?> issue = JSON.readValue(part.body(), Map.class);
                issue.forEach((key, value) -> sheet.put(key.equals("uid") ? "userUid" : (String) key, value));
            } else if (part.name().equals("images")) {
                String name = uid + "-" + images.size() + ".jpg";
                Files.createDirectories(folder.resolve("images"));
                Files.write(folder.resolve("images").resolve(name), part.body());
                images.add("http://" + exchange.getRequestHeaders().getFirst("Host") + path.group(1) + "/moduleinform/images/" + name);
            }
        }
        sheet.put("uid", uid);
        sheet.put("images", images);
        sheet.put("date", System.currentTimeMillis());
        Path configuration = folder.resolve(path.group(2) + ".json");
        if (Files.isRegularFile(configuration)) {
            sheet.put("status", JSON.readTree(configuration.toFile()).path("data").path("statuses").path(0).path("status").asText(null));
        }
        synchronized (this) {
            List<Object> sheets = readList(folder.resolve("reports.json"));
            sheets.add(sheet);
            JSON.writeValue(folder.resolve("reports.json").toFile(), sheets);
        }
        send(exchange, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(Map.of("data", sheet)));
    }

    /** Answers a user's sheets, or an editor's (see the class comment). */
    private void sheets(HttpExchange exchange) throws IOException {
        Matcher path = SHEETS_PATH.matcher(exchange.getRequestURI().getPath());
        path.matches();
        if (!exchange.getRequestMethod().equals("POST")) {
            methodNotAllowed(exchange);
            return;
        }
        Path folder = dataDir.resolve((path.group(1) + "/moduleinform").replaceFirst("^/+", "")).normalize();
        Map<?, ?> question = JSON.readValue(exchange.getRequestBody(), Map.class);
        Object userUid = question.get("userUid");
        Object category = question.get("categoryUid");
        boolean editor = readList(folder.resolve("editors.json")).contains(userUid);
        List<Map<String, Object>> found = new ArrayList<>();
        String email = null;
        synchronized (this) {
            for (Object item : readList(folder.resolve("reports.json"))) {
                @SuppressWarnings("unchecked")
                Map<String, Object> sheet = (Map<String, Object>) item;
                boolean own = Objects.equals(userUid, sheet.get("userUid"));
                if (own) {
                    email = (String) sheet.get("email");
                }
                if ((editor || own) && (category == null || category.equals(sheet.get("category")) || category.equals(sheet.get("subCategory")))) {
                    sheet.put("role", editor ? "EDITOR" : "AUTHOR");
                    found.add(sheet);
                }
            }
        }
        if (path.group(2) != null && !editor && email != null && !readList(folder.resolve("validated.json")).contains(email)) {
            send(exchange, 403, "application/json; charset=utf-8", JSON.writeValueAsBytes(Map.of("error", "email_not_validated")));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(Map.of("data", found)));
    }

    /** Changes the status of a sheet, for an editor (see the class comment). */
    private void sheetStatus(HttpExchange exchange) throws IOException {
        Matcher path = SHEET_STATUS_PATH.matcher(exchange.getRequestURI().getPath());
        path.matches();
        if (!exchange.getRequestMethod().equals("PUT")) {
            methodNotAllowed(exchange);
            return;
        }
        Path folder = dataDir.resolve((path.group(1) + "/moduleinform").replaceFirst("^/+", "")).normalize();
        Map<?, ?> change = JSON.readValue(exchange.getRequestBody(), Map.class);
        if (!readList(folder.resolve("editors.json")).contains(change.get("userUid"))) {
            send(exchange, 403, "text/plain; charset=utf-8", "Editors only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (this) {
            List<Object> sheets = readList(folder.resolve("reports.json"));
            for (Object item : sheets) {
                @SuppressWarnings("unchecked")
                Map<String, Object> sheet = (Map<String, Object>) item;
                if (path.group(2).equals(sheet.get("uid"))) {
                    sheet.put("status", change.get("status"));
                    JSON.writeValue(folder.resolve("reports.json").toFile(), sheets);
                    send(exchange, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(Map.of("data", sheet)));
                    return;
                }
            }
        }
        notFound(exchange);
    }

    /** A JSON array of the file; none when there is no file. */
    private static List<Object> readList(Path file) throws IOException {
        return Files.isRegularFile(file) ? new ArrayList<>(JSON.readValue(file.toFile(), List.class)) : new ArrayList<>();
    }

    /** A part of a multipart/form-data body: its form name and its bytes. */
    private record Part(String name, byte[] body) {
    }

    /** The parts of a multipart/form-data request. */
    private static List<Part> multipart(HttpExchange exchange) throws IOException {
        String type = Objects.requireNonNullElse(exchange.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        List<Part> parts = new ArrayList<>();
        if (!boundaryMatch.find()) {
            return parts;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                parts.add(new Part(name.group(1), java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2)));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void methodNotAllowed(HttpExchange exchange) throws IOException {
        send(exchange, 405, "text/plain; charset=utf-8", ("Method not allowed: " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8));
    }

    // endregion

    /** Answers the in-app login provider's login, logout and token (see the class comment). */
    @SuppressWarnings("unchecked")
    private void account(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 405, "text/plain; charset=utf-8", ("Method not allowed: " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher path = ACCOUNT_PATH.matcher(exchange.getRequestURI().getPath());
        path.matches();
        Map<String, Object> body = JSON.readValue(exchange.getRequestBody(), Map.class);
        Map<String, Object> answer = null;
        if (path.group(3).equals("login")) {
            Path accounts = dataDir.resolve((path.group(1) + "/modulelogin/" + path.group(2) + "/accounts.json").replaceFirst("^/+", "")).normalize();
            if (!accounts.startsWith(dataDir) || !Files.isRegularFile(accounts)) {
                notFound(exchange);
                return;
            }
            for (Object account : JSON.readValue(accounts.toFile(), List.class)) {
                Map<String, Object> fields = (Map<String, Object>) account;
                if (Objects.equals(fields.get("username"), body.get("username")) && Objects.equals(fields.get("password"), body.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    answer = new LinkedHashMap<>((Map<String, Object>) fields.get("profile"));
                    answer.put("specific", Map.of("token", token));
                    sessions.put(token, answer);
                }
            }
            if (answer == null) {
                send(exchange, 401, "application/json; charset=utf-8", JSON.writeValueAsBytes(
                        Map.of("error", "displayable_error", "errorDescription", "Unknown user name or wrong password.")));
                return;
            }
        } else if (path.group(3).equals("logout")) {
            answer = sessions.remove(String.valueOf(body.get("token"))) != null ? Map.of() : null;
        } else {
            answer = sessions.get(String.valueOf(body.get("token")));
        }
        if (answer == null) {
            send(exchange, 403, "application/json; charset=utf-8", JSON.writeValueAsBytes(Map.of("error", "session_ended")));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
        }
    }

    // ---- Ski+ ----

    /** Answers the Ski+ login (see the class comment). */
    @SuppressWarnings("unchecked")
    private synchronized void skiPlusLogin(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 405, "text/plain; charset=utf-8", ("Method not allowed: " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher path = SKIPLUS_LOGIN_PATH.matcher(exchange.getRequestURI().getPath());
        path.matches();
        Path file = dataDir.resolve((path.group(1) + "/users.json").replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(dataDir)) {
            notFound(exchange);
            return;
        }
        Map<String, Object> posted = JSON.readValue(exchange.getRequestBody(), Map.class);
        List<Map<String, Object>> users = Files.isRegularFile(file) ? JSON.readValue(file.toFile(), List.class) : new ArrayList<>();
        Map<String, Object> user = null;
        int lastId = 0;
        for (Map<String, Object> known : users) {
            lastId = Math.max(lastId, ((Number) known.get("id")).intValue());
            if (String.valueOf(known.get("email")).equalsIgnoreCase(String.valueOf(posted.get("email")))) {
                user = known;
            }
        }
        if (user == null) {
            user = new HashMap<>(posted);
            user.put("id", lastId + 1);
            users.add(user);
        } else if (posted.get("cguAcceptDate") != null) {
            user.put("cguAcceptDate", posted.get("cguAcceptDate"));
        }
        Files.createDirectories(file.getParent());
        JSON.writeValue(file.toFile(), users);
        Map<String, Object> answer = user.get("cguAcceptDate") == null ? Map.of("statut", -10)
                : Map.of("statut", 0, "user", user, "token", user.get("id"));
        send(exchange, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
    }

    /** Answers a Ski+ ranking (see the class comment). */
    @SuppressWarnings("unchecked")
    private void skiPlusRanking(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            send(exchange, 405, "text/plain; charset=utf-8", ("Method not allowed: " + exchange.getRequestMethod()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher path = SKIPLUS_RANKING_PATH.matcher(exchange.getRequestURI().getPath());
        path.matches();
        Path root = dataDir.resolve(path.group(1).replaceFirst("^/+", "")).normalize();
        Path file = root.resolve("ranking.json");
        if (!root.startsWith(dataDir) || !Files.isRegularFile(file)) {
            notFound(exchange);
            return;
        }
        int userId = Integer.parseInt(path.group(2));
        Map<String, Object> posted = JSON.readValue(exchange.getRequestBody(), Map.class);
        String value = SKIPLUS_RANKING_VALUES.stream().filter(flag -> Boolean.TRUE.equals(posted.get(flag))).findFirst().orElse("maxPoints");
        int season = ((Number) posted.getOrDefault("typePeriode", 0)).intValue();
        int station = ((Number) posted.getOrDefault("idStation", 0)).intValue();
        List<Integer> members = null;
        if (Boolean.TRUE.equals(posted.get("uniquementAmis"))) {
            members = new ArrayList<>(List.of(userId));
            Path users = root.resolve("users.json");
            for (Map<String, Object> user : Files.isRegularFile(users) ? (List<Map<String, Object>>) JSON.readValue(users.toFile(), List.class) : List.<Map<String, Object>>of()) {
                if (((Number) user.get("id")).intValue() == userId && user.get("friends") instanceof List<?> friends) {
                    for (Object friend : friends) {
                        members.add(((Number) (friend instanceof Map<?, ?> entry ? entry.get("id") : friend)).intValue());
                    }
                }
            }
        }
        List<Map<String, Object>> ranked = new ArrayList<>();
        for (Map<String, Object> entry : (List<Map<String, Object>>) JSON.readValue(file.toFile(), List.class)) {
            int token = ((Number) entry.get("token")).intValue();
            if (((Number) entry.get("season")).intValue() == season
                    && (station == 0 || ((Number) entry.get("idStation")).intValue() == station)
                    && (members == null || members.contains(token))) {
                ranked.add(new HashMap<>(entry));
            }
        }
        ranked.sort((a, b) -> Double.compare(((Number) b.getOrDefault(value, 0)).doubleValue(), ((Number) a.getOrDefault(value, 0)).doubleValue()));
        Map<String, Object> answer = new HashMap<>(Map.of("token", userId, "rank", 0));
        for (int i = 0; i < ranked.size(); i++) {
            ranked.get(i).put("rank", i + 1);
            if (((Number) ranked.get(i).get("token")).intValue() == userId) {
                answer.putAll(ranked.get(i));
            }
        }
        answer.put("rankings", ranked);
        send(exchange, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
    }

    /** Answers the photos or videos of a Ski+ pass (see the class comment). */
    private void skiPlusMedia(HttpExchange exchange) throws IOException {
        Matcher path = SKIPLUS_MEDIA_PATH.matcher(exchange.getRequestURI().getPath());
        path.matches();
        Path file = dataDir.resolve((path.group(1) + "/" + path.group(2) + ".json").replaceFirst("^/+", "")).normalize();
        if (file.startsWith(dataDir) && Files.isRegularFile(file)) {
            sendFile(exchange, file, false);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", "[]".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers the Ski+ friends and the position sharing (see the class comment). */
    @SuppressWarnings("unchecked")
    private synchronized void skiPlusFriends(HttpExchange exchange) throws IOException {
        Matcher path = SKIPLUS_FRIENDS_PATH.matcher(exchange.getRequestURI().getPath());
        path.matches();
        Path file = dataDir.resolve((path.group(1) + "/users.json").replaceFirst("^/+", "")).normalize();
        List<Map<String, Object>> users = file.startsWith(dataDir) && Files.isRegularFile(file) ? JSON.readValue(file.toFile(), List.class) : new ArrayList<>();
        Map<String, Object> user = skiPlusUser(users, Long.parseLong(path.group(2)));
        if (user == null) {
            notFound(exchange);
            return;
        }
        String method = exchange.getRequestMethod();
        String friendPath = path.group(3);
        Object answer;
        if (path.group(4) != null && method.equals("POST")) {
            user.put("location", JSON.readValue(exchange.getRequestBody(), Map.class));
            answer = Map.of("statut", 0);
        } else if (path.group(4) == null && friendPath == null && method.equals("GET")) {
            answer = myFriends(users, user);
        } else if (path.group(4) == null && friendPath == null && method.equals("POST")) {
            Object code = JSON.readValue(exchange.getRequestBody(), Map.class).get("shareCode");
            Map<String, Object> friend = null;
            for (Map<String, Object> known : users) {
                if (known.get("shareCode") != null && known.get("shareCode").equals(code)) {
                    friend = known;
                }
            }
            int statut = friend == user ? -3 : friend == null ? -2 : friendEntry(user, friend.get("id")) != null ? -1 : 0;
            if (statut == 0) {
                friends(user).add(new HashMap<>(Map.of("id", friend.get("id"), "shareWith", false)));
                friends(friend).add(new HashMap<>(Map.of("id", user.get("id"), "shareWith", false)));
                answer = Map.of("statut", 0, "data", myFriends(users, user));
            } else {
                answer = Map.of("statut", statut);
            }
        } else if ("code".equals(friendPath) && method.equals("POST")) {
            user.put("shareCode", newShareCode(users));
            answer = myFriends(users, user);
        } else if (friendPath != null && !friendPath.equals("code") && (method.equals("PUT") || method.equals("DELETE"))) {
            Map<String, Object> entry = friendEntry(user, Long.parseLong(friendPath));
            if (entry == null) {
                notFound(exchange);
                return;
            }
            if (method.equals("PUT")) {
                entry.put("shareWith", Boolean.TRUE.equals(JSON.readValue(exchange.getRequestBody(), Map.class).get("shareWith")));
            } else {
                friends(user).remove(entry);
                Map<String, Object> friend = skiPlusUser(users, Long.parseLong(friendPath));
                if (friend != null) {
                    friends(friend).remove(friendEntry(friend, user.get("id")));
                }
            }
            answer = myFriends(users, user);
        } else {
            send(exchange, 405, "text/plain; charset=utf-8", ("Method not allowed: " + method).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Written aside, then moved in place: a reader never sees half a file.
        Path written = Path.of(file + ".tmp");
        JSON.writeValue(written.toFile(), users);
        Files.move(written, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
        send(exchange, 200, "application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
    }

    /** The user's code and friends as the app reads them, a friend's location only when the friend shares it. */
    private Map<String, Object> myFriends(List<Map<String, Object>> users, Map<String, Object> user) {
        if (user.get("shareCode") == null) {
            user.put("shareCode", newShareCode(users));
        }
        List<Map<String, Object>> friends = new ArrayList<>();
        for (Map<String, Object> entry : friends(user)) {
            Map<String, Object> friend = skiPlusUser(users, ((Number) entry.get("id")).longValue());
            if (friend != null) {
                Map<String, Object> shown = new HashMap<>();
                shown.put("id", friend.get("id"));
                shown.put("firstname", friend.get("firstname"));
                shown.put("lastname", friend.get("name"));
                shown.put("shareWith", entry.get("shareWith"));
                Map<String, Object> back = friendEntry(friend, user.get("id"));
                if (back != null && Boolean.TRUE.equals(back.get("shareWith"))) {
                    shown.put("location", friend.get("location"));
                }
                friends.add(shown);
            }
        }
        return Map.of("shareCode", user.get("shareCode"), "friends", friends);
    }

    private static Map<String, Object> skiPlusUser(List<Map<String, Object>> users, long id) {
        for (Map<String, Object> user : users) {
            if (((Number) user.get("id")).longValue() == id) {
                return user;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> friends(Map<String, Object> user) {
        return (List<Map<String, Object>>) user.computeIfAbsent("friends", key -> new ArrayList<>());
    }

    private static Map<String, Object> friendEntry(Map<String, Object> user, Object friendId) {
        for (Map<String, Object> entry : friends(user)) {
            if (((Number) entry.get("id")).longValue() == ((Number) friendId).longValue()) {
                return entry;
            }
        }
        return null;
    }

    /** Six letters and digits that no user has as a code. */
    private static String newShareCode(List<Map<String, Object>> users) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        java.util.Random random = new java.util.Random();
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                code.append(letters.charAt(random.nextInt(letters.length())));
            }
            boolean taken = false;
            for (Map<String, Object> user : users) {
                taken |= code.toString().equals(user.get("shareCode"));
            }
            if (!taken) {
                return code.toString();
            }
        }
    }

    /** The text as searches compare it: without accents, in lower case; no text is empty. */
    private static String searchable(Object text) {
        return Normalizer.normalize(text instanceof String ? (String) text : "", Normalizer.Form.NFD).replaceAll("\\p{M}+", "").toLowerCase(Locale.ROOT);
    }

    private static Map<String, String> queryParameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                parameters.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    private static Path find(Path base) {
        for (String suffix : new String[]{"", ".json", ".xml"}) {
            Path file = Path.of(base + suffix);
            if (Files.isRegularFile(file)) {
                return file;
            }
        }
        return null;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        String body = "Not found: " + exchange.getRequestURI().getPath();
        send(exchange, 404, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange exchange, Path file, boolean conditional) throws IOException {
        FileTime time = Files.getLastModifiedTime(file);
        long seconds = time.toInstant().getEpochSecond();
        String etag = "\"" + Long.toHexString(Files.size(file)) + "-" + Long.toHexString(time.toMillis()) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochSecond(seconds)));
        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        // Here only an exact match of the whole If-None-Match header gives 304. HTTP also lets
        // that header list several tags or be *, and a server that follows HTTP would match those
        // too.
        boolean notModified = ifNoneMatch != null ? ifNoneMatch.equals(etag)
                : ifModifiedSince != null && parseSeconds(ifModifiedSince) >= seconds;
        if (conditional && notModified) {
            send(exchange, 304, null, null);
        } else {
            send(exchange, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
        }
    }

    private static long parseSeconds(String httpDate) {
        try {
            // Only the IMF-fixdate form parses here. The older HTTP date forms (RFC 850 and
            // asctime), which HTTP recipients must accept, give Long.MIN_VALUE, so they never lead
            // to a 304.
            return ZonedDateTime.parse(httpDate, HTTP_DATE).toEpochSecond();
        } catch (RuntimeException e) {
            return Long.MIN_VALUE;
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        }
        if (name.endsWith(".xml")) {
            return "application/xml; charset=utf-8";
        }
        String guessed = URLConnection.guessContentTypeFromName(name);
        return guessed != null ? guessed : "application/octet-stream";
    }

    /** Sends an answer with a {@code Date} header; {@code body} may be null (no body). */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Date", HTTP_DATE.format(Instant.now()));
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean empty = body == null || body.length == 0;
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            exchange.getResponseBody().write(body);
        }
    }
}
