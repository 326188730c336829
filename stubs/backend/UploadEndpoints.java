/*
 * Stand-in for the app's upload server (token, block and merge requests of the object upload, and
 * its statistics). It hands out a token per announced file, keeps every block it is sent under a
 * new context (answering the block's MD5), and on merge joins the named blocks, in the order
 * given, into the stored file, whose id and URL it answers. The upload host's form upload
 * (/dtres/{type}/upload, one multipart post) keeps its file part the same way. Stored files are
 * served back.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class UploadEndpoints {

    private static final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> blocks = new ConcurrentHashMap<>();
    private static final Map<Long, byte[]> files = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong(1000);
    private static volatile String base = "";

    private UploadEndpoints() {
    }

    public static void register(BackendServer server) {
        base = server.baseUrl();
        server.handle("/clamper-token/token/put", UploadEndpoints::token);
        server.handle("/clamper-server/mkblk", UploadEndpoints::block);
        server.handle("/clamper-server/mkfile/", UploadEndpoints::merge);
        server.handle("/clamper-stat/upload", request -> BackendServer.Response.json("{\"ret\":0}"));
        server.handle("/clamper-files/", UploadEndpoints::file);
        server.handle("/dtres/", UploadEndpoints::form);
    }

    /** The merged file stored under id, or null. */
    public static byte[] file(long id) {
        return files.get(id);
    }

    private static BackendServer.Response token(BackendServer.Request request) {
        String name = request.param("fileName");
        long size = parseLong(request.param("fileSize"));
        if (name == null || name.isEmpty() || size <= 0) {
            return error(50001, "empty file");
        }
        String token = "upload-" + ids.incrementAndGet();
        tokens.put(token, size);
        JsonObject out = new JsonObject();
        out.addProperty("ret", 0);
        out.addProperty("token", token);
        return BackendServer.Response.json(out.toString());
    }

    private static BackendServer.Response block(BackendServer.Request request) throws java.io.IOException {
        if (!tokens.containsKey(String.valueOf(request.header("XimaAuthorization")))) {
            return BackendServer.Response.status(401);
        }
        String ctx = "ctx-" + ids.incrementAndGet();
        blocks.put(ctx, request.body);
        JsonObject out = new JsonObject();
        out.addProperty("ctx", ctx);
        out.addProperty("md5", md5(request.body));
        out.addProperty("serverIp", "127.0.0.1");
        return BackendServer.Response.json(out.toString());
    }

    /** Path: /clamper-server/mkfile/{size}/ext/{key}; body: ctxList=c0,c1,... */
    private static BackendServer.Response merge(BackendServer.Request request) throws java.io.IOException {
        Long announced = tokens.get(String.valueOf(request.header("XimaAuthorization")));
        if (announced == null) {
            return BackendServer.Response.status(401);
        }
        String[] path = request.path.substring("/clamper-server/mkfile/".length()).split("/");
        long size = parseLong(path[0].equals("async") ? path[1] : path[0]);
        String text = request.bodyText();
        if (!text.startsWith("ctxList=")) {
            return error(2, "no ctxList");
        }
        ByteArrayOutputStream merged = new ByteArrayOutputStream();
        for (String ctx : text.substring("ctxList=".length()).split(",")) {
            byte[] block = blocks.get(ctx);
            if (block == null) {
                return error(3, "unknown block " + ctx);
            }
            merged.write(block);
        }
        if (merged.size() != size || size != announced) {
            return error(4, "size mismatch");
        }
        long id = ids.incrementAndGet();
        files.put(id, merged.toByteArray());
        JsonObject callbackData = new JsonObject();
        callbackData.addProperty("fileId", id);
        JsonObject out = new JsonObject();
        out.addProperty("ret", 0);
        out.addProperty("fileUrl", base + "/clamper-files/" + id);
        out.add("callbackData", callbackData);
        return BackendServer.Response.json(out.toString());
    }

    /** Keeps the post's file part as a stored file and answers its id and URL. */
    private static BackendServer.Response form(BackendServer.Request request) {
        for (MonitorEndpoints.Part part : MonitorEndpoints.multipart(request)) {
            if (part.fileName != null && part.data.length > 0) {
                long id = ids.incrementAndGet();
                files.put(id, part.data);
                JsonObject out = new JsonObject();
                out.addProperty("ret", 0);
                out.addProperty("fileId", id);
                out.addProperty("fileUrl", base + "/clamper-files/" + id);
                return BackendServer.Response.json(out.toString());
            }
        }
        return error(50001, "empty file");
    }

    private static BackendServer.Response file(BackendServer.Request request) {
        byte[] data = files.get(parseLong(request.path.substring("/clamper-files/".length())));
        return data == null ? BackendServer.Response.status(404) : BackendServer.Response.bytes(data);
    }

    private static BackendServer.Response error(int ret, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("ret", ret);
        out.addProperty("msg", msg);
        if (ret == 50001) {
            // a refused upload carries its reason in "data"
            out.addProperty("data", msg);
        }
        return BackendServer.Response.json(out.toString());
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
