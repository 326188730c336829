/*
 * Stand-in for the open platform's JS API check (the server a host's JsSdkReporter asks whether
 * an app key may use a page's API list). It keeps the APIs granted to each app key (only a test's
 * own grant call adds any), keeps every check it is sent, and answers {"ret":0} when every API
 * of the sent js_api_list is granted to the sent app_key, else a refusal naming the first API
 * that is not.
 */
package backend;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class HybridEndpoints {
    public static final String CHECK_API_LIST = "/jsapi/checkApiList";
    private static final Map<String, Set<String>> granted = new ConcurrentHashMap<>();

    public static void register(BackendServer s) {
        s.handle(CHECK_API_LIST, request -> {
            String appKey = request.param("app_key");
            String apiList = request.param("js_api_list");
            if (appKey == null || apiList == null || request.param("domain") == null) {
                return BackendServer.Response.json("{\"ret\":400,\"msg\":\"app_key, domain and js_api_list are required\"}");
            }
            Set<String> apis = granted.getOrDefault(appKey, Collections.<String>emptySet());
            for (String api : apiList.split(",")) {
                if (!apis.contains(api.trim())) {
                    return BackendServer.Response.json("{\"ret\":403,\"msg\":\"" + api.trim() + " not granted to " + appKey + "\"}");
                }
            }
            return BackendServer.Response.json("{\"ret\":0,\"msg\":\"success\"}");
        });
    }

    public static void grant(String appKey, String... apis) {
        granted.computeIfAbsent(appKey, k -> ConcurrentHashMap.newKeySet()).addAll(java.util.Arrays.asList(apis));
    }
}
