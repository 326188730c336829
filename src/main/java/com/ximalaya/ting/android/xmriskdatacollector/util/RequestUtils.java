/*
 * Sends collected risk data to a collection endpoint and looks up the device's public IP address.
 * request passes the JSON through the config's callback, gzips the result and POSTs it. The client
 * comes from the config's okHttpClientProxy, or is built fresh, and in both cases is capped at
 * 15-second connect and read timeouts. requestIp walks a list of lookup URLs one index at a time
 * and accepts the first reply that yields a dotted-quad address. Once the list is used up, it
 * falls back to the Wi-Fi address. All state is static, and IP_PLATFORMS is read again on every
 * no-index requestIp call.
 */
package com.ximalaya.ting.android.xmriskdatacollector.util;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmriskdatacollector.RiskDataConfig;
import com.ximalaya.ting.android.xmriskdatacollector.network.NetworkUtils;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class RequestUtils {
    private static final String TAG = RequestUtils.class.getSimpleName();

    /**
     * Milliseconds, applied to both the connect and read timeouts of every client built here,
     * including clients derived from the proxy's.
     */
    private static final int TIME_OUT = 15000;

    /**
     * Matches a whole string of four dot-separated numbers of up to three digits, with the
     * 2[0-4]\d and 25[0-5] branches covering values up to 255. It is used with matches(), so
     * surrounding text or whitespace makes the match fail.
     */
    private static final Pattern IP_PATTERN = Pattern.compile("(([0,1]?\\d?\\d|2[0-4]\\d|25[0-5])\\.){3}([0,1]?\\d?\\d|2[0-4]\\d|25[0-5])");

    /** Public IP lookup sites, asked in order; a setting, so they can be pointed elsewhere. */
    public static String[] IP_PLATFORMS = new String[] {
            "http://pv.sohu.com/cityjson?ie=utf-8",
            "http://ip-api.com/json/?lang=zh-CN",
            "https://api.ip.sb/ip",
    };

    /***
     * 数据加密
     */
    private static byte[] encryptData(RiskDataConfig riskDataConfig, String requestJson) {
        // Null is the failure signal. It is returned when the config or callback is missing, when
        // the callback returns null, or when compression throws, and request then returns false
        // without touching the network.
        byte[] requestData = null;
        if (riskDataConfig == null || riskDataConfig.riskDataCallback == null) return requestData;
        try {
            String encryString = riskDataConfig.riskDataCallback.getRc6Data(requestJson); //对数据进行rc6加密
            if (encryString == null) return requestData;
            // Uses the platform default charset, which is UTF-8 on Android.
            byte[] data = encryString.getBytes();
            requestData = GzipUtils.compress(data);//进行压缩
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestData;
    }

    private static void decryptData(byte[] data) {
        try {
            byte[] data_temp = GzipUtils.decompress(data);
            String str = new String(data_temp, "UTF-8");
            String str1 = URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 进行加密后请求
     *
     * @param requestJson 请求参数
     */
    public static boolean request(String requestJson, RiskDataConfig riskDataConfig) {
        log(riskDataConfig, requestJson);
        // A null here means nothing could be produced to send, so false is returned before any
        // client is built.
        byte[] requestData = encryptData(riskDataConfig, requestJson);
        if (requestData == null) return false;
        Response response = null;
        try {
            // The built-in endpoint is used unless the proxy reports a non-empty server URL. In
            // that case the proxy's URL replaces it, both for choosing the client and as the
            // request target.
            String androidUrl = getUrl();
            OkHttpClient okHttpClient = null;
            if (riskDataConfig != null && riskDataConfig.okHttpClientProxy != null) {
                String url = riskDataConfig.okHttpClientProxy.getServerUrl();
                if (TextUtils.isEmpty(url)) {
                    url = androidUrl;
                } else {
                    androidUrl = url;
                }
                okHttpClient = riskDataConfig.okHttpClientProxy.getOkHttpClient(url);
            }
            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                        .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                        .build();
            } else {
                // newBuilder() derives a separate client that shares the proxy client's settings
                // but overrides the timeouts, so the proxy's own client keeps its configuration.
                okHttpClient = okHttpClient.newBuilder()
                        .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                        .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                        .build();
            }
            // The body carries the gzipped bytes labelled application/json, and addHeaders then
            // sets a Content-Type header of its own on the request.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestData);
            Request.Builder builder = new Request.Builder()
                    .url(androidUrl);
            addHeaders(builder, riskDataConfig);

            builder.method("POST", body);
            Request request = builder.build();
            // This is a synchronous call that blocks the calling thread for up to the timeouts, so
            // request has to run off the Android main thread.
            response = okHttpClient.newCall(request).execute();//执行
            // Only 2xx responses count as success, and the body is read only for debug logging.
            // Any other status falls through to return false.
            if (response.isSuccessful()) {
                if (riskDataConfig != null && riskDataConfig.isDebug) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        log(riskDataConfig, androidUrl + " : " + responseBody.string());
                    }
                }
                return true;
            }
        } catch (EOFException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the body releases the underlying connection whether or not the body was
            // read.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
        return false;
    }

    /**
     * Logs only when the config is in debug mode and the message is non-empty, so callers can call
     * it unconditionally.
     */
    private static void log(RiskDataConfig riskDataConfig, String message) {
        if (riskDataConfig != null && riskDataConfig.isDebug) {
            if (!TextUtils.isEmpty(message)) {
                Logger.log(TAG, "xmriskdatacollector:   " + message);
            }
        }
    }

    /**
     * header() replaces any earlier value under the same name, so each header set here ends up
     * with exactly one value.
     */
    private static void addHeaders(Request.Builder builder, RiskDataConfig riskDataConfig) {
        builder.header("Content-Type", "text/json;charset=utf-8");
        if (riskDataConfig != null && riskDataConfig.okHttpClientProxy != null) {
            builder.header("User-Agent", riskDataConfig.okHttpClientProxy.getUserAgent());
        }
        if (riskDataConfig != null && riskDataConfig.okHttpClientProxy != null) {
            builder.header("Cookie", riskDataConfig.okHttpClientProxy.getCookie(getUrl()));
        }
        builder.header("xdcs-detect-request", "");
        builder.header("x-tId", "");
        builder.header("x-pId", "");
        builder.header("x-sId", "");
        builder.header("x-viewId", "");
        builder.header("x-gw-req-Id", "");
        builder.header("x-monId", "");
        builder.header("x-mPId", "");
        builder.header("X-Sampled", "");
        builder.header("X-B3-Client-Ip", "");
        builder.header("X-B3-Caller_Service-Id", "");
        builder.header("X-B3-clientApp-Id", "");
        builder.header("isolation", "");
        builder.header("peak-request", "");
        builder.header("peak-fall", "");
        builder.header("x-abtest-bucketIds", "");
        builder.header("x-clientIp", "");
    }

    /**
     * Built-in endpoint. request uses it unless the proxy gives a non-empty server URL, and
     * addHeaders always passes it to the cookie lookup.
     */
    public static String getUrl() {
        return "http://risk-collector" + ".example/api/v1/endata";
    }

    /**
     * Same client selection as in request, except the proxy is asked with the given URL as is.
     * requestIp calls it once per lookup URL.
     */
    private static OkHttpClient getOkHttpClient(RiskDataConfig riskDataConfig, String androidUrl) {
        OkHttpClient okHttpClient = null;
        if (riskDataConfig != null && riskDataConfig.okHttpClientProxy != null) {
            okHttpClient = riskDataConfig.okHttpClientProxy.getOkHttpClient(androidUrl);
        }
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                    .build();
        } else {
            okHttpClient = okHttpClient.newBuilder()
                    .connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                    .readTimeout(TIME_OUT, TimeUnit.MILLISECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Starts the chain at the first entry of IP_PLATFORMS.
     */
    public static String requestIp(RiskDataConfig riskDataConfig) {
       return requestIp(riskDataConfig, IP_PLATFORMS, 0);
    }

    /**
     * Each failed attempt recurses with index + 1, so the depth is at most the array length plus
     * one, and every path ends with either an address string or the Wi-Fi fallback. For example,
     * with three URLs, suppose index 0 returns JSON without a valid address and index 1 times out.
     * Index 2 is then tried, and if it also fails, index 3 hits the bounds check and returns
     * NetworkUtils.getWifiIpAddress().
     */
    public static String requestIp(RiskDataConfig riskDataConfig, String[] platformArray, int index) {
        // An empty or null list, or an index past its end, returns the local Wi-Fi address without
        // making any request.
        if (platformArray == null || platformArray.length == 0) {
            return NetworkUtils.getWifiIpAddress();
        }
        if (index >= platformArray.length) {
            return NetworkUtils.getWifiIpAddress();
        }
        String serverUrl = platformArray[index];
        try {
            OkHttpClient okHttpClient = getOkHttpClient(riskDataConfig, serverUrl);
            Request.Builder builder = new Request.Builder()
                    .url(serverUrl);
            builder.method("GET", null);
            Request request = builder.build();
            Response response = okHttpClient.newCall(request).execute();//执行
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    String data = responseBody.string();
                    log(riskDataConfig, serverUrl + " : " + data);
                    if (!TextUtils.isEmpty(data)) {
                        int left = data.indexOf("{");
                        int right = data.indexOf("}");
                        if (left != -1 && right != -1) {
                            JSONObject jsonObject = new JSONObject(data.substring(left, right + 1));
                            // Two reply shapes are recognised, a cip field or a query field.
                            // Either one must fully match IP_PATTERN, or the next URL is tried.
                            if (jsonObject.has("cip")) {
                                String cip = jsonObject.optString("cip");
                                if (TextUtils.isEmpty(cip) || !IP_PATTERN.matcher(cip).matches()) {
                                    return requestIp(riskDataConfig, platformArray, index + 1);
                                } else {
                                    return cip;
                                }
                            } else if (jsonObject.has("query")) {
                                String cip = jsonObject.optString("query");
                                if (TextUtils.isEmpty(cip) || !IP_PATTERN.matcher(cip).matches()) {
                                    return requestIp(riskDataConfig, platformArray, index + 1);
                                } else {
                                    return cip;
                                }
                            } else {
                                return requestIp(riskDataConfig, platformArray, index + 1);
                            }
                        } else {
                            // Replies without braces are treated as a bare address. Trimming drops
                            // the trailing newline that would otherwise make matches() fail.
                            data = data.trim();
                            if (IP_PATTERN.matcher(data).matches()) {
                                return data;
                            } else {
                                return requestIp(riskDataConfig, platformArray, index + 1);
                            }
                        }
                    }
                }
            }else {
                return requestIp(riskDataConfig, platformArray, index + 1);
            }
        } catch (Exception e) {
            // Any exception, including timeouts and JSON parse errors, moves on to the next URL
            // instead of ending the lookup.
            log(riskDataConfig,e.getMessage());
            return requestIp(riskDataConfig, platformArray, index + 1);
        }
        // Reached when a successful response has a null or empty body.
        return requestIp(riskDataConfig, platformArray, index + 1);
    }

}
