/*
 * Stand-in for the app's servers (API, login, config, upload, trace and log collectors, update,
 * offline bundles), which can't be had here: one small HTTP server on 127.0.0.1 that the start
 * command and the tests run. It keeps every request it receives; each part registers the
 * endpoints its jobs call (a class named in ENDPOINTS with a static register(BackendServer)),
 * and each endpoint answers from what it is sent. The app's URL settings point at baseUrl().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackendServer {

    /** Classes with a static register(BackendServer), one a part, each adding its endpoints. */
    private static final String[] ENDPOINTS = {
        "backend.MonitorEndpoints",
        "backend.TraceEndpoints",
        "backend.UpdateEndpoints",
        "backend.ConfigEndpoints",
        "backend.OpensdkEndpoints",
        "backend.LoginEndpoints",
        "backend.ComponentEndpoints",
        "backend.OfflineEndpoints",
        "backend.PushEndpoints",
        "backend.RiskEndpoints",
        "backend.ApmEndpoints",
        "backend.DnsEndpoints",
        "backend.MediaEndpoints",
        "backend.VideoEndpoints",
        "backend.UploadEndpoints",
        "backend.HistoryEndpoints",
        "backend.ImageEndpoints",
        "backend.OpenplatformEndpoints",
        "backend.OpenplatformDeviceEndpoints",
        "backend.JsSdkEndpoints",
        "backend.DownloadEndpoints",
        "backend.SleepEndpoints",
    };

    /** What an endpoint is sent. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }

        /** A query or form parameter, URL-decoded. */
        public String param(String name) {
            String form = "application/x-www-form-urlencoded".equals(contentType()) ? bodyText() : null;
            for (String source : new String[] {query, form}) {
                if (source == null) {
                    continue;
                }
                for (String pair : source.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    if (key.equals(name)) {
                        return eq < 0 ? "" : decode(pair.substring(eq + 1));
                    }
                }
            }
            return null;
        }

        private String contentType() {
            String type = header("Content-Type");
            return type == null ? null : type.split(";")[0].trim();
        }

        private static String decode(String s) {
            return java.net.URLDecoder.decode(s, StandardCharsets.UTF_8);
        }
    }

    /** What an endpoint answers. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response bytes(byte[] body) {
            return new Response(200, "application/octet-stream", body);
        }

        public static Response status(int status) {
            return new Response(status, "text/plain", new byte[0]);
        }

        /** content whole (200), or the part a "Range: bytes=FROM-[TO]" header asks for (206; 416 past its end). */
        public static Response ranged(Request request, String contentType, byte[] content) {
            String range = request.header("Range");
            if (range == null || !range.startsWith("bytes=")) {
                return new Response(200, contentType, content);
            }
            String[] ends = range.substring("bytes=".length()).split("-", -1);
            int from = Integer.parseInt(ends[0].trim());
            int to = ends.length > 1 && !ends[1].trim().isEmpty()
                    ? Math.min(Integer.parseInt(ends[1].trim()), content.length - 1) : content.length - 1;
            if (from >= content.length || from > to) {
                return status(416).header("Content-Range", "bytes */" + content.length);
            }
            return new Response(206, contentType, java.util.Arrays.copyOfRange(content, from, to + 1))
                    .header("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
        }

        /** Extra response headers (e.g. Content-Range), set with header(..). */
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public interface Endpoint {
        Response serve(Request request) throws IOException;
    }

    private static BackendServer instance;

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final List<Request> received = new CopyOnWriteArrayList<>();

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::dispatch);
        server.start();
    }

    /** Starts the server once (later calls return it) and registers every part's endpoints. */
    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer();
                for (String name : ENDPOINTS) {
                    Class.forName(name).getMethod("register", BackendServer.class).invoke(null, instance);
                }
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        return instance;
    }

    /** http://127.0.0.1:PORT, with no trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves every path that starts with pathPrefix; the longest matching prefix wins. */
    public void handle(String pathPrefix, Endpoint endpoint) {
        endpoints.put(pathPrefix, endpoint);
    }

    /** The requests received on paths that start with pathPrefix, oldest first. */
    public List<Request> received(String pathPrefix) {
        List<Request> out = new ArrayList<>();
        for (Request r : received) {
            if (r.path.startsWith(pathPrefix)) {
                out.add(r);
            }
        }
        return Collections.unmodifiableList(out);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), String.join(",", e.getValue()));
            }
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), headers, readAll(exchange.getRequestBody()));
            received.add(request);
            Endpoint endpoint = null;
            int best = -1;
            for (Map.Entry<String, Endpoint> e : endpoints.entrySet()) {
                if (request.path.startsWith(e.getKey()) && e.getKey().length() > best) {
                    best = e.getKey().length();
                    endpoint = e.getValue();
                }
            }
            Response response = endpoint == null ? Response.status(404) : endpoint.serve(request);
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            for (Map.Entry<String, String> h : response.headers.entrySet()) {
                exchange.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            if (response.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(response.body);
                }
            }
        } catch (IOException | RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
