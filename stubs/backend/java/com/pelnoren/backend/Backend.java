// A replacement backend for the app's API, for tests and the start command.
package com.pelnoren.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the app's API, as its code calls it, on a free loopback port. Plain JSON, no envelope;
 * errors are HTTP statuses with a short text body. State lives in memory, seeded from the JSON
 * files in stubs/backend/data (or the directory named by the system property "backend.data").
 * Each area of the API is one class in this package that adds its routes with {@link #on}.
 */
public final class Backend {

    /** A request as received: the method after the override header, and the one on the wire. */
    public static final class Request {
        public final String method;
        public final String wireMethod;
        public final String path;
        public final Map<String, String> headers;
        public final Map<String, String> params;

        Request(String method, String wireMethod, String path, Map<String, String> headers, Map<String, String> params) {
            this.method = method;
            this.wireMethod = wireMethod;
            this.path = path;
            this.headers = headers;
            this.params = params;
        }
    }

    /** One route: returns the JSON answered with 200, or throws {@link HttpError}. */
    interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Store store;
    private final StaticFiles files;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, String> fileRoutes = new HashMap<>();
    private final Map<String, java.util.concurrent.Callable<byte[]>> byteRoutes = new HashMap<>();
    private final Map<String, Deque<String[]>> failures = new HashMap<>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    private Backend(Store store) throws IOException {
        this.store = store;
        this.files = new StaticFiles(new File(store.dataDir, "files"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        store.base = "http://127.0.0.1:" + server.getAddress().getPort();

        new LoginApi(store).register(this);
        new UserApi(store).register(this);
        new NovelApi(store).register(this);
        new SettingsApi(store).register(this);
        new AnalyticsApi(store).register(this);
        new StoreApi(store).register(this);
        new CatalogApi(store).register(this);
        new PayApi(store).register(this);
        new MessageApi(store).register(this);
        new InviteApi(store).register(this);
        new PlayApi(store).register(this);
    }

    /** Loads the data files and starts serving on 127.0.0.1 with a free port. */
    public static Backend start() throws IOException {
        String dir = System.getProperty("backend.data", "stubs/backend/data");
        Backend backend = new Backend(Store.load(new File(dir).getAbsoluteFile()));
        backend.server.start();
        return backend;
    }

    /** "http://127.0.0.1:PORT", without a trailing slash. */
    public String url() {
        return store.base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The user's current state as JSON, or null for an unknown id. */
    public JSONObject user(String userId) {
        synchronized (store) {
            try {
                User user = store.user(Integer.parseInt(userId));
                return user == null ? null : user.toJson();
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /** The analytics events received so far (POST /track), in arrival order. */
    public List<JSONObject> events() {
        synchronized (store) {
            return new ArrayList<>(store.events);
        }
    }

    /** The reports kept under the kind (event, statistics, ...): each call's params, oldest first. */
    public List<JSONObject> log(String kind) {
        synchronized (store) {
            return new ArrayList<>(store.logs.getOrDefault(kind, Collections.emptyList()));
        }
    }

    /** Every request received so far, as "METHOD path" (the method after the override header). */
    public List<String> requests() {
        List<String> list = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                list.add(r.method + " " + r.path);
            }
        }
        return list;
    }

    /** The latest request to the path, or null. */
    public Request last(String path) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).path.equals(path)) {
                    return received.get(i);
                }
            }
        }
        return null;
    }

    /** The next request to the path (any method) gets this status and body instead of its answer. */
    public void failNext(String path, int status, String body) {
        synchronized (failures) {
            failures.computeIfAbsent(path, k -> new ArrayDeque<>()).add(new String[]{String.valueOf(status), body});
        }
    }

    void on(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** GET of the path answers with a file under data/files (404 while it is absent). */
    void file(String path, String file) {
        fileRoutes.put("GET " + path, file);
    }

    /** GET of the path answers with the bytes the maker builds on each call (a file the backend makes). */
    void bytes(String path, java.util.concurrent.Callable<byte[]> maker) {
        byteRoutes.put("GET " + path, maker);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String wireMethod = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            String method = override == null || override.trim().isEmpty() ? wireMethod : override.trim().toUpperCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                if (!e.getValue().isEmpty()) {
                    headers.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().get(0));
                }
            }
            Map<String, String> params = Params.parse(ex.getRequestURI().getRawQuery(), readBody(ex.getRequestBody()), headers.get("content-type"));
            received.add(new Request(method, wireMethod, path, Collections.unmodifiableMap(headers), Collections.unmodifiableMap(params)));

            String[] failure;
            synchronized (failures) {
                Deque<String[]> queue = failures.get(path);
                failure = queue == null ? null : queue.poll();
            }
            if (failure != null) {
                reply(ex, Integer.parseInt(failure[0]), failure[1] == null ? "" : failure[1]);
                return;
            }
            if (path.startsWith("/files/")) {
                files.serve(ex, path.substring("/files/".length()));
                return;
            }
            if (fileRoutes.containsKey(method + " " + path)) {
                files.serve(ex, fileRoutes.get(method + " " + path));
                return;
            }
            if (byteRoutes.containsKey(method + " " + path)) {
                byte[] bytes = byteRoutes.get(method + " " + path).call();
                ex.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(bytes);
                }
                return;
            }
            Handler handler = routes.get(method + " " + path);
            if (handler == null) {
                reply(ex, 404, "not found");
                return;
            }
            JSONObject answer;
            synchronized (store) {
                answer = handler.handle(new Call(store, headers, params));
            }
            reply(ex, 200, (answer == null ? new JSONObject() : answer).toString());
        } catch (HttpError e) {
            reply(ex, e.status, e.body);
        } catch (Exception e) {
            reply(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** Sends a body: JSON when it looks like a JSON object, else plain text. */
    static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
