/*
 * Stand-in for the servers a hybrid page asks through the JS-SDK's net.request: one echo
 * endpoint that keeps every request and answers with what it was sent (method, query, the
 * page's headers and the body), so a page's request can be checked end to end. And the app
 * server's JS API check (/hybrid/api/jsapi/check, which a page's common.config asks for): ret 0
 * when the app_key is granted (see grant) for the domain and every API of js_api_list, else ret 403.
 */
package backend;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class JsSdkEndpoints {
    public static final String ECHO = "/jssdk/echo";
    public static final String CHECK = "/hybrid/api/jsapi/check";

    private static final Map<String, Set<String>> granted = new ConcurrentHashMap<>();

    /** Grants the app key, on pages of this domain (host), the JS APIs named. */
    public static void grant(String appKey, String domain, String... apis) {
        granted.put(appKey + "@" + domain, new HashSet<>(Arrays.asList(apis)));
    }

    public static void register(BackendServer s) {
        s.handle(CHECK, request -> {
            Set<String> apis = granted.get(request.param("app_key") + "@" + request.param("domain"));
            String list = request.param("js_api_list");
            boolean ok = apis != null && list != null && apis.containsAll(Arrays.asList(list.split(",")));
            return BackendServer.Response.json(ok ? "{\"ret\":0,\"msg\":\"success\"}"
                    : "{\"ret\":403,\"msg\":\"js api not granted\"}");
        });
        s.handle(ECHO, request -> {
            try {
                JSONObject answer = new JSONObject()
                        .put("ret", 0)
                        .put("method", request.method)
                        .put("query", request.query == null ? "" : request.query)
                        .put("userAgent", String.valueOf(request.header("user-agent")))
                        .put("body", request.bodyText());
                return BackendServer.Response.json(answer.toString());
            } catch (Exception e) {
                return BackendServer.Response.status(500);
            }
        });
    }
}
