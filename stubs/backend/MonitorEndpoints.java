/*
 * Stand-in for the monitor servers: the xlog collector (log files, multipart, and single
 * gzip-packed sync records) and the server-time endpoint. Registered on BackendServer; the app
 * reaches it through LogUploadPolicy.baseUrl and ServerTime.timeUrl.
 */
package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public final class MonitorEndpoints {
    public static final String LOG_FILES = "/collector/xl/v2";
    public static final String SYNC_LOG = "/collector/xls/v1";
    public static final String SERVER_TIME = "/config/ts/v1/currTime";

    /** Log files received, by name, oldest first. */
    public static final Map<String, String> FILES = new LinkedHashMap<>();
    /** Sync records received, unpacked (the common JSON followed by the record). */
    public static final List<String> SYNC_RECORDS = new CopyOnWriteArrayList<>();
    /** How far this server's clock is ahead of the host's. */
    public static volatile long clockAheadMillis;

    public static void register(BackendServer s) {
        // keeps every file part and names them back in "msg", so the client deletes what arrived
        s.handle(LOG_FILES, request -> {
            List<String> names = new ArrayList<>();
            for (Part part : multipart(request)) {
                if (part.fileName != null) {
                    synchronized (FILES) {
                        FILES.put(part.fileName, new String(part.data, StandardCharsets.UTF_8));
                    }
                    names.add(part.fileName);
                }
            }
            return BackendServer.Response.json("{\"ret\":0,\"msg\":\"" + String.join(",", names) + "\"}");
        });
        s.handle(SYNC_LOG, request -> {
            byte[] packed = request.body;
            for (Part part : multipart(request)) {
                if ("log".equals(part.name)) {
                    packed = part.data;
                }
            }
            byte[] plain = gunzip(packed);
            if (plain.length < 2) {
                return BackendServer.Response.status(400);
            }
            SYNC_RECORDS.add(new String(plain, 2, plain.length - 2, StandardCharsets.UTF_8));
            return BackendServer.Response.json("{\"ret\":0,\"size\":" + plain.length + "}");
        });
        s.handle(SERVER_TIME, request ->
                BackendServer.Response.json("{\"ret\":0,\"data\":" + (System.currentTimeMillis() + clockAheadMillis) + "}"));
    }

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    public static List<Part> multipart(BackendServer.Request request) {
        List<Part> parts = new ArrayList<>();
        String type = request.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] delimiter = ("--" + type.substring(at + 9).split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.body;
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart > body.length) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] data = new byte[next - 2 - (headersEnd + 4)];
            System.arraycopy(body, headersEnd + 4, data, 0, data.length);
            parts.add(new Part(attribute(headers, "name"), attribute(headers, "filename"), data));
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
