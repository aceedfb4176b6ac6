package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server (which can't be had): a small HTTP server on this machine. Its
 * paths are the app's own URL strings in src/main/res/values/urls.xml; each request is routed by
 * the name of its path string to the handler an area registered for that name. Every answer comes
 * from the in-memory Store, seeded from stubs/data/seed.json. Run from the project root.
 */
public class StubServer {

    /** Answers one request; returns a reply object (sent as JSON) or a Store.Media (sent as bytes). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    static final String URLS_XML = "src/main/res/values/urls.xml";
    static final String SEED = "stubs/data/seed.json";

    /** Every area registers its handlers here; adding an area is one line. */
    static void registerAreas(StubServer server) {
        Accounts.register(server);
        Media.register(server);
        Feeds.register(server);
        Posts.register(server);
        Channels.register(server);
        People.register(server);
        Wallet.register(server);
        Web.register(server);
        Writing.register(server);
    }

    public final Store store;
    private final HttpServer http;
    private final Map<String, String> nameByPath = new HashMap<String, String>();
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final Map<String, Boolean> needsSession = new HashMap<String, Boolean>();
    private final Gson gson = new Gson();

    private StubServer(int port) throws IOException {
        String xml = new String(Files.readAllBytes(Paths.get(URLS_XML)), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("<string name=\"(\\w+)\">([^<]*)</string>").matcher(xml);
        while (m.find()) {
            nameByPath.put(m.group(2), m.group(1));
        }
        store = Store.load(Paths.get(SEED));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        registerAreas(this);
    }

    /** Starts a server on port (0: any free port). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("server replacement at " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's base_url setting takes, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a handler for a path string's name; a request with an unknown s_id gets session_error. */
    public void on(String name, Handler handler) {
        handlers.put(name, handler);
        needsSession.put(name, true);
    }

    /** Registers a handler that needs no session (device registration, sessions, pictures). */
    public void open(String name, Handler handler) {
        handlers.put(name, handler);
        needsSession.put(name, false);
    }

    /** A reply with ret true and the given keys and values in turn. */
    public static Map<String, Object> ok(Object... kv) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("ret", true);
        for (int i = 0; i < kv.length; i += 2) {
            reply.put((String) kv[i], kv[i + 1]);
        }
        return reply;
    }

    /** A reply with ret false and the message. */
    public static Map<String, Object> fail(String msg) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("ret", false);
        reply.put("msg", msg);
        return reply;
    }

    /** The page of items that the request's begin and its length parameter (default 10) ask for. */
    public static <T> List<T> page(List<T> items, Request request, String lenName) {
        int begin = (int) Math.max(0, request.getLong("begin", 0));
        int end = (int) Math.min(items.size(), begin + Math.max(0, request.getLong(lenName, 10)));
        return begin >= end ? new ArrayList<T>() : new ArrayList<T>(items.subList(begin, end));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String name = nameByPath.get(path);
            if (name == null) {
                // a path string ending in "/" takes the paths under it (short links, web pages)
                name = nameByPath.get(path.substring(0, path.lastIndexOf('/') + 1));
            }
            Handler handler = name == null ? null : handlers.get(name);
            if (handler == null) {
                send(ex, 404, "text/plain; charset=utf-8", (name == null ? "no URL string for path /" + path
                        : "no handler for " + name + " (/" + path + ")").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = Request.parse(name, path, ex);
            Object reply;
            if (needsSession.get(name) && request.has("s_id") && store.sessionUdid(request.get("s_id")) == null) {
                reply = fail("session_error");
            } else {
                reply = handler.handle(request);
            }
            if (reply instanceof Store.Media) {
                Store.Media media = (Store.Media) reply;
                send(ex, 200, media.type, media.data);
            } else if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", ("nothing found for " + name).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
