/*
 * Stand-in for the app's APK download host (UpdateService's downloadUrl): serves the packages
 * published to it under /update/<name>, whole (200) or, for a "bytes=a-b" Range request, the
 * slice with its Content-Range (206), as a resumable download host does. Tests and the start
 * command publish a package with publish(name, bytes) and read back what was asked.
 * It is also the update server: /butler-portal/versionCheck/ checks the request's SignUtil
 * signature and answers from the release it is given (release(version, name, bytes)): newer
 * than the version the app sends, its version, download URL, md5 and size; else no update.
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
    public static final String VERSION_CHECK = "/butler-portal/versionCheck/";
    private static final Map<String, byte[]> packages = new ConcurrentHashMap<>();
    private static volatile String[] release;

    public static void register(BackendServer s) {
        s.handle(VERSION_CHECK, UpdateEndpoints::versionCheck);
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

    /** Makes version the release the update server offers, publishing its package as name. */
    public static void release(BackendServer s, String version, String name, byte[] data) {
        String url = publish(s, name, data);
        release = new String[] {version, url, md5(data), Integer.toString(data.length)};
    }

    private static BackendServer.Response versionCheck(BackendServer.Request request) {
        com.google.gson.JsonObject asked = com.google.gson.JsonParser.parseString(request.bodyText()).getAsJsonObject();
        Map<String, String> fields = new java.util.HashMap<>();
        for (Map.Entry<String, com.google.gson.JsonElement> e : asked.entrySet()) {
            fields.put(e.getKey(), e.getValue().getAsString());
        }
        String signature = fields.remove("signature");
        com.google.gson.JsonObject reply = new com.google.gson.JsonObject();
        if (signature == null || !signature.equals(com.ximalaya.android.sleeping.util.SignUtil.sign(fields))) {
            reply.addProperty("ret", 1003);
            reply.addProperty("msg", "签名校验失败");
            return BackendServer.Response.json(reply.toString());
        }
        String[] offered = release;
        reply.addProperty("ret", 0);
        if (offered == null || compare(offered[0], fields.get("version")) <= 0) {
            reply.addProperty("msg", "已是最新版本");
            reply.addProperty("version", fields.get("version"));
            return BackendServer.Response.json(reply.toString());
        }
        com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        data.addProperty("version", offered[0]);
        data.addProperty("download", offered[1]);
        data.addProperty("md5", offered[2]);
        data.addProperty("size", Integer.parseInt(offered[3]));
        reply.add("data", data);
        return BackendServer.Response.json(reply.toString());
    }

    /** Compares dotted versions part by part as numbers (a missing part counts as 0). */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0,
                    i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
