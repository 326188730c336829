/*
 * Stand-in for the cloud play-history server (head-space-app-explore/cloud/history), which can't
 * be had. It keeps the history entries posted to "merge" (one entry per kind, item and play ids
 * and day, a later post replacing the earlier one) and stamps each with a rising sync point; "list"
 * answers the entries stamped after the sync point asked for, one page at a time.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HistoryEndpoints {

    private static final String ROOT = "/head-space-app-explore/cloud/history/";
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final Map<String, JsonObject> entries = new LinkedHashMap<>();
    private static long clock;

    private HistoryEndpoints() {
    }

    public static void register(BackendServer server) {
        server.handle(ROOT + "merge", HistoryEndpoints::merge);
        server.handle(ROOT + "list", HistoryEndpoints::list);
    }

    private static synchronized BackendServer.Response merge(BackendServer.Request request) {
        JsonElement body;
        try {
            body = JsonParser.parseString(request.bodyText());
        } catch (RuntimeException e) {
            return BackendServer.Response.json("{\"ret\":1,\"msg\":\"bad body\"}");
        }
        if (!body.isJsonArray()) {
            return BackendServer.Response.json("{\"ret\":1,\"msg\":\"array expected\"}");
        }
        for (JsonElement element : body.getAsJsonArray()) {
            JsonObject in = element.getAsJsonObject();
            long started = in.has("startedAt") ? in.get("startedAt").getAsLong() : 0;
            long ended = in.has("endedAt") ? in.get("endedAt").getAsLong() : started;
            String key = in.get("type") + "/" + in.get("itemId") + "/" + in.get("playIds") + "/" + started / DAY;
            JsonObject kept = entries.get(key);
            JsonObject out = new JsonObject();
            for (String name : new String[]{"type", "category", "itemId", "breakSecond", "length", "duration", "playIds"}) {
                if (in.has(name)) {
                    out.add(name, in.get(name));
                }
            }
            out.addProperty("createdAt", kept != null ? kept.get("createdAt").getAsLong() : started);
            out.addProperty("updatedAt", Math.max(started, ended));
            out.addProperty("syncPoint", ++clock);
            entries.remove(key);
            entries.put(key, out);
        }
        JsonObject data = new JsonObject();
        data.addProperty("syncPoint", clock);
        data.addProperty("totalCount", entries.size());
        return answer(data);
    }

    private static synchronized BackendServer.Response list(BackendServer.Request request) {
        long since = number(request.param("syncPoint"), 0);
        int pageSize = (int) Math.max(1, number(request.param("pageSize"), 50));
        int pageId = (int) Math.max(1, number(request.param("pageId"), 1));
        List<JsonObject> newer = new ArrayList<>();
        for (JsonObject entry : entries.values()) {
            if (entry.get("syncPoint").getAsLong() > since) {
                newer.add(entry);
            }
        }
        JsonArray page = new JsonArray();
        long last = since;
        for (int i = (pageId - 1) * pageSize; i < Math.min(newer.size(), pageId * pageSize); i++) {
            JsonObject dto = newer.get(i).deepCopy();
            last = Math.max(last, dto.remove("syncPoint").getAsLong());
            page.add(dto);
        }
        JsonObject data = new JsonObject();
        data.addProperty("syncPoint", last);
        data.addProperty("totalCount", newer.size());
        data.add("showInfoDtos", page);
        return answer(data);
    }

    private static BackendServer.Response answer(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.add("data", data);
        return BackendServer.Response.json(reply.toString());
    }

    private static long number(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
