/*
 * Shared base for page HTTP actions: it turns page params into an OkHttp Request, sends it
 * asynchronously and routes the outcome back to the page callback. Three static maps, shared by
 * all instances, link each in-flight Request to its callback, to its RequestConfig and, per page,
 * to the list of requests that page started. executeRequest fills all three before dispatch, and
 * deliverResult empties them when a response or failure arrives. attachPage drops a page's
 * entries, so results that arrive later for that page are not delivered.
 */
package com.ximalaya.ting.android.openplatform.jssdk.request.http;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.HybridEnvironment;
import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction.Callback;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.hybridview.http.HttpCodeResult;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractHttpRequest extends PageJsAction {
    /**
     * Keyed by the Request object itself. An entry lives from executeRequest until deliverResult
     * or attachPage removes it, and once it is removed, a later result for that request is
     * dropped.
     */
    private static Map<Request, Callback> pendingCalls;
    /**
     * Lets attachPage find every request a page started; each page's list is created on first use.
     */
    private static Map<HybridPage, List<Request>> callsByPage;
    /**
     * Holds the config that deliverResult needs for dataType, the log fields and the owning page.
     */
    private static Map<Request, RequestConfig> configsByCall;

    static {
        AppMethodBeat.i(39937);
        pendingCalls = new HashMap<>();
        callsByPage = new HashMap<>();
        configsByCall = new HashMap<>();
        AppMethodBeat.o(39937);
    }

    /**
     * Hands the outcome of a finished request to its callback and forgets the request.
     */
    private static void deliverResult(Request request, int code, String responseText, long size) {
        String message = responseText;
        AppMethodBeat.i(39936);
        // Nothing happens unless the request is still pending. After attachPage has cleared it,
        // the callback lookup misses and the result is dropped.
        if (pendingCalls != null && !pendingCalls.isEmpty() && request != null) {
            Callback callback = pendingCalls.remove(request);
            if (callback != null) {
                int errCode;
                // A code of 604 gives errCode -1 and keeps the raw text as the message. Every
                // other code, including HTTP codes of 400 and above, gives errCode 0 and leaves
                // the status to the code value.
                if (code == 604) {
                    errCode = -1;
                } else {
                    String msg;
                    // Only text that starts with "{" after trimming is parsed, and its "msg" field
                    // becomes the message; malformed JSON leaves msg empty.
                    if (!TextUtils.isEmpty(responseText) && responseText.trim().startsWith("{")) {
                        try {
                            JSONObject object = new JSONObject(responseText);
                            msg = object.optString("msg", "");
                            // When the parsed object has the checked field equal to 50, the code
                            // is rewritten to 401, which counts as an error code in the test
                            // below.
                            if (object.has("") && object.optInt("") == 50) {
                                code = 401;
                            }
                        } catch (JSONException ignored) {
                            msg = "";
                        }
                    } else {
                        msg = "";
                    }
                    // Error responses without a message keep the raw response text
                    if (code < 400 || !TextUtils.isEmpty(msg)) {
                        // E.g. code 200 with body {"msg":"ok"} gives "ok", code 200 with plain
                        // text gives an empty message, and code 500 with plain text keeps that
                        // text.
                        message = msg;
                    }
                    errCode = 0;
                }
                // The config is stored and removed together with the callback, so it is present
                // whenever the callback was found.
                RequestConfig config = configsByCall.get(request);
                // A dataType of "string" selects the result form without the status code; any
                // other value, including an empty one, also passes the code.
                callback.invoke("string".equals(config.dataType)
                        ? new HttpCodeResult(errCode, message, responseText)
                        : new HttpCodeResult(errCode, code, message, responseText));

                // The map collects the component, page and url fields plus the outcome. A success
                // records the status and size, and a failure records the message and code.
                Map<String, Object> cflog = new HashMap<>();
                cflog.put("compid", config.component == null ? "" : config.component.id);
                cflog.put("compv", config.component != null ? config.component.version : "");
                cflog.put("pageid", config.pageId);
                cflog.put("url", config.url);
                cflog.put("", HybridEnvironment.getRootPath());
                if (errCode == 0 && code < 400) {
                    cflog.put("note", "statucode = " + code);
                    cflog.put("size", size);
                } else {
                    cflog.put("note", message);
                    cflog.put("code", code);
                }
                HybridPage page = config.page;
                // The config entry is removed first, and only if it was still there is the request
                // taken out of its page's list, which keeps the three maps in step.
                if (request != null && !configsByCall.isEmpty() && configsByCall.remove(request) != null) {
                    List<Request> pageCalls = callsByPage.get(page);
                    if (pageCalls != null && !pageCalls.isEmpty()) {
                        pageCalls.remove(request);
                    }
                }
            }
        }
        AppMethodBeat.o(39936);
    }

    /**
     * Sets user-agent to the app name, followed by a space and the shared request user agent when
     * one is available, then writes every entry of the map onto the builder. A same-named header
     * is replaced, and a failure fetching the user agent leaves just the app name. The passed map
     * gains the user-agent entry, and a null builder returns null.
     */
    private static Request.Builder addCommonHeaders(Request.Builder builder, Map<String, String> headers) {
        AppMethodBeat.i(39931);
        if (builder == null) {
            AppMethodBeat.o(39931);
            return null;
        }
        if (headers == null) {
            headers = new HashMap<>();
        }
        String userAgent = "";
        try {
            userAgent = CommonRequestM.getInstance().getUserAgent();
        } catch (Exception ignored) {
        }
        builder.removeHeader("user-agent");
        headers.put("user-agent", HybridEnv.getAppName() + (!TextUtils.isEmpty(userAgent) ? " " + userAgent : ""));
        Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            builder.header(entry.getKey(), entry.getValue());
        }
        AppMethodBeat.o(39931);
        return builder;
    }

    /**
     * Creates the Request for post, get or put, matched ignoring case; any other method returns
     * null. For post and put, a String body goes to the builder with type application/json, a map
     * goes to the map variant, and null becomes an empty map. The unchecked casts expect map data
     * to hold strings. On XimalayaException the callback gets its code and message and null is
     * returned.
     */
    protected static Request buildCall(RequestConfig config, Object data, String method, Map<String, String> headers, Callback callback) {
        AppMethodBeat.i(39932);
        String url = config.url;
        Request.Builder builder = null;
        Request request = null;
        try {
            if ("post".equalsIgnoreCase(method)) {
                if (data != null && data instanceof String) {
                    builder = BaseBuilder.urlPost(url, (String) data, "application/json");
                } else if (data != null) {
                    builder = BaseBuilder.urlPost(url, (Map<String, String>) data);
                } else {
                    builder = BaseBuilder.urlPost(url, new HashMap<String, String>());
                }
            } else if ("get".equalsIgnoreCase(method)) {
                if (data != null) {
                    builder = BaseBuilder.urlGet(url, (Map<String, String>) data);
                } else {
                    builder = BaseBuilder.urlGet(url);
                }
            } else if ("put".equalsIgnoreCase(method)) {
                if (data != null && data instanceof String) {
                    builder = BaseBuilder.urlPut(url, (String) data, "application/json");
                } else if (data != null) {
                    builder = BaseBuilder.urlPut(url, (Map<String, String>) data);
                } else {
                    builder = BaseBuilder.urlPut(url, new HashMap<String, String>());
                }
            }
            if (builder != null) {
                // CommonRequestM adds its shared headers first, and addCommonHeaders then applies
                // the user agent and the page's own headers on top.
                builder = CommonRequestM.getInstance().addHeader(builder, headers);
                request = addCommonHeaders(builder, headers).build();
            }
        } catch (XimalayaException e) {
            // 对于BaseBuilder抛出异常做处理
            if (callback != null) {
                callback.invoke(NativeResponse.withCode(e.getErrorCode(), e.getMessage()));
            }
        }
        AppMethodBeat.o(39932);
        return request;
    }

    /**
     * Used for POST and PUT: it copies the page headers into a map and chooses the body form from
     * Content-Type. Only the exact key "Content-Type" is checked. A value containing
     * application/json sends params.data as a raw string. An urlencoded value, which wins if both
     * appear, or any other or absent value sends the fields of the data object as a string map.
     */
    protected final void handleRequest(HybridPage page, JSONObject params, Callback callback, String method, Component component, String pageId) {
        AppMethodBeat.i(39933);
        RequestConfig config = new RequestConfig(page, params, component, pageId);
        JSONObject headersObject = params.optJSONObject("header");
        Map<String, String> headers = new HashMap<>();
        boolean contentTypeJson = false;
        if (headersObject != null) {
            Iterator<String> iterator = headersObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headersObject.has(key) ? headersObject.opt(key).toString() : "";
                //application/x-www-form-urlencoded
                if ("Content-Type".equals(key)) {
                    if (!TextUtils.isEmpty(value) && value.contains("application/x-www-form-urlencoded")) {
                        contentTypeJson = false;
                    } else if (!TextUtils.isEmpty(value) && value.contains("application/json")) {
                        contentTypeJson = true;
                    }
                }
                headers.put(key, value);
            }
        }
        Object data;
        if (contentTypeJson) {
            // optString returns the data value as text, so a JSON object body is passed on as its
            // JSON string, and a missing data gives an empty string.
            data = params.optString("data");
        } else {
            data = new HashMap<String, String>();
            JSONObject dataObject = params.optJSONObject("data");
            if (dataObject != null) {
                Iterator<String> iterator = dataObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ((Map<String, String>) data).put(key, dataObject.optString(key));
                }
            }
        }

        // A null Request from buildCall is passed straight through, and executeRequest ignores it.
        executeRequest(page, config, buildCall(config, data, method, headers, callback), callback);
        AppMethodBeat.o(39933);
    }

    /**
     * Removes every request the page started from all three maps, so results arriving later find
     * no callback and are dropped. This method does not cancel the requests.
     */
    @Override
    public final void attachPage(HybridPage page) {
        AppMethodBeat.i(39934);
        super.attachPage(page);
        List<Request> calls = callsByPage.get(page);
        if (calls != null) {
            for (Request call : calls) {
                pendingCalls.remove(call);
                configsByCall.remove(call);
            }
            callsByPage.remove(page);
        }
        AppMethodBeat.o(39934);
    }

    /**
     * Registers the request in all three maps before doAsync, so either callback can find it. A
     * null request, left by a failed build, is ignored.
     */
    protected final void executeRequest(HybridPage page, RequestConfig config, Request call, Callback callback) {
        AppMethodBeat.i(39935);
        if (call == null) {
            AppMethodBeat.o(39935);
            return;
        }
        pendingCalls.put(call, callback);
        List<Request> pageCalls = callsByPage.get(page);
        if (pageCalls == null) {
            pageCalls = new ArrayList<>();
            callsByPage.put(page, pageCalls);
        }
        pageCalls.add(call);
        configsByCall.put(call, config);
        BaseCall.getInstanse().doAsync(call, new IHttpCallBack() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                AppMethodBeat.i(40309);
                deliverResult(call, errorCode, errorMessage, -1L);
                AppMethodBeat.o(40309);
            }

            @Override
            public void onResponse(Response response) {
                AppMethodBeat.i(40310);
                // The size falls back to the body's character count when the declared length is
                // zero or negative, e.g. -1 with a 5-character body gives 5.
                long contentLength = response.body().contentLength();
                BaseResponse baseResponse = new BaseResponse(response);
                try {
                    String body = baseResponse.getResponseBodyToString();
                    long size = contentLength <= 0L ? body.length() : contentLength;
                    int code = baseResponse.getStatusCode();
                    // This trimmed text is what deliverResult parses and reports.
                    String responseText = body.trim();
                    deliverResult(call, code, responseText, size);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure reading the body reports code -1 with empty text, which
                    // deliverResult treats like any code other than 604.
                    deliverResult(call, -1, "", -1L);
                }
                AppMethodBeat.o(40310);
            }
        });
        AppMethodBeat.o(39935);
    }


    /**
     * Per-request settings read from the page params, where optString gives empty strings for a
     * missing url, dataType or cache.
     */
    public static final class RequestConfig {
        HybridPage page;
        String url;
        String dataType;
        private String cache;
        Component component;
        String pageId;

        public RequestConfig(HybridPage page, JSONObject params, Component component, String pageId) {
            AppMethodBeat.i(40292);
            this.page = page;
            this.url = params.optString("url");
            this.dataType = params.optString("dataType");
            this.cache = params.optString("cache");
            this.component = component;
            this.pageId = pageId;
            AppMethodBeat.o(40292);
        }
    }
}
