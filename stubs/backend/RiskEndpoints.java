/*
 * Stand-in for the risk-data collector server and the public IP-lookup sites, which can't be had
 * (or must not be reached). The collector endpoint takes the gzip-compressed payload the app
 * posts, keeps its text (uploads()) and answers ret 0; a body that is not gzip is refused with
 * 400. The IP lookup answers the address the request was sent to (its Host header) as "cip".
 */
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class RiskEndpoints {

    private static final List<String> uploads = new ArrayList<>();

    private RiskEndpoints() {
    }

    public static void register(BackendServer server) {
        server.handle("/api/v1/endata", RiskEndpoints::collect);
        server.handle("/ip-lookup", RiskEndpoints::ipLookup);
    }

    /** The payloads received, decompressed, oldest first. */
    public static synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    private static BackendServer.Response collect(BackendServer.Request r) {
        String text;
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(r.body))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return BackendServer.Response.status(400);
        }
        synchronized (RiskEndpoints.class) {
            uploads.add(text);
        }
        return BackendServer.Response.json("{\"ret\":0,\"msg\":\"received " + text.length() + " chars\"}");
    }

    private static BackendServer.Response ipLookup(BackendServer.Request r) {
        String host = r.header("Host");
        String ip = host == null ? "" : host.split(":")[0];
        return BackendServer.Response.json("{\"cip\":\"" + ip + "\"}");
    }
}
