/*
 * Stand-in for the config center's server (remote config groups and A/B plans), which can't be
 * had. It keeps the config items and plans that are published to it (putItem/removeItem/putPlan)
 * with a version per change, and answers each client from the versions the client sends: the
 * items added, changed or removed since then, and the plans changed since the client's maxId.
 * Replies are signed the way the app's signature provider checks them (signWithMode 4 of the
 * libencrypt stand-in).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import shadows.ShadowEncryptUtil;

public final class ConfigEndpoints {

    private static final class ItemState {
        int metaType;
        String value;
        int changedAt;
        boolean removed;
    }

    private static final class GroupState {
        int version;
        final Map<String, ItemState> items = new LinkedHashMap<>();
    }

    private static final class PlanState {
        int bucketId;
        boolean on;
        String group;
        Map<String, String> payload;
        long changedAt;
    }

    private static final Map<String, GroupState> groups = new HashMap<>();
    private static final Map<Integer, PlanState> plans = new TreeMap<>();
    private static long planSeq;

    private ConfigEndpoints() {
    }

    public static void register(BackendServer server) {
        server.handle("/football-portal/diff3/batch", ConfigEndpoints::diff);
        server.handle("/football-portal/abtest/plans", ConfigEndpoints::plans);
        server.handle("/football-portal/abtest/sync", ConfigEndpoints::sync);
    }

    /** Publishes an item (metaType 1 bool, 2 int, 3 float, 4 string, 7 map, 10 json). */
    public static synchronized void putItem(String group, String name, int metaType, String value) {
        GroupState state = groups.computeIfAbsent(group, g -> new GroupState());
        ItemState item = state.items.computeIfAbsent(name, n -> new ItemState());
        item.metaType = metaType;
        item.value = value;
        item.removed = false;
        item.changedAt = ++state.version;
    }

    public static synchronized void removeItem(String group, String name) {
        GroupState state = groups.get(group);
        ItemState item = state == null ? null : state.items.get(name);
        if (item != null && !item.removed) {
            item.removed = true;
            item.changedAt = ++state.version;
        }
    }

    /** Publishes an A/B plan whose action overrides the payload's keys in group. */
    public static synchronized void putPlan(int id, int bucketId, boolean on, String group, Map<String, String> payload) {
        PlanState plan = plans.computeIfAbsent(id, i -> new PlanState());
        plan.bucketId = bucketId;
        plan.on = on;
        plan.group = group;
        plan.payload = new LinkedHashMap<>(payload);
        plan.changedAt = ++planSeq;
    }

    private static synchronized BackendServer.Response diff(BackendServer.Request request) {
        JsonArray asked = JsonParser.parseString(request.bodyText()).getAsJsonArray();
        JsonObject json = new JsonObject();
        for (JsonElement element : asked) {
            String name = element.getAsJsonObject().get("groupName").getAsString();
            int since = element.getAsJsonObject().get("version").getAsInt();
            GroupState state = groups.get(name);
            JsonObject diffData = new JsonObject();
            if (state == null) {
                diffData.addProperty("version", 0);
                diffData.addProperty("itemNum", 0);
                json.add(name, diffData);
                continue;
            }
            boolean full = since <= 0 || since > state.version;
            JsonArray add = new JsonArray();
            JsonArray update = new JsonArray();
            JsonArray delete = new JsonArray();
            int count = 0;
            for (Map.Entry<String, ItemState> entry : state.items.entrySet()) {
                ItemState item = entry.getValue();
                if (!item.removed) {
                    count++;
                }
                if (full) {
                    if (!item.removed) {
                        add.add(itemJson(entry.getKey(), item));
                    }
                } else if (item.changedAt > since) {
                    (item.removed ? delete : update).add(itemJson(entry.getKey(), item));
                }
            }
            JsonObject data = new JsonObject();
            if (add.size() > 0) {
                data.add("addItems", add);
            }
            if (update.size() > 0) {
                data.add("updateItems", update);
            }
            if (delete.size() > 0) {
                data.add("deleteItems", delete);
            }
            if (data.size() > 0) {
                diffData.addProperty("data", data.toString());
            }
            diffData.addProperty("version", state.version);
            diffData.addProperty("itemNum", count);
            json.add(name, diffData);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.addProperty("signature", ShadowEncryptUtil.serverSignature(4, Collections.singletonMap("json", json.toString())));
        reply.add("json", json);
        return BackendServer.Response.json(reply.toString());
    }

    private static synchronized BackendServer.Response plans(BackendServer.Request request) {
        long maxId = Long.parseLong(request.param("maxId"));
        JsonArray changed = new JsonArray();
        for (Map.Entry<Integer, PlanState> entry : plans.entrySet()) {
            if (entry.getValue().changedAt > maxId) {
                changed.add(planJson(entry.getKey(), entry.getValue()));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        reply.addProperty("maxId", planSeq);
        reply.addProperty("signature", ShadowEncryptUtil.serverSignature(4, Collections.singletonMap("plans", changed.toString())));
        reply.add("plans", changed);
        return BackendServer.Response.json(reply.toString());
    }

    private static synchronized BackendServer.Response sync(BackendServer.Request request) {
        JsonArray kept = new JsonArray();
        for (String id : request.param("planIds").split(",")) {
            PlanState plan = plans.get(Integer.valueOf(id));
            if (plan != null && plan.on) {
                kept.add(planJson(Integer.valueOf(id), plan));
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 0);
        if (kept.size() > 0) {
            reply.addProperty("signature", ShadowEncryptUtil.serverSignature(4, Collections.singletonMap("plans", kept.toString())));
            reply.add("plans", kept);
        }
        return BackendServer.Response.json(reply.toString());
    }

    private static JsonObject itemJson(String name, ItemState item) {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("metaType", item.metaType);
        json.addProperty("value", item.value);
        return json;
    }

    private static JsonObject planJson(int id, PlanState plan) {
        JsonObject payload = new JsonObject();
        for (Map.Entry<String, String> entry : plan.payload.entrySet()) {
            payload.addProperty(entry.getKey(), entry.getValue());
        }
        JsonObject action = new JsonObject();
        action.addProperty("actionType", plan.group);
        action.add("payload", payload);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("bucketId", plan.bucketId);
        json.addProperty("status", plan.on ? 1 : 0);
        json.add("action", action);
        return json;
    }
}
