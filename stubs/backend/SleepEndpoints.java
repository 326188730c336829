/*
 * Stand-in for the sleep-record server (head-space-app-explore/sleepAudioRecord): it keeps each
 * record it is posted (url of the uploaded recording, startTimestamp, endTimestamp) and answers
 * {"ret":0,"record":true}. A record without a url or with a span that ends before it starts is
 * refused with {"ret":400,"msg":...} and not kept.
 */
package backend;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SleepEndpoints {
    public static final String RECORD = "/head-space-app-explore/sleepAudioRecord";

    /** Kept records: url, startTimestamp, endTimestamp. */
    public static final List<Map<String, String>> RECORDS = new CopyOnWriteArrayList<>();

    public static void register(BackendServer s) {
        s.handle(RECORD, request -> {
            String url = request.param("url");
            long start = parseLong(request.param("startTimestamp"));
            long end = parseLong(request.param("endTimestamp"));
            if (url == null || url.isEmpty() || "null".equals(url) || end < start) {
                return BackendServer.Response.json("{\"ret\":400,\"msg\":\"invalid sleep record\"}");
            }
            Map<String, String> record = new ConcurrentHashMap<>();
            record.put("url", url);
            record.put("startTimestamp", String.valueOf(start));
            record.put("endTimestamp", String.valueOf(end));
            RECORDS.add(record);
            return BackendServer.Response.json("{\"ret\":0,\"record\":true}");
        });
    }

    private static long parseLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
