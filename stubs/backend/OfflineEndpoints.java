/*
 * Stand-in for the offline web-resource server (the update check "dog-portal/check/resources" and
 * the bundle zip host), which can't be had here. It keeps the bundles published to it (only a
 * test's or the start command's own publish call adds any), answers a check for a packageName
 * with the list of that package's bundles (md5 and download URL worked out from the kept zip
 * bytes), signed over "data" as the app's server does (ShadowEncryptUtil's server signature,
 * mode 5, the mode the app's RequestParams checks with), and serves the zips whole or by Range.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shadows.ShadowEncryptUtil;

public final class OfflineEndpoints {
    public static final String CHECK = "/dog-portal/check/resources";
    public static final String ZIP = "/dog-portal/bundles/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    private static final AtomicLong ids = new AtomicLong(1);
    /** packageName -> its bundles, each a bundle's JSON description; zip path -> bytes. */
    private static final Map<String, List<JsonObject>> bundles = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> zips = new ConcurrentHashMap<>();

    public static void register(BackendServer s) {
        s.handle(CHECK, request -> {
            String packageName = request.param("packageName");
            if (packageName == null || request.param("appVersion") == null) {
                return BackendServer.Response.status(400);
            }
            JsonArray list = new JsonArray();
            for (JsonObject bundle : bundles.getOrDefault(packageName, Collections.<JsonObject>emptyList())) {
                list.add(bundle);
            }
            String data = list.toString();
            JsonObject reply = new JsonObject();
            reply.addProperty("data", data);
            reply.addProperty("signature", ShadowEncryptUtil.serverSignature(5, Collections.singletonMap("data", data)));
            return BackendServer.Response.json(reply.toString());
        });
        s.handle(ZIP, request -> {
            byte[] data = zips.get(request.path);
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

    /**
     * Publishes a bundle zip for packageName (statusCode 6 marks it discarded); a bundle with the
     * same bundleId replaces the earlier one. Returns the bundle's JSON description as checks get it.
     */
    public static JsonObject publish(BackendServer s, String packageName, String bundleId, String bundleName,
                                     String version, byte[] zip, int statusCode, int weight) {
        String path = ZIP + bundleId + "/" + version + ".zip";
        zips.put(path, zip.clone());
        JsonObject bundle = new JsonObject();
        bundle.addProperty("id", ids.getAndIncrement());
        bundle.addProperty("bundleId", bundleId);
        bundle.addProperty("bundleName", bundleName);
        bundle.addProperty("version", version);
        bundle.addProperty("url", s.baseUrl() + path);
        bundle.addProperty("md5", md5(zip));
        bundle.addProperty("statusCode", statusCode);
        bundle.addProperty("weight", weight);
        List<JsonObject> list = bundles.computeIfAbsent(packageName, k -> new CopyOnWriteArrayList<>());
        list.removeIf(b -> bundleId.equals(b.get("bundleId").getAsString()));
        list.add(bundle);
        return bundle;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
