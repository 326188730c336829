/*
 * Stand-in for the app's APK download host (UpdateService's downloadUrl): serves the packages
 * published to it under /update/<name>, whole (200) or, for a "bytes=a-b" Range request, the
 * slice with its Content-Range (206), as a resumable download host does. Tests and the start
 * command publish a package with publish(name, bytes) and read back what was asked.
 */
package backend;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UpdateEndpoints {
    public static final String PATH = "/update/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final Map<String, byte[]> packages = new ConcurrentHashMap<>();

    public static void register(BackendServer s) {
        s.handle(PATH, request -> {
            byte[] data = packages.get(request.path.substring(PATH.length()));
            if (data == null) {
                return BackendServer.Response.status(404);
            }
            String range = request.header("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m == null || !m.matches()) {
                return BackendServer.Response.bytes(data);
            }
            int from = Integer.parseInt(m.group(1));
            int to = m.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(m.group(2)), data.length - 1);
            if (from > to) {
                return BackendServer.Response.status(416).header("Content-Range", "bytes */" + data.length);
            }
            return new BackendServer.Response(206, "application/octet-stream", Arrays.copyOfRange(data, from, to + 1))
                    .header("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        });
    }

    /** Publishes a package; returns its download URL. */
    public static String publish(BackendServer s, String name, byte[] data) {
        packages.put(name, data.clone());
        return s.baseUrl() + PATH + name;
    }
}
