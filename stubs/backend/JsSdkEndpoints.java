/*
 * Stand-in for the servers a hybrid page asks through the JS-SDK's net.request: one echo
 * endpoint that keeps every request and answers with what it was sent (method, query, the
 * page's headers and the body), so a page's request can be checked end to end.
 */
package backend;

import org.json.JSONObject;

public final class JsSdkEndpoints {
    public static final String ECHO = "/jssdk/echo";

    public static void register(BackendServer s) {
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
