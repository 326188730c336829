/*
 * Stand-in for the APM servers (config service and upload service) that XmApm calls through
 * ApmUrls: the module config (answered gzipped, as the app's decoder reads it; the app's XOR key
 * is blank in this tree, so nothing is XORed), the log-upload order, and the token -> block ->
 * merge file upload. It keeps what it is sent: the configs per app id (tests may change them),
 * upload orders per device, and every merged file per upload key.
 */
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public final class ApmEndpoints {
    public static final String CONFIG = "/config/apm/v5/base";
    public static final String SERVICE = "/mermaid-apm-config-service";

    /** Module names the config service knows; a new app id gets each of them enabled. */
    private static final String[] MODULES = {"memory", "network", "flow", "fps", "startup", "pages", "cpu",
            "evilmethod", "inflate", "filesize", "io", "networkerror", "cdn", "appData", "bootNetMonitor"};

    private static final Map<Integer, JSONObject> configs = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> uploadOrders = new ConcurrentHashMap<>();
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private static final class Session {
        final String uploadKey;
        final long fileSize;
        final Map<String, byte[]> blocks = new ConcurrentHashMap<>();

        Session(String uploadKey, long fileSize) {
            this.uploadKey = uploadKey;
            this.fileSize = fileSize;
        }
    }

    private ApmEndpoints() {
    }

    public static void register(BackendServer s) {
        s.handle(CONFIG, ApmEndpoints::config);
        s.handle(SERVICE + "/v1/logupload", ApmEndpoints::logUpload);
        s.handle(SERVICE + "/upload/token/v2", r -> token(r, false));
        s.handle(SERVICE + "/upload/forceupload/token", r -> token(r, true));
        s.handle(SERVICE + "/upload/block/v2", ApmEndpoints::block);
        s.handle(SERVICE + "/upload/merge/v2", ApmEndpoints::merge);
    }

    /** The module configs served to an app id (created on first use with every module enabled). */
    public static synchronized JSONObject config(int appId) {
        JSONObject config = configs.get(appId);
        if (config == null) {
            try {
                config = new JSONObject().put("all", module(true).put("needUploadLocalFile", false)
                        .put("submitInterval", 3600000));
                for (String name : MODULES) {
                    config.put(name, module(true));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            configs.put(appId, config);
        }
        return config;
    }

    /** Orders the device to upload its local files once, under uploadKey. */
    public static void orderUpload(String deviceId, String uploadKey, String filePath) {
        try {
            uploadOrders.put(deviceId, new JSONObject().put("needUpload", true).put("uploadKey", uploadKey)
                    .put("filePath", filePath == null ? "" : filePath));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The files merged so far, by upload key. */
    public static Map<String, byte[]> uploads() {
        return uploads;
    }

    private static JSONObject module(boolean enable) throws JSONException {
        return new JSONObject().put("isEnable", enable).put("sampleRate", 1).put("sampleInterval", 10000)
                .put("isPreSample", false);
    }

    private static BackendServer.Response config(BackendServer.Request r) throws IOException {
        try {
            JSONObject request = new JSONObject(r.bodyText());
            int appId = request.optInt("appId");
            if (appId <= 0) {
                return BackendServer.Response.status(400);
            }
            JSONObject answer = new JSONObject().put("isConfigRefresh", false).put("config", config(appId));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(answer.toString().getBytes("UTF-8"));
            }
            return BackendServer.Response.bytes(out.toByteArray());
        } catch (JSONException e) {
            return BackendServer.Response.status(400);
        }
    }

    private static BackendServer.Response logUpload(BackendServer.Request r) {
        try {
            String deviceId = new JSONObject(r.bodyText()).optString("deviceId");
            JSONObject order = uploadOrders.remove(deviceId);
            JSONObject data = order != null ? order : new JSONObject().put("needUpload", false);
            return BackendServer.Response.json(new JSONObject().put("status", 200).put("data", data.toString()).toString());
        } catch (JSONException e) {
            return json(400, "bad request");
        }
    }

    private static BackendServer.Response token(BackendServer.Request r, boolean force) {
        try {
            JSONObject request = new JSONObject(r.bodyText());
            String uploadKey = force ? "force-" + UUID.randomUUID() : r.header("uploadKey");
            if (uploadKey == null || uploadKey.isEmpty() || !request.has("fileSize")
                    || request.optJSONObject("configRequestV2") == null) {
                return json(400, "missing uploadKey, fileSize or configRequestV2");
            }
            String token = UUID.randomUUID().toString();
            sessions.put(token, new Session(uploadKey, request.getLong("fileSize")));
            JSONObject data = new JSONObject().put("token", token).put("uploadKey", uploadKey)
                    .put("mermaid_apm_upload_serverIp", "127.0.0.1");
            return BackendServer.Response.json(new JSONObject().put("status", 200).put("data", data).toString());
        } catch (JSONException e) {
            return json(400, "bad request");
        }
    }

    private static BackendServer.Response block(BackendServer.Request r) throws IOException {
        Session session = session(r);
        if (session == null) {
            return json(401, "unknown token or upload key");
        }
        String blockId = UUID.randomUUID().toString();
        session.blocks.put(blockId, r.body);
        try {
            JSONObject data = new JSONObject().put("blockId", blockId);
            return BackendServer.Response.json(new JSONObject().put("status", 200).put("data", data.toString()).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static BackendServer.Response merge(BackendServer.Request r) {
        Session session = session(r);
        if (session == null) {
            return json(401, "unknown token or upload key");
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        List<String> missing = new ArrayList<>();
        for (String id : r.bodyText().split(",")) {
            byte[] block = session.blocks.get(id.trim());
            if (block == null) {
                missing.add(id);
            } else {
                file.write(block, 0, block.length);
            }
        }
        if (!missing.isEmpty() || file.size() != session.fileSize) {
            return json(400, "blocks missing " + missing + " or size " + file.size() + " != " + session.fileSize);
        }
        uploads.put(session.uploadKey, file.toByteArray());
        sessions.values().remove(session);
        return json(200, "merged");
    }

    private static Session session(BackendServer.Request r) {
        String token = r.header("mermaid-token");
        Session session = token == null ? null : sessions.get(token);
        return session != null && session.uploadKey.equals(r.header("uploadKey")) ? session : null;
    }

    private static BackendServer.Response json(int status, String msg) {
        try {
            return BackendServer.Response.json(new JSONObject().put("status", status).put("msg", msg).toString());
        } catch (JSONException e) {
            return BackendServer.Response.status(500);
        }
    }
}
