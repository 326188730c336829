/*
 * Turns JS SDK request parameters into HTTP requests and reports each outcome to the page's
 * callback. httpGet and doRequest parse the headers and data, buildRequest creates the request
 * object, and registerRequest records it in three static maps before starting it asynchronously.
 * success and error post tasks to the main looper, and handleResult then takes the callback out of
 * its map, normalises the code and message, replies, and removes the request. release drops all
 * pending entries for a page, so late results for that page find no callback and are ignored.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.http.old;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.platform.client.android.hybrid.PageContext;
import app.platform.client.android.hybrid.SdkVersion;
import app.platform.client.android.openplatform.jssdk.actions.http.old.AsyncCallback;
import app.platform.client.android.openplatform.jssdk.actions.http.old.ErrorTask;
import app.platform.client.android.openplatform.jssdk.actions.http.old.ResponseListener;
import app.platform.client.android.openplatform.jssdk.actions.http.old.SuccessTask;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.provider.http.datastruct.HttpNatvieResponse;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;

import g.M;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求码说明：
 * 1、success中解析返回的ret、msg，ret为0时算成功
 * 2、604：ret=-1, msg为原始返回内容
 * 3、返回中ret=50时，code按401处理
 * 4、code>=400时，msg取返回中的msg，为空时用原始返回内容
 */
public class OldBaseHttpAction extends BaseAction implements ResponseListener<String> {

    /**
     * Holds the pending callback for each request and is shared by all instances. handleResult
     * removes the entry when it answers, so each callback is answered at most once.
     */
    public static Map<M, BaseJsSdkAction.ResponseCallback> callbacks = new HashMap<>();
    /**
     * Lists each page's pending requests so release can clear that page's entries on reset or
     * destroy. A page's list stays in this map after its last request is removed.
     */
    public static Map<PageContext, List<M>> ownerRequests = new HashMap<>();

    /**
     * Holds per-request data that handleResult reads back. dataType selects the response form,
     * owner finds the page's request list, and url, component and pageId are also read there.
     */
    private static class RequestInfo {
        public PageContext owner;
        public String url;
        public String dataType;
        public Component component;
        public String pageId;

        public RequestInfo(PageContext owner, JSONObject jsParam, Component component, String pageId) {
            this.owner = owner;
            this.url = jsParam.optString("url");
            this.dataType = jsParam.optString("dataType");
            String cache = jsParam.optString("cache");
            this.component = component;
            this.pageId = pageId;
        }
    }

    /**
     * Request details keyed by the same request object. removeRequest checks whether this entry
     * existed before it touches the page list.
     */
    public static Map<M, RequestInfo> requestInfos = new HashMap<>();

    /**
     * Adds the caller's headers and a user-agent to the builder and returns it. A null builder
     * returns null, and the user-agent entry is also added to the given header map.
     */
    public final M.a_2 applyHeaders(M.a_2 requestBuilder, Map<String, String> header){
        if(requestBuilder == null)
            return null;
        if (header == null)
            header = new HashMap<>();
        String UAtemp = "";
        String userAgent = "";
        try{
            userAgent = CommonRequestM.getInstance().getUserAgent();
        }catch (Exception e){
            // 取不到UA时只用默认前缀
        }
        requestBuilder.c_4.c("user-agent");
        // With no user agent available the value is HybridEnv.userAgentPrefix alone; otherwise it
        // is the prefix, one space and the agent. For example, prefix "P" and agent "A" give "P
        // A".
        header.put("user-agent", HybridEnv.userAgentPrefix + (TextUtils.isEmpty(userAgent) ? UAtemp : " " + userAgent));
        // Applies every entry, including the user-agent just added, in HashMap iteration order,
        // which is unspecified.
        for (Map.Entry<String, String> entry : header.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            requestBuilder.c_4.a(key, value);
        }
        return requestBuilder;
    }

    /**
     * Sends a GET whose parameters come from "data". Both "header" and "data" are optional JSON
     * objects, and a missing one gives an empty map.
     */
    public void httpGet(final PageContext pageContext, JSONObject jsParam, final BaseJsSdkAction.ResponseCallback callback, Component component, String pageId) {
        RequestInfo requestInfo = new RequestInfo(pageContext, jsParam, component, pageId);
        JSONObject headerJson = jsParam.optJSONObject("header");
        Map<String, String> header = new HashMap<>();
        if(headerJson != null) {
            Iterator<String> iterator = headerJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values are converted with toString, so a number header such as 5 is sent as "5".
                String value = headerJson.has(key) ? headerJson.opt(key).toString() : "";
                header.put(key, value);;
            }
        }
        Map data = new HashMap<>();
        JSONObject jsonObject = jsParam.optJSONObject("data");
        if (jsonObject != null) {
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each data value becomes a string, so {"id":3} gives id mapped to "3".
                data.put(key, jsonObject.optString(key));
            }
        }
        // buildRequest returns null on failure, and registerRequest then does nothing.
        M request = buildRequest(requestInfo, data, "get", null, header, callback);
        registerRequest(pageContext, requestInfo, request, callback);
    }

    public void httpPost(final PageContext pageContext, JSONObject jsParam, final BaseJsSdkAction.ResponseCallback callback, Component component, String pageId) {
        doRequest(pageContext, jsParam, callback, "post", component, pageId);
    }

    public void httpPut(final PageContext pageContext, JSONObject jsParam, final BaseJsSdkAction.ResponseCallback callback, Component component, String pageId) {
       doRequest(pageContext, jsParam, callback, "put", component, pageId);
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }

    /**
     * Sends a POST or PUT. The Content-Type header chooses the body type, and form fields are used
     * unless that header names JSON.
     */
    public final void doRequest(final PageContext pageContext, JSONObject jsParam, final BaseJsSdkAction.ResponseCallback callback, String method, Component component, String pageId) {
        RequestInfo requestInfo = new RequestInfo(pageContext, jsParam, component, pageId);
        JSONObject headerJson = jsParam.optJSONObject("header");
        Map<String, String> header = new HashMap<>();
        boolean isFormData = true;
        if(headerJson != null) {
            Iterator<String> iterator = headerJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headerJson.has(key) ? headerJson.opt(key).toString() : "";
                // The key must match exactly, so "content-type" never changes the body type. A
                // value containing application/json selects a raw string body; any other value
                // keeps the current choice, which starts as form.
                if("Content-Type".equals(key)) {
                    if (!TextUtils.isEmpty(value) && value.contains("application/x-www-form-urlencoded")) {
                        isFormData = true;
                    } else if (!TextUtils.isEmpty(value) && value.contains("application/json")) {
                        isFormData = false;
                    }
                }
                header.put(key, value);
            }
        }
        M request;
        if (isFormData) {
            Map data = new HashMap<>();
            JSONObject jsonObject = jsParam.optJSONObject("data");
            if (jsonObject != null) {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    data.put(key, jsonObject.optString(key));
                }
            }
            request = buildRequest(requestInfo, data, method, null, header, callback);
        } else {
            // For a JSON body, optString turns a "data" object into its JSON text, so {"a":1} is
            // sent as the string {"a":1}. A missing key sends an empty string.
            String data = jsParam.optString("data");
            request = buildRequest(requestInfo, data, method, null, header, callback);
        }
        registerRequest(pageContext, requestInfo, request, callback);
    }


    /**
     * Records the request in all three maps before starting it, so a result that arrives at once
     * still finds its callback and info. A null request is ignored.
     */
    public final void registerRequest(PageContext pageContext, RequestInfo requestInfo, M request, BaseJsSdkAction.ResponseCallback callback){
        if (request == null)
            return;
        callbacks.put(request, callback);
        List<M> requests = ownerRequests.get(pageContext);
        if (requests == null) {
            requests = new ArrayList<M>();
            ownerRequests.put(pageContext, requests);
        }
        requests.add(request);
        requestInfos.put(request, requestInfo);
        // The request object handed to AsyncCallback together with this action is the key of every
        // map entry above.
        BaseCall.getInstanse().doAsync(request, new AsyncCallback(this, request));
    }

    @Override
    public void reset(PageContext pageContext) {
        release(pageContext);
    }

    @Override
    public void onDestroy(PageContext pageContext) {
        release(pageContext);
    }

    /**
     * Drops the callbacks and info for all of the page's requests. The requests are not cancelled
     * here, but handleResult returns early for them because their callback is gone.
     */
    public void release(PageContext pageContext){
        List<M> requests = ownerRequests.get(pageContext);
        if (requests != null) {
            for (M request : requests) {
                callbacks.remove(request);
                requestInfos.remove(request);
            }
            ownerRequests.remove(pageContext);
        }
    }

    /**
     * Reads ret and msg from the body. If ret is absent or the body is not JSON, ret stays 0, so
     * plain text such as "OK" counts as success.
     */
    @Override
    public void success(M request, String response) {
        int ret = 0;
        String msg = "";
        try {
            JSONObject jo = new JSONObject(response);
            ret = jo.optInt("ret", 0);
            msg = jo.optString("msg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isSuccess = ret == 0;
        // The result is posted to the main looper instead of being handled on the calling thread.
        new Handler(Looper.getMainLooper()).post(new SuccessTask(this, request, isSuccess, response, ret, msg));
    }

    public void error(M request, int errorCode, String errorMessage) {
        new Handler(Looper.getMainLooper()).post(new ErrorTask(this, request, errorCode, errorMessage));
    }

    public static void forwardResult(OldBaseHttpAction action, M request, int code, String message, long size) {
        action.handleResult(request, code, message, size);
    }

    /**
     * Answers the pending callback once, then removes the request. Code 604 gives errorCode -1
     * with the raw data as msg; otherwise errorCode stays 0 and msg comes from the body.
     */
    public final void handleResult(M request, int code, String data, long size) {
        if (callbacks == null || callbacks.isEmpty() || request == null)
            return;
        BaseJsSdkAction.ResponseCallback callback = callbacks.remove(request);
        if (callback == null)
            return;
        int errorCode = 0;
        String msg = "";
        if (code == 604) {
            msg = data;
            errorCode = -1;
        } else {
            try {
                if (!TextUtils.isEmpty(data) && data.trim().startsWith("{")) {
                    JSONObject jo = new JSONObject(data);
                    msg = jo.optString("msg", "");
                    // A body ret of 50 is reported as HTTP 401, whatever the real status code.
                    if(jo.has("ret") && jo.optInt("ret") == 50){
                        code = 401;
                    }
                }
            } catch (JSONException e) {
            }

            // For example, status 200 with body {"ret":50,"msg":""} becomes code 401 with an empty
            // msg, so msg falls back to the whole raw body.
            if(code >= 400 && TextUtils.isEmpty(msg)){
                msg = data;
            }
        }
        RequestInfo requestInfo = requestInfos.get(request);

        HttpNatvieResponse nativeResponse;
        // dataType "string" selects the constructor with an extra argument of 1. Any other
        // dataType, including an empty one, uses the four-argument form.
        if("string".equals(requestInfo.dataType)){
            nativeResponse = new HttpNatvieResponse(errorCode, code, msg, data, 1);
        } else {
            nativeResponse = new HttpNatvieResponse(errorCode, code, msg, data);
        }
        // A callback whose enabled flag is false receives nothing, but the request is still
        // removed below.
        if(callback.enabled) {
            callback.onResponse(nativeResponse);
        }

        Map params = new HashMap();
        params.put("compid", requestInfo.component == null ? "" : requestInfo.component.getId());
        params.put("compv", requestInfo.component == null ? "" : requestInfo.component.getVersion());
        params.put("pageid", requestInfo.pageId);
        params.put("url", requestInfo.url);
        params.put("jsv", SdkVersion.getVersion());
        if (errorCode != 0 || code >= 400) {
            params.put("note", msg);
            params.put("code", code);
        } else {
            params.put("note", "statucode = " + code);
            params.put("size", size);
        }
        // Uses the owner stored with the request, because this method is not given a page.
        removeRequest(requestInfo.owner, request);
    }


    /**
     * Removes the request's info and, only if that info was present, the request's entry in the
     * page list. The callback map is not touched here.
     */
    public final void removeRequest(PageContext pageContext, M request) {
        if(request == null || requestInfos.isEmpty())
            return;
        RequestInfo requestInfo = requestInfos.remove(request);
        if (requestInfo == null)
            return;
        List<M> requests = ownerRequests.get(pageContext);
        if (requests == null || requests.isEmpty())
            return;
        requests.remove(request);
    }

    public static void forwardRemoveRequest(OldBaseHttpAction action, PageContext pageContext, M request) {
        action.removeRequest(pageContext, request);
    }

    /**
     * 创建http请求
     */
    public final M buildRequest(RequestInfo requestInfo, Object param, String method, Class<?> baseCallback, Map<String, String> header, BaseJsSdkAction.ResponseCallback callback){
        // Returns null when the method is not get, post or put (ignoring case), or when a
        // XimalayaException is thrown; in that case the callback is also answered with the
        // exception's code and message.
        M request = null;
        String url = requestInfo.url;
        try {
            M.a_2 requestBuilder = null;
            if ("post".equalsIgnoreCase(method)) {
                // A String param becomes a JSON body and a Map becomes form fields. A null param
                // sends an empty form.
                if (param != null && param instanceof String) {
                    requestBuilder = BaseBuilder.urlPost(url, ((String)param), "application/json");
                } else if(param != null){
                    requestBuilder = BaseBuilder.urlPost(url, (Map)param);
                } else {
                    requestBuilder = BaseBuilder.urlPost(url, new HashMap());
                }
            } else if ("get".equalsIgnoreCase(method)) {
                if(param != null)
                    requestBuilder = BaseBuilder.urlGet(url, (Map)param);
                else
                    requestBuilder = BaseBuilder.urlGet(url);
            } else if("put".equalsIgnoreCase(method)) {
                if (param != null && param instanceof String) {
                    requestBuilder = BaseBuilder.urlPut(url, ((String)param), "application/json");
                } else if(param != null){
                    requestBuilder = BaseBuilder.urlPut(url, (Map)param);
                } else {
                    requestBuilder = BaseBuilder.urlPut(url, new HashMap());
                }
            }

            if(requestBuilder != null){
                // CommonRequestM's headers are applied first and applyHeaders runs last, both with
                // the same header map.
                requestBuilder = CommonRequestM.getInstance().addHeader(requestBuilder, header);
                requestBuilder = applyHeaders(requestBuilder, header);
                request = requestBuilder.a();
            }
        } catch (XimalayaException e) {
            if (callback != null) {
                long requestId = e.getErrorCode();
                String code = e.getMessage();
                NativeResponse nativeResponse = new NativeResponse(requestId, code);
                if(callback.enabled) {
                    callback.onResponse(nativeResponse);
                }
            }
        }
        return request;
    }
}
