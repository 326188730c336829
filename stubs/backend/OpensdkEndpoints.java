/*
 * Stand-in for the servers the opensdk HTTP layer (BaseCall) talks to: /opensdk/echo answers with
 * what it was sent (method, path, query, headers, body) as JSON; /opensdk/status/<code> answers
 * with that HTTP status and a JSON error body {"ret":<code>,"msg":...} naming the path;
 * /opensdk/gateway?switch=on|off answers like a gateway that sends its protocol switch for the
 * host in the x-a1-protocol-switch response header (no header without the parameter).
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import java.util.Map;

public final class OpensdkEndpoints {
    public static final String ECHO = "/opensdk/echo";
    public static final String STATUS = "/opensdk/status/";
    public static final String GATEWAY = "/opensdk/gateway";

    public static void register(BackendServer s) {
        s.handle(ECHO, request -> {
          try {
            JSONObject headers = new JSONObject();
            for (Map.Entry<String, String> e : request.headers.entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue());
            }
            JSONObject json = new JSONObject();
            json.put("method", request.method);
            json.put("path", request.path);
            json.put("query", request.query == null ? "" : request.query);
            json.put("headers", headers);
            json.put("body", request.bodyText());
            return BackendServer.Response.json(json.toString());
          } catch (JSONException e) {
            throw new IOException(e);
          }
        });
        s.handle(GATEWAY, request -> {
            BackendServer.Response response = BackendServer.Response.json("{\"ret\":0}");
            String protocolSwitch = request.param("switch");
            return protocolSwitch == null ? response : response.header("x-a1-protocol-switch", protocolSwitch);
        });
        s.handle(STATUS, request -> {
          try {
            int code = Integer.parseInt(request.path.substring(STATUS.length()));
            JSONObject json = new JSONObject();
            json.put("ret", code);
            json.put("msg", "status " + code + " for " + request.path);
            byte[] body = json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            return new BackendServer.Response(code, "application/json; charset=utf-8", body);
          } catch (JSONException e) {
            throw new IOException(e);
          }
        });
    }
}
