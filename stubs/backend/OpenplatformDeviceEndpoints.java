package backend;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the app servers' device activation and play-statistics endpoints (openplatform):
 * activation nonces, the encrypted activation post, play-statistic and track-count posts.
 * Activations and play counts are kept and answered from what was sent.
 */
public final class OpenplatformDeviceEndpoints {
    public static final String ACTIVE_NONCE = "/device-mobile/nonce/active";
    public static final String ACTIVATE = "/device-mobile/v1/active/android";
    public static final String STATISTICS = "/nyx/";

    private static final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private static final Map<String, Integer> activations = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> plays = new ConcurrentHashMap<>();

    private OpenplatformDeviceEndpoints() {
    }

    public static void register(BackendServer s) {
        s.handle(ACTIVE_NONCE, r -> {
            String nonce = UUID.randomUUID().toString();
            nonces.add(nonce);
            return BackendServer.Response.json("{\"ret\":0,\"nonce\":\"" + nonce + "\"}");
        });
        s.handle(ACTIVATE, OpenplatformDeviceEndpoints::activate);
        s.handle(STATISTICS, OpenplatformDeviceEndpoints::statistic);
    }

    /** How many activations the device with this encrypted parameter block has sent. */
    public static int activations(String param) {
        Integer n = activations.get(param);
        return n == null ? 0 : n;
    }

    /** How many play reports (statistic or count) the track has had. */
    public static int plays(long trackId) {
        AtomicInteger n = plays.get(String.valueOf(trackId));
        return n == null ? 0 : n.get();
    }

    private static BackendServer.Response activate(BackendServer.Request r) {
        // the parameter block is encrypted with the app's key; the server stand-in only checks
        // that it and its signature came
        String param = r.param("param");
        String signature = r.param("signature");
        if (!"POST".equals(r.method) || param == null || param.isEmpty() || signature == null || signature.isEmpty()) {
            return BackendServer.Response.json("{\"ret\":50,\"msg\":\"param and signature required\"}");
        }
        int n = activations.merge(param, 1, Integer::sum);
        return BackendServer.Response.json("{\"ret\":0,\"msg\":\"activated\",\"times\":" + n + "}");
    }

    private static BackendServer.Response statistic(BackendServer.Request r) {
        String trackId = r.param("trackId");
        if (!"POST".equals(r.method) || trackId == null || trackId.isEmpty()) {
            return BackendServer.Response.json("{\"ret\":50,\"msg\":\"trackId required\"}");
        }
        int n = plays.computeIfAbsent(trackId, k -> new AtomicInteger()).incrementAndGet();
        return BackendServer.Response.json("{\"ret\":0,\"trackId\":" + trackId + ",\"plays\":" + n + "}");
    }
}
