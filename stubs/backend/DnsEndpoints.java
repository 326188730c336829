/*
 * Stand-in for the HttpDNS servers of the DNS cache (com.sina.util.dnscache), which can't be had:
 * the init endpoint hands out the config a test publishes (setConfig), answering 304 when the
 * client already holds that version, and the resolve endpoint answers a domain with the IPs
 * published for it (putIps). Both echo what the client sends (the init timestamp, the domain).
 * The DNS cache reaches them through DnsCache.hostOverride and the config's httpdnsServerApi.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DnsEndpoints {
    public static final String INIT = "/linkeye-cloud/httpdns/v3/init/";
    public static final String RESOLVE = "/linkeye-cloud/httpdns/v3/resolve";

    private static volatile String config;
    private static final Map<String, List<String>> ips = new ConcurrentHashMap<>();

    private DnsEndpoints() {
    }

    public static void register(BackendServer server) {
        server.handle(INIT, DnsEndpoints::init);
        server.handle(RESOLVE, DnsEndpoints::resolve);
    }

    /** Publishes the config (JSON with a "version") that init hands out. */
    public static void setConfig(String json) {
        config = json;
    }

    /** Publishes the IPs of a domain, in the order the server prefers them. */
    public static void putIps(String domain, String... list) {
        ips.put(domain, new CopyOnWriteArrayList<>(list));
    }

    private static BackendServer.Response init(BackendServer.Request request) {
        String timestamp = request.path.substring(INIT.length());
        String current = config;
        if (current == null || request.param("app") == null) {
            return BackendServer.Response.status(404);
        }
        String version = JsonParser.parseString(current).getAsJsonObject().get("version").getAsString();
        // The client sends its version with an "e" appended.
        String sent = request.param("version");
        JsonObject answer = new JsonObject();
        answer.addProperty("timestamp", timestamp);
        if ((version + "e").equals(sent)) {
            answer.addProperty("rtn_code", "304");
        } else {
            answer.addProperty("rtn_code", "200");
            answer.addProperty("rtn_data", Base64.getEncoder().encodeToString(current.getBytes(StandardCharsets.UTF_8)));
        }
        return BackendServer.Response.json(answer.toString());
    }

    private static BackendServer.Response resolve(BackendServer.Request request) {
        String domain = request.param("domain");
        List<String> list = domain == null ? null : ips.get(domain);
        if (list == null) {
            return BackendServer.Response.status(404);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("name", domain);
        JsonArray primary = new JsonArray();
        for (String ip : list) {
            JsonObject entry = new JsonObject();
            entry.addProperty("domain", domain);
            entry.addProperty("ip", ip);
            primary.add(entry);
        }
        answer.add("primary", primary);
        return BackendServer.Response.json(answer.toString());
    }
}
