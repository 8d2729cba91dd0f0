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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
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
 * <li>POST {@code <skiplus>/userCGU}: the Ski+ login. The posted user is found by email among the users of
 * {@code <data><skiplus>/users.json} (a JSON array), else added with the next id (from 1); a posted
 * {@code cguAcceptDate} is kept. Until the user has one, the answer is {@code {"statut": -10}} (terms to accept), then
 * {@code {"statut": 0, "user": {..., "id": n}, "token": n}}.</li>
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

    private static final Pattern SKIPLUS_LOGIN_PATH = Pattern.compile("(.*)/userCGU");

    private static final Pattern SKIPLUS_FRIENDS_PATH = Pattern.compile("(.*)/user/(\\d+)/(?:friends(?:/(code|\\d+))?|(location))");

    private record Route(Pattern path, HttpHandler handler) {
    }

    private final Path dataDir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Route> routes = new CopyOnWriteArrayList<>();

    private StubServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this::dispatch);
        this.server.setExecutor(executor);
        route(SEARCH_PATH.pattern(), this::search);
        route(SKIPLUS_LOGIN_PATH.pattern(), this::skiPlusLogin);
        route(SKIPLUS_FRIENDS_PATH.pattern(), this::skiPlusFriends);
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
