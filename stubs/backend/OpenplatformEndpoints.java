/*
 * Stand-in for the content and device servers the openplatform request layer (CommonRequestM)
 * calls. The track endpoints answer from a catalogue of tracks (added with addTrack, as the
 * content server holds them): /mobile/track/v2/playpage and /baseInfo look up the trackId sent and
 * answer {"trackInfo":..,"albumInfo":..}, or ret 404 for an unknown track;
 * /mobile/play/v1/charge/<trackId>/ts-.. answers the catalogue track's play data as the content
 * server does: its file path enciphered as fileId and "buyKey-sign-token-timestamp" as ep (both
 * undone by EncryptUtil's decrypt), duration, apiVersion and the download domain; the URL the app
 * builds from it (/download/1.0.0/group1/<trackId>_<quality>.m4a with sign, token and timestamp)
 * serves the bytes the catalogue keeps for that track, whole or by Range, once its sign checks
 * out (403 otherwise, 404 for a track without bytes). The device update
 * endpoints (/device-mobile/v1/update/android/...) keep the values each device sends (by its
 * deviceId cookie) and answer ret 0.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OpenplatformEndpoints {
    public static final String PLAY_PAGE = "/mobile/track/v2/playpage";
    public static final String BASE_INFO = "/mobile/track/v2/baseInfo";
    public static final String CHARGE_PLAY = "/mobile/play/v1/charge/";
    public static final String DEVICE_UPDATE = "/device-mobile/v1/update/android/";
    public static final String CHARGE_FILE = "/download/1.0.0/";

    private static final Map<Long, JSONObject> tracks = new ConcurrentHashMap<>();
    private static final Map<Long, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    private OpenplatformEndpoints() {
    }

    /** Puts a track into the catalogue the track endpoints answer from. */
    public static void addTrack(long trackId, String title, long albumId, String albumTitle) {
        try {
            JSONObject track = new JSONObject();
            track.put("trackId", trackId);
            track.put("title", title);
            track.put("albumId", albumId);
            track.put("albumTitle", albumTitle);
            tracks.put(trackId, track);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** As above, with the bytes of the track's file, which its charge play URL serves. */
    public static void addTrack(long trackId, String title, long albumId, String albumTitle, byte[] content) {
        addTrack(trackId, title, albumId, albumTitle);
        files.put(trackId, content.clone());
    }

    /** What the device with this id has sent to the update endpoints (key to last value). */
    public static Map<String, String> deviceValues(String deviceId) {
        Map<String, String> values = devices.get(deviceId);
        return values == null ? java.util.Collections.<String, String>emptyMap() : values;
    }

    public static void register(BackendServer s) {
        s.handle(PLAY_PAGE, OpenplatformEndpoints::track);
        s.handle(BASE_INFO, OpenplatformEndpoints::track);
        s.handle(DEVICE_UPDATE, OpenplatformEndpoints::deviceUpdate);
        s.handle(CHARGE_PLAY, OpenplatformEndpoints::chargePlay);
        s.handle(CHARGE_FILE, OpenplatformEndpoints::chargeFile);
    }

    private static BackendServer.Response chargeFile(BackendServer.Request request) {
        // the path and the token and timestamp chargePlay signed into ep
        String path = request.path.substring(CHARGE_FILE.length());
        Map<String, String> signed = new java.util.HashMap<>();
        signed.put("path", path);
        signed.put("token", request.param("token"));
        signed.put("timestamp", request.param("timestamp"));
        if (!shadows.ShadowEncryptUtil.serverSignature(0, signed).equals(request.param("sign"))) {
            return BackendServer.Response.status(403);
        }
        byte[] content = null;
        try {
            content = files.get(Long.parseLong(path.substring(path.indexOf('/') + 1, path.indexOf('_'))));
        } catch (RuntimeException ignored) {
        }
        if (content == null) {
            return BackendServer.Response.status(404);
        }
        return BackendServer.Response.ranged(request, "audio/mp4", content);
    }

    private static BackendServer.Response chargePlay(BackendServer.Request request) throws IOException {
        try {
            String id = request.path.substring(CHARGE_PLAY.length()).split("/")[0];
            JSONObject track = null;
            try {
                track = tracks.get(Long.parseLong(id));
            } catch (NumberFormatException ignored) {
            }
            JSONObject json = new JSONObject();
            if (track == null) {
                json.put("ret", 404);
                json.put("msg", "no track " + id);
                return BackendServer.Response.json(json.toString());
            }
            String quality = request.param("trackQualityLevel");
            String path = "group1/" + id + "_" + (quality == null ? "0" : quality) + ".m4a";
            String timestamp = Long.toString(System.currentTimeMillis());
            String token = java.util.UUID.randomUUID().toString().replace("-", "");
            Map<String, String> signed = new java.util.HashMap<>();
            signed.put("path", path);
            signed.put("token", token);
            signed.put("timestamp", timestamp);
            String ep = "free-" + shadows.ShadowEncryptUtil.serverSignature(0, signed) + "-" + token + "-" + timestamp;
            json.put("ret", 0);
            json.put("fileId", java.util.Base64.getEncoder().encodeToString(
                    shadows.ShadowEncryptUtil.serverEncipher(path.getBytes(java.nio.charset.StandardCharsets.UTF_8))));
            json.put("ep", shadows.ShadowEncryptUtil.serverEncipherText(ep));
            json.put("duration", track.optString("duration", "0"));
            json.put("apiVersion", "1.0.0");
            json.put("domain", "http://" + request.header("Host"));
            json.put("isAuthorized", true);
            return BackendServer.Response.json(json.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static BackendServer.Response track(BackendServer.Request request) throws IOException {
        try {
            String id = request.param("trackId");
            JSONObject track = null;
            try {
                track = id == null ? null : tracks.get(Long.parseLong(id));
            } catch (NumberFormatException ignored) {
            }
            JSONObject json = new JSONObject();
            if (track == null) {
                json.put("ret", 404);
                json.put("msg", "no track " + id);
                return BackendServer.Response.json(json.toString());
            }
            JSONObject album = new JSONObject();
            album.put("albumId", track.getLong("albumId"));
            album.put("title", track.getString("albumTitle"));
            json.put("ret", 0);
            json.put("trackInfo", track);
            json.put("albumInfo", album);
            return BackendServer.Response.json(json.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static BackendServer.Response deviceUpdate(BackendServer.Request request) {
        // The device cookie reads "android&<device id>&<version>".
        String device = cookie(request.header("Cookie"), "&_device");
        String[] parts = device == null ? new String[0] : device.split("&");
        String deviceId = parts.length > 1 ? parts[1] : null;
        Map<String, String> values = devices.computeIfAbsent(deviceId == null ? "" : deviceId, k -> new ConcurrentHashMap<>());
        for (String key : new String[] {"oaid", "imei", "androidId", "deviceId"}) {
            String value = request.param(key);
            if (value != null) {
                values.put(key, value);
            }
        }
        return BackendServer.Response.json("{\"ret\":0}");
    }

    /** The value of the cookie whose name ends with nameSuffix, e.g. "1&_device". */
    private static String cookie(String header, String nameSuffix) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0 && part.substring(0, eq).trim().endsWith(nameSuffix)) {
                return part.substring(eq + 1).trim();
            }
        }
        return null;
    }
}
