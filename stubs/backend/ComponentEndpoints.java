/*
 * Stand-in for the offline-component servers: the component package (zip) host and the
 * component metadata list. A publish call keeps a package under its id and version; the metadata
 * list names, for each id asked, the latest version kept, its download url on this server and
 * the md5 of the kept bytes; the download url answers the kept bytes. failNextDownloads(n)
 * makes the next n downloads answer 503 (only a test's own call sets it).
 */
package backend;

import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ComponentEndpoints {
    public static final String PUBLISH = "/comps/publish";
    public static final String META = "/comps/meta";
    public static final String ZIP = "/comps/zip/";
    /** id -> version -> package bytes; the last published version of an id is kept in latest. */
    private static final Map<String, Map<String, byte[]>> packages = new ConcurrentHashMap<>();
    private static final Map<String, String> latest = new ConcurrentHashMap<>();
    private static final AtomicInteger failing = new AtomicInteger();

    public static void register(BackendServer s) {
        s.handle(PUBLISH, request -> {
            String id = request.param("id");
            String version = request.param("version");
            if (id == null || version == null || request.body == null || request.body.length == 0) {
                return BackendServer.Response.json("{\"ret\":400,\"msg\":\"id, version and a package body are required\"}");
            }
            packages.computeIfAbsent(id, k -> new ConcurrentHashMap<>()).put(version, request.body);
            latest.put(id, version);
            return BackendServer.Response.json("{\"ret\":0,\"data\":{\"comps\":[" + meta(s, id) + "]}}");
        });
        s.handle(META, request -> {
            String ids = request.param("ids");
            StringBuilder list = new StringBuilder();
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                if (latest.containsKey(id.trim())) {
                    list.append(list.length() == 0 ? "" : ",").append(meta(s, id.trim()));
                }
            }
            return BackendServer.Response.json("{\"ret\":0,\"data\":{\"comps\":[" + list + "]}}");
        });
        s.handle(ZIP, request -> {
            if (failing.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
                return BackendServer.Response.status(503);
            }
            String[] parts = request.path.substring(ZIP.length()).split("/");
            Map<String, byte[]> versions = parts.length == 2 ? packages.get(parts[0]) : null;
            byte[] body = versions == null ? null : versions.get(parts[1]);
            return body == null ? BackendServer.Response.status(404) : BackendServer.Response.bytes(body);
        });
    }

    public static void failNextDownloads(int n) {
        failing.set(n);
    }

    private static String meta(BackendServer s, String id) {
        String version = latest.get(id);
        byte[] body = packages.get(id).get(version);
        return "{\"id\":\"" + id + "\",\"version\":\"" + version + "\",\"url\":\"" + s.baseUrl() + ZIP + id + "/" + version
                + "\",\"md5\":\"" + md5(body) + "\"}";
    }

    private static String md5(byte[] body) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
