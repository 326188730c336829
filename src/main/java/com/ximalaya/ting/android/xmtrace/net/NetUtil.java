/*
 * Sends trace data and fetches configuration over HTTP with OkHttp, starting from the client and
 * extra headers of a TraceEnvironment when one is given and a fresh client otherwise. uploadJson
 * posts a byte array that GzipRequestInterceptor compresses on the way out, then writes the switch
 * state, last success time, delay and sample rate from the response headers into the UbtSwitch
 * singleton. downloadBytes (GET) and postJsonForString (POST of a JSON string) make at most two
 * attempts, treating any non-200 status as a retryable EOFException. Both drain the body through
 * readAllBytes. All three methods block the calling thread on Call.execute.
 */
package com.ximalaya.ting.android.xmtrace.net;

import android.text.TextUtils;

import com.ximalaya.ting.android.timeutil.ServerTime;
import com.ximalaya.ting.android.xmtrace.TraceEnvironment;
import com.ximalaya.ting.android.xmtrace.UbtSwitch;
import com.ximalaya.ting.android.xmtrace.exception.ConfigNotUpdatedException;
import com.ximalaya.ting.android.xmtrace.exception.ServiceUnavailableException;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public final class NetUtil {

    /**
     * Returns the response body on success and null when the switch forbids uploads, the URL is
     * empty, the status is not successful, or a swallowed failure occurs. Only a non-EOF
     * IOException without a 5xx response reaches the caller. There is no retry loop here.
     */
    public static String uploadJson(byte[] origin, String urlSpec, TraceEnvironment env) throws IOException {
        AppMethodBeat.i(5540);
        if (!UbtSwitch.getInstance().isAllowed()) {
            AppMethodBeat.o(5540);
            return null;
        }
        if (TextUtils.isEmpty(urlSpec)) {
            AppMethodBeat.o(5540);
            return null;
        }
        IOException exception = null;
        Response response = null;
        // Set only on the success path, so the finally block can tell whether the server time
        // still needs syncing.
        boolean isTimeSynced = false;
        try {
            Map<String, String> headers = null;
            OkHttpClient baseClient = null;
            if (env != null) {
                baseClient = env.getHttpClient();
                headers = env.getExtraParams();
            }
            OkHttpClient.Builder builder = baseClient == null
                    ? new OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS)
                    : baseClient.newBuilder();
            // The gzip interceptor is appended after any application interceptors the environment
            // client already has, so those see the uncompressed body.
            OkHttpClient client = builder.addInterceptor(new GzipRequestInterceptor()).connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
            RequestBody body = RequestBody.create(MediaType.parse("text/json;charset=utf-8"), origin);
            // Extra headers are added with addHeader, not header, so an extra Content-Type entry
            // gives a second value rather than replacing this one.
            Request.Builder reqBuilder = new Request.Builder().url(urlSpec).addHeader("Content-Type", "text/json;charset=utf-8").method("POST", body);
            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    reqBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            Call call = client.newCall(reqBuilder.build());
            response = call.execute();
            // The switch header is read before checking success, so an error response can still
            // change UbtSwitch.state.
            String state = response.header(UbtSwitch.SWITCH_HEADER);
            if (!TextUtils.isEmpty(state)) {
                UbtSwitch.getInstance().state = state;
            }
            if (response.isSuccessful()) {
                String result = response.body().string();
                UbtSwitch ubtSwitch = UbtSwitch.getInstance();
                ubtSwitch.lastSuccessTime = ServerTime.getServerTime();
                // Clearing the failure start and duration resets any failure window that UbtSwitch
                // tracks once an upload gets through.
                ubtSwitch.failStartTime = 0L;
                ubtSwitch.failDuration = 0L;
                isTimeSynced = true;
                int delay = 0;
                int count;
                String nextDelay = response.header("xlog.nextDelay");
                String upNum = response.header("xlog.upNum");
                nextDelay = nextDelay == null ? "0" : nextDelay;
                upNum = upNum == null ? "0" : upNum;
                // Both values default to "0" when the header is absent. Example: nextDelay "5",
                // upNum "x" leaves delay at 5 and count at 0, because delay is parsed before the
                // second parse throws. nextDelay "abc" leaves both at 0.
                try {
                    delay = Integer.parseInt(nextDelay);
                    count = Integer.parseInt(upNum);
                } catch (Exception e) {
                    e.printStackTrace();
                    count = 0;
                }
                // The parsed nextDelay goes into UbtSwitch.count, while upNum becomes the sample
                // rate.
                UbtSwitch.getInstance().count = delay;
                UbtSwitch.getInstance().setSampleRate(count);
                AppMethodBeat.o(5540);
                return result;
            }
        } catch (EOFException e) {
            TraceLog.debug("NetUtil", "连接网络失败，正在重试 " + e.getMessage());
        } catch (IOException e) {
            // An IOException with a 5xx response in hand is swallowed. Any other IOException is
            // kept and rethrown after the finally block, so time syncing still runs first.
            if ((response != null) && (response.code() >= 500 && response.code() <= 599)) {
                TraceLog.debug("NetUtil", "Service Unavailable " + e.getMessage());
            } else {
                exception = e;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path past the early returns except a successful upload, which has
            // already stamped lastSuccessTime.
            if (!isTimeSynced) {
                UbtSwitch.getInstance().syncServerTime(ServerTime.getServerTime()); // 同步时间
            }
        }
        if (exception != null) {
            AppMethodBeat.o(5540);
            throw exception;
        }
        AppMethodBeat.o(5540);
        return null;
    }

    /**
     * Returns the body bytes on a 200, or null after two failed attempts. A 304 surfaces as
     * ConfigNotUpdatedException. Any other IOException propagates, converted to
     * ServiceUnavailableException when the response held then has a 5xx status, with its
     * Retry-After header.
     */
    public static byte[] downloadBytes(String urlSpec, TraceEnvironment env) throws IOException, ServiceUnavailableException, ConfigNotUpdatedException {
        AppMethodBeat.i(5541);
        byte[] result = null;
        OkHttpClient client = null;
        Map<String, String> headers = null;
        Response response = null;
        InputStream input = null;
        int try_count = 0;
        boolean try_again = true;
        // Example: a 502 and then a 500 make two EOFExceptions, try_count reaches 2, the loop ends
        // and null is returned.
        while (try_count < 2 && try_again) {
            try {
                // The client and headers are read from env again on each attempt. Without env, the
                // second attempt rebuilds from the client built on the first.
                if (env != null) {
                    client = env.getHttpClient();
                    headers = env.getExtraParams();
                }
                OkHttpClient.Builder builder = client == null
                        ? new OkHttpClient.Builder().connectTimeout(30 * 1000L, TimeUnit.MILLISECONDS).readTimeout(30 * 1000L, TimeUnit.MILLISECONDS)
                        : client.newBuilder().connectTimeout(30 * 1000L, TimeUnit.MILLISECONDS).readTimeout(30 * 1000L, TimeUnit.MILLISECONDS);
                client = builder.build();
                Request.Builder reqBuilder = new Request.Builder().url(urlSpec).method("GET", null);
                if (headers != null && headers.size() > 0) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        reqBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                Call call = client.newCall(reqBuilder.build());
                response = call.execute();
                // This must be checked before the 200 branch, because 304 is not a successful
                // status for OkHttp and would otherwise be retried as a failure.
                if (response.code() == 304) {
                    AppMethodBeat.o(5541);
                    throw new ConfigNotUpdatedException("服务器没有更新的配置文件，不需要下载");
                } else if (response.code() == 200 && response.isSuccessful()) {
                    input = response.body().byteStream();
                    // success
                    byte[] data = readAllBytes(input);
                    // Nulling the stream after closing keeps the finally block from closing it a
                    // second time.
                    input.close();
                    input = null;
                    result = data;
                    try_again = false;
                } else {
                    AppMethodBeat.o(5541);
                    // Every other status, 5xx included, becomes an EOFException, which the catch
                    // below counts as a failed attempt and retries.
                    throw new EOFException();
                }
            } catch (EOFException e) {
                TraceLog.debug("NetUtil", "连接网络失败，正在重试 " + e.getMessage());
                try_count++;
            } catch (IOException e) {
                if (response != null && (response.code() >= 500 && response.code() <= 599)) {
                    ServiceUnavailableException unavailableException = new ServiceUnavailableException("Service Unavailable", response.header("Retry-After"));
                    AppMethodBeat.o(5541);
                    throw unavailableException;
                } else {
                    AppMethodBeat.o(5541);
                    throw e;
                }
            } catch (ConfigNotUpdatedException e) {
                AppMethodBeat.o(5541);
                throw e;
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (try_count >= 2) {
            TraceLog.verbose("NetUtil", "连接服务器失败，请求重试次数： " + String.valueOf(try_count));
        }

        AppMethodBeat.o(5541);
        return result;
    }

    /**
     * Behaves like downloadBytes, but posts the JSON and decodes a 200 body as UTF-8. It has no
     * 304 handling, and it returns null after two non-200 replies.
     */
    public static String postJsonForString(String urlSpec, String json, TraceEnvironment env) throws IOException, ServiceUnavailableException, ConfigNotUpdatedException {
        AppMethodBeat.i(5542);
        OkHttpClient client = null;
        Map<String, String> headers = null;
        Response response = null;
        InputStream input = null;
        int try_count = 0;
        boolean try_again = true;
        // Unlike downloadBytes, try_count is incremented in finally, so each attempt counts
        // whichever branch it leaves by.
        while (try_count < 2 && try_again) {
            try {
                if (env != null) {
                    client = env.getHttpClient();
                    headers = env.getExtraParams();
                }
                OkHttpClient.Builder builder = client == null
                        ? new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS)
                        : client.newBuilder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS);
                client = builder.build();
                // The body is sent uncompressed, because this client has no gzip interceptor.
                Request.Builder reqBuilder = new Request.Builder().url(urlSpec).method("POST", RequestBody.create(MediaType.parse("application/json"), json));
                if (headers != null && headers.size() > 0) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        reqBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                Call call = client.newCall(reqBuilder.build());
                response = call.execute();
                if (response.code() == 200 && response.isSuccessful()) {
                    input = response.body().byteStream();
                    // success
                    byte[] data = readAllBytes(input);
                    input.close();
                    input = null;
                    try_again = false;
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    String result = new String(data, "utf-8");
                    AppMethodBeat.o(5542);
                    return result;
                } else {
                    AppMethodBeat.o(5542);
                    throw new EOFException();
                }
            } catch (EOFException e) {
                // The exception is only logged. The finally increment then decides whether a
                // second attempt is made.
                TraceLog.debug("NetUtil", "连接网络失败，正在重试 " + e.getMessage());
            } catch (IOException e) {
                if (response != null && (response.code() >= 500 && response.code() <= 599)) {
                    ServiceUnavailableException unavailableException = new ServiceUnavailableException("Service Unavailable", response.header("Retry-After"));
                    AppMethodBeat.o(5542);
                    throw unavailableException;
                } else {
                    AppMethodBeat.o(5542);
                    throw e;
                }
            } finally {
                try_count++;
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (try_count >= 2) {
            TraceLog.verbose("NetUtil", "连接服务器失败，请求重试次数： " + String.valueOf(try_count));
        }
        AppMethodBeat.o(5542);
        return null;
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1. An empty stream gives a zero-length
     * array. The stream is left open, and callers close it.
     */
    private static byte[] readAllBytes(InputStream input) throws IOException {
        AppMethodBeat.i(5543);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nReaded = 0;
        byte[] buf = new byte[8192];
        while ((nReaded = input.read(buf, 0, buf.length)) != -1) {
            buffer.write(buf, 0, nReaded);
        }
        buffer.flush();
        byte[] result = buffer.toByteArray();
        AppMethodBeat.o(5543);
        return result;
    }

    /**
     * Gzip-compresses request bodies that do not already declare a Content-Encoding.
     */
    static final class GzipRequestInterceptor implements Interceptor {

        @Override
        public final Response intercept(Chain chain) throws IOException {
            AppMethodBeat.i(5530);
            Request originalRequest = chain.request();
            // Requests without a body, such as GETs, and requests that already declare an encoding
            // pass through untouched, so they are never compressed twice.
            if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
                Response response = chain.proceed(originalRequest);
                AppMethodBeat.o(5530);
                return response;
            }
            // The original method is kept, and only the body and the Content-Encoding header
            // change.
            Request compressedRequest = originalRequest.newBuilder().header("Content-Encoding", "gzip").method(originalRequest.method(), gzip(originalRequest.body())).build();
            Response response = chain.proceed(compressedRequest);
            AppMethodBeat.o(5530);
            return response;
        }

        private RequestBody gzip(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    AppMethodBeat.i(5470);
                    // The original media type is kept, so the server sees for example text/json
                    // together with Content-Encoding gzip.
                    MediaType contentType = body.contentType();
                    AppMethodBeat.o(5470);
                    return contentType;
                }

                @Override
                public long contentLength() {
                    // The compressed size is unknown until the body is written, so -1 makes OkHttp
                    // send the body with chunked transfer encoding.
                    return -1;
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    AppMethodBeat.i(5471);
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    // Closing the gzip sink writes the gzip trailer. Without it the server would
                    // receive a truncated stream.
                    gzipSink.close();
                    AppMethodBeat.o(5471);
                }
            };
        }
    }
}
