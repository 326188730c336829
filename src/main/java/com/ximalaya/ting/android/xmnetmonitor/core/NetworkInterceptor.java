/*
 * For each OkHttp call, reads the current level once and builds one multi-line text. The text
 * holds the request line, the headers and the bodies the level allows, and then the response line
 * with the elapsed time. The whole text goes to the static logger in one emit. Bodies are read
 * only when they look textual and fit within 1 MiB. The response is peeked, so the caller still
 * receives an unread body. Level and logger are static, so one setting applies to every instance.
 */
package com.ximalaya.ting.android.xmnetmonitor.core;

import com.ximalaya.ting.android.xmnetmonitor.networkcapture.NetworkCaptureReporter;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request and response through the configured Logger, in the detail the static Level
 * asks for. At BODY the exchange is also handed to NetworkCaptureReporter as one JSON message.
 */
public class NetworkInterceptor implements Interceptor {

    /**
     * Declaration order matters: the compareTo checks against HEADERS also pass for BODY, so
     * headers are written at both levels.
     */
    public enum Level {NONE, BASIC, HEADERS, BODY}

    public interface Logger {
        void log(String message);
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * MAX_BODY is 1,048,576 bytes. Request bodies declaring more than this are skipped, and
     * response bodies are cut to it.
     */
    private static final long MAX_BODY = 1024 * 1024;

    /**
     * NONE until setLevel is called; the field is read once per call.
     */
    private static volatile Level sLevel = Level.NONE;
    private static volatile Logger sLogger;

    public static void setLevel(Level level) {
        // A null level resets to NONE.
        sLevel = level == null ? Level.NONE : level;
    }

    public static void setLogger(Logger logger) {
        sLogger = logger;
    }

    /**
     * Reading the level once keeps a single exchange's output consistent if the level changes
     * midway.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Level level = sLevel;
        Request request = chain.request();
        if (level == Level.NONE) {
            // NONE passes the call straight through, with no logging and no capture.
            return chain.proceed(request);
        }
        StringBuilder out = new StringBuilder();
        out.append("--> ").append(request.method()).append(' ').append(request.url()).append('\n');
        String requestBody = null;
        if (level.compareTo(Level.HEADERS) >= 0) {
            appendHeaders(out, request.headers());
        }
        if (level == Level.BODY && request.body() != null) {
            requestBody = readRequestBody(request.body());
            if (requestBody != null) {
                out.append(requestBody).append('\n');
            }
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            out.append("<-- HTTP FAILED: ").append(e).append('\n');
            emit(out.toString());
            throw e;
        }
        // Integer division truncates, so 2,900,000 ns gives 2 ms; the time covers proceeding down
        // the chain, not the body reads.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        out.append("<-- ").append(response.code()).append(' ').append(response.message()).append(' ')
                .append(request.url()).append(" (").append(tookMs).append("ms)\n");
        if (level.compareTo(Level.HEADERS) >= 0) {
            appendHeaders(out, response.headers());
        }
        String responseBody = null;
        if (level == Level.BODY && response.body() != null) {
            // peekBody copies up to MAX_BODY bytes into a separate body and leaves the original
            // unread for the caller; a peek that is not text is not logged.
            ResponseBody peeked = response.peekBody(MAX_BODY);
            if (isText(peeked.contentType())) {
                responseBody = peeked.string();
                out.append(responseBody).append('\n');
            }
        }
        emit(out.toString());
        // Capture happens only at BODY. A body that was not read stays null, and JSONObject.put
        // with a null value removes the key, so that key is absent from the JSON.
        if (level == Level.BODY) {
            try {
                JSONObject json = new JSONObject();
                json.put("method", request.method());
                json.put("code", response.code());
                json.put("duration", tookMs);
                json.put("requestHeaders", request.headers().toString());
                json.put("requestBody", requestBody);
                json.put("responseHeaders", response.headers().toString());
                json.put("responseBody", responseBody);
                NetworkCaptureReporter.report(request.url().toString(), json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    private static void emit(String text) {
        // The logger is read once; with none set, the text is built but dropped.
        Logger logger = sLogger;
        if (logger != null) {
            logger.log(text);
        }
    }

    private static void appendHeaders(StringBuilder out, Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            out.append(headers.name(i)).append(": ").append(headers.value(i)).append('\n');
        }
    }

    private static String readRequestBody(RequestBody body) throws IOException {
        // A contentLength of -1 (unknown length) passes the size test, so such a body is read
        // whole.
        if (!isText(body.contentType()) || body.contentLength() > MAX_BODY) {
            return null;
        }
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        MediaType type = body.contentType();
        // The charset comes from the content type, with UTF-8 when the type is missing or names
        // none.
        Charset charset = type == null ? UTF8 : type.charset(UTF8);
        return buffer.readString(charset);
    }

    private static boolean isText(MediaType type) {
        // A missing type counts as text. The subtype match is loose:
        // application/x-www-form-urlencoded and multipart/form-data both match "form", while
        // image/png matches nothing.
        if (type == null) {
            return true;
        }
        String sub = type.subtype();
        return "text".equals(type.type()) || sub.contains("json") || sub.contains("xml")
                || sub.contains("form") || sub.contains("javascript");
    }
}
