/*
 * Stand-in for the track download servers: the download-info API
 * (/mobile/download/v1/<uid>/track/<trackId>/ts-<time>) and the file host (/download/track/<id>).
 * Tracks are published to it with publish(..), as a catalogue a server would hold; the info answer
 * is built from the published track and the request (uid -> announcer), and the file is served
 * from the published bytes, honouring "Range: bytes=a-[b]" (206 with Content-Range, 416 past the
 * end). An unknown track gets a JSON error naming it.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadEndpoints {
    public static final String INFO = "/mobile/download/v1/";
    public static final String FILE = "/download/track/";

    private static final class Published {
        final long albumId;
        final String title;
        final byte[] content;

        Published(long albumId, String title, byte[] content) {
            this.albumId = albumId;
            this.title = title;
            this.content = content;
        }
    }

    private static final Map<Long, Published> TRACKS = new ConcurrentHashMap<>();

    /** Makes a track downloadable: its album, title and file content. */
    public static void publish(long trackId, long albumId, String title, byte[] content) {
        TRACKS.put(trackId, new Published(albumId, title, content));
    }

    public static void register(BackendServer s) {
        s.handle(INFO, request -> {
            // <uid>/track/<trackId>/ts-<time>
            String[] parts = request.path.substring(INFO.length()).split("/");
            if (parts.length < 3 || !"track".equals(parts[1])) {
                return BackendServer.Response.status(404);
            }
            long trackId = Long.parseLong(parts[2]);
            Published track = TRACKS.get(trackId);
            try {
                JSONObject json = new JSONObject();
                if (track == null) {
                    json.put("ret", 404);
                    json.put("msg", "track " + trackId + " not found");
                    return BackendServer.Response.json(json.toString());
                }
                json.put("ret", 0);
                json.put("trackId", trackId);
                json.put("title", track.title);
                json.put("albumId", track.albumId);
                json.put("uid", Long.parseLong(parts[0]));
                json.put("downloadUrl", s.baseUrl() + FILE + trackId);
                json.put("downloadSize", track.content.length);
                return BackendServer.Response.json(json.toString());
            } catch (JSONException e) {
                throw new java.io.IOException(e);
            }
        });
        s.handle(FILE, request -> {
            Published track = TRACKS.get(Long.parseLong(request.path.substring(FILE.length())));
            if (track == null) {
                return BackendServer.Response.status(404);
            }
            byte[] content = track.content;
            return BackendServer.Response.ranged(request, "application/octet-stream", content);
        });
    }
}
