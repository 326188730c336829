/*
 * Stand-in for the trace (mermaid) servers: the event collector, the config version check and
 * the config file store. Config files are published to it with PUT (as the config tool would);
 * the version check answers from what was published, and the collector keeps every upload
 * (gunzipped, still encrypted) and answers with the switch, push size and current config version.
 */
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class TraceEndpoints {

    public static final String COLLECTOR = "/mermaid/collector/upload";
    public static final String VERSION = "/mermaid/config/version";
    public static final String FILE = "/mermaid/config/file/";

    /** The collector's batch size policy ("pushSize"). */
    public static volatile int pushSize = 30;

    private static final List<byte[]> uploads = new CopyOnWriteArrayList<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, Integer> cids = new ConcurrentHashMap<>();
    private static volatile String latestVersion = "";

    /** Upload bodies received by the collector, gunzipped, oldest first. */
    public static List<byte[]> uploads() {
        return uploads;
    }

    public static void register(BackendServer s) {
        s.handle(COLLECTOR, request -> {
            byte[] body = request.body;
            if ("gzip".equalsIgnoreCase(request.header("Content-Encoding"))) {
                body = gunzip(body);
            }
            if (body.length == 0) {
                return BackendServer.Response.status(400);
            }
            uploads.add(body);
            JsonObject answer = new JsonObject();
            answer.addProperty("enable", true);
            answer.addProperty("pushSize", pushSize);
            answer.addProperty("configVersion", latestVersion);
            Integer cid = cids.get(latestVersion);
            answer.addProperty("cid", cid == null ? 0 : cid);
            answer.addProperty("received", body.length);
            return BackendServer.Response.json(answer.toString());
        });
        s.handle(VERSION, request -> {
            JsonObject query;
            try {
                query = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            } catch (RuntimeException e) {
                return BackendServer.Response.status(400);
            }
            JsonArray data = new JsonArray();
            JsonElement requests = query.get("requests");
            if (requests != null && requests.isJsonArray() && !latestVersion.isEmpty()) {
                for (JsonElement asked : requests.getAsJsonArray()) {
                    JsonElement type = asked.getAsJsonObject().get("type");
                    JsonObject version = new JsonObject();
                    version.addProperty("type", type == null ? 0 : type.getAsInt());
                    version.addProperty("versionValue", latestVersion);
                    version.addProperty("cid", cids.get(latestVersion));
                    data.add(version);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return BackendServer.Response.json(answer.toString());
        });
        s.handle(FILE, request -> {
            String version = request.path.substring(FILE.length());
            if ("PUT".equals(request.method)) {
                if (version.isEmpty() || request.body.length == 0) {
                    return BackendServer.Response.status(400);
                }
                files.put(version, request.body);
                String cid = request.param("cid");
                cids.put(version, cid == null ? 0 : Integer.parseInt(cid));
                latestVersion = version;
                return BackendServer.Response.status(201);
            }
            byte[] file = files.get(version);
            return file == null ? BackendServer.Response.status(404) : BackendServer.Response.bytes(file);
        });
    }

    private static byte[] gunzip(byte[] body) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
