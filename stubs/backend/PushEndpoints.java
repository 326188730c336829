/*
 * Stand-in for the push servers (push bind and push statistics), which can't be had. It keeps the
 * bindings it is sent (registration id -> the form fields: device, uid, vendor token...) and the
 * receive/click statistics (message id -> count). A bind needs a regId and a signature, a
 * statistic a msgId and a signature; otherwise it answers ret 1 with the reason.
 */
package backend;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PushEndpoints {

    private static final Map<String, Map<String, String>> bindings = new HashMap<>();
    private static final Map<String, Integer> receives = new HashMap<>();
    private static final Map<String, Integer> clicks = new HashMap<>();

    private static final String[] BIND_FIELDS = {"regId", "deviceId", "version", "bundleId", "channel",
            "manufacturer", "isOpenPush", "deviceType", "pushProvider", "refPushProvider", "refToken", "uid"};

    private PushEndpoints() {
    }

    public static void register(BackendServer server) {
        server.handle("/pns-portal/pns/xiaomi/bind/v2", PushEndpoints::bind);
        server.handle("/pns-portal/push/receive", r -> stat(r, receives));
        server.handle("/pns-portal/push/click", r -> stat(r, clicks));
    }

    /** The fields bound to a registration id, or null when it was never bound. */
    public static synchronized Map<String, String> binding(String regId) {
        Map<String, String> b = bindings.get(regId);
        return b == null ? null : new LinkedHashMap<>(b);
    }

    public static synchronized int receiveCount(String msgId) {
        return receives.getOrDefault(msgId, 0);
    }

    public static synchronized int clickCount(String msgId) {
        return clicks.getOrDefault(msgId, 0);
    }

    private static synchronized BackendServer.Response bind(BackendServer.Request r) {
        String regId = r.param("regId");
        if (regId == null || regId.isEmpty()) {
            return fail("regId missing");
        }
        if (r.param("signature") == null) {
            return fail("signature missing");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String name : BIND_FIELDS) {
            String v = r.param(name);
            if (v != null) {
                fields.put(name, v);
            }
        }
        bindings.put(regId, fields);
        return BackendServer.Response.json("{\"ret\":0,\"msg\":\"bound " + regId + "\"}");
    }

    private static synchronized BackendServer.Response stat(BackendServer.Request r, Map<String, Integer> counts) {
        String msgId = r.param("msgId");
        if (msgId == null || msgId.isEmpty()) {
            return fail("msgId missing");
        }
        if (r.param("signature") == null) {
            return fail("signature missing");
        }
        int n = counts.getOrDefault(msgId, 0) + 1;
        counts.put(msgId, n);
        return BackendServer.Response.json("{\"ret\":0,\"msgId\":\"" + msgId + "\",\"count\":" + n + "}");
    }

    private static BackendServer.Response fail(String why) {
        return BackendServer.Response.json("{\"ret\":1,\"msg\":\"" + why + "\"}");
    }
}
