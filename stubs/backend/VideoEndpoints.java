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
            String range = request.header("Range");
            if (range == null || !range.startsWith("bytes=")) {
                return new BackendServer.Response(200, "video/mp4", file);
            }
            String[] ends = range.substring("bytes=".length()).split("-", -1);
            long from = Long.parseLong(ends[0].trim());
            long to = ends.length > 1 && !ends[1].trim().isEmpty()
                    ? Math.min(Long.parseLong(ends[1].trim()), file.length - 1) : file.length - 1;
            if (from >= file.length || from > to) {
                return BackendServer.Response.status(416).header("Content-Range", "bytes */" + file.length);
            }
            byte[] part = new byte[(int) (to - from + 1)];
            System.arraycopy(file, (int) from, part, 0, part.length);
            return new BackendServer.Response(206, "video/mp4", part)
                    .header("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        });
    }
}
