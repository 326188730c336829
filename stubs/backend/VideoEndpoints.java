/*
 * Stand-in for the video CDN the video player's cache proxy downloads from. /video/<name> answers
 * with the bytes a test published under that name with publish(name, bytes): whole (200 with
 * Content-Length) or, for "Range: bytes=a-[b]", that part (206 with Content-Range); a range past
 * the end gets 416, an unknown name 404.
 */
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VideoEndpoints {
    public static final String PREFIX = "/video/";
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();

    /** Publishes bytes under name; returns the path that serves them. */
    public static String publish(String name, byte[] bytes) {
        FILES.put(name, bytes.clone());
        return PREFIX + name;
    }

    public static void register(BackendServer s) {
        s.handle(PREFIX, request -> {
            byte[] file = FILES.get(request.path.substring(PREFIX.length()));
            if (file == null) {
                return BackendServer.Response.status(404);
            }
            return BackendServer.Response.ranged(request, "video/mp4", file);
        });
    }
}
