/*
 * Serves the Flutter method "request" by turning its arguments into an HTTP call through
 * CommonRequestM and answering the MethodChannel result from a callback. The "method" argument
 * selects the path: GET goes through CachedDataCallback when expireTime is positive, HEAD is sent
 * without a body, and every other method is posted with the "data" argument. The "dataType"
 * argument picks the parser: "json" yields a JSONObject that the callbacks convert before
 * replying, and anything else returns the raw text.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins.request;

import android.text.TextUtils;

import com.ximalaya.android.sleeping.flutter.channels.AbstractChannelHandler;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class RequestChannel extends AbstractChannelHandler {
    @Override
    public final List<String> methodNames() {
        AppMethodBeat.i(1685);
        List<String> strings = Collections.singletonList("request");
        AppMethodBeat.o(1685);
        return strings;
    }

    @Override
    public final void handle(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
        AppMethodBeat.i(1686);
        String url = call.argument("url");
        if (TextUtils.isEmpty(url)) {
            result.error("-1", "链接为空", null);
            AppMethodBeat.o(1686);
            return;
        }
        // Defaults apply only when an argument is absent. An argument passed as null makes method
        // or dataType null, which matches none of "GET", "HEAD" or "json", so such a call takes
        // the post path or the raw-string parser.
        String method = "GET";
        if (call.hasArgument("method")) {
            method = call.argument("method");
        }
        String dataType = "json";
        if (call.hasArgument("dataType")) {
            dataType = call.argument("dataType");
        }
        Object data = null;
        if (call.hasArgument("data")) {
            data = call.argument("data");
        }
        if ("GET".equalsIgnoreCase(method)) {
            int expireTime = 0;
            if (call.hasArgument("expireTime")) {
                expireTime = call.argument("expireTime");
            }
            boolean cacheable = true;
            // The "deleteable" argument is stored as cacheable in the CacheRecord; it is read only
            // for GET requests and defaults to true.
            if (call.hasArgument("deleteable")) {
                cacheable = call.argument("deleteable");
            }
            // When expireTime is above zero, a successful response is saved in the request cache
            // with that expire time, and a failed request falls back to the cached copy. When it
            // is zero, negative or absent, SimpleDataCallback is used and no cache is read or
            // written.
            if (expireTime > 0) {
                if ("json".equalsIgnoreCase(dataType)) {
                    CommonRequestM.baseGetRequest(url,
                            null,
                            new CachedDataCallback<JSONObject>(url, result, expireTime, cacheable, true),
                            new JsonParser());
                } else {
                    CommonRequestM.baseGetRequest(url,
                            null,
                            new CachedDataCallback<String>(url, result, expireTime, cacheable, false),
                            new RawStringParser());
                }
                AppMethodBeat.o(1686);
                return;
            }
            if ("json".equalsIgnoreCase(dataType)) {
                CommonRequestM.baseGetRequest(url, null, new SimpleDataCallback<JSONObject>(result), new JsonParser());
            } else {
                CommonRequestM.baseGetRequest(url, null, new SimpleDataCallback<Object>(result), new RawStringParser());
            }
            AppMethodBeat.o(1686);
            return;
        }
        if ("HEAD".equalsIgnoreCase(method)) {
            // HEAD ignores both "data" and "dataType", and SimpleDataCallback returns whatever the
            // request yields as it is.
            CommonRequestM.baseHeadRequest(url, new SimpleDataCallback<>(result), null);
            AppMethodBeat.o(1686);
            return;
        }

        // Here the method is POST or any other value that is neither GET nor HEAD, and all of
        // these require a body.
        if (data == null) {
            result.error("-1", "参数错误", null);
            AppMethodBeat.o(1686);
            return;
        }

        // A String body is posted unchanged, while the parser still follows dataType.
        if (data instanceof String) {
            String postData = (String) data;
            if ("json".equalsIgnoreCase(dataType)) {
                CommonRequestM.basePostRequestWithStr(url, postData, new SimpleDataCallback<JSONObject>(result), new JsonParser());
            } else {
                CommonRequestM.basePostRequestWithStr(url, postData, new SimpleDataCallback<String>(result), new RawStringParser());
            }
            AppMethodBeat.o(1686);
            return;
        }

        // Any body that is not a string is read as a map of form parameters. Null values are
        // dropped and the rest are converted with toString, so {"id": 5, "name": null} becomes
        // {"id": "5"}.
        Map<String, Object> temp = call.argument("data");

        Map<String, String> params = new HashMap<>();
        Set<Map.Entry<String, Object>> entries = temp.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value != null) {
                params.put(key, value.toString());
            }
        }
        if ("json".equalsIgnoreCase(dataType)) {
            CommonRequestM.basePostRequest(url, params, new SimpleDataCallback<JSONObject>(result), new JsonParser());
        } else {
            CommonRequestM.basePostRequest(url, params, new SimpleDataCallback<String>(result), new RawStringParser());
        }
        AppMethodBeat.o(1686);
    }


    static final class JsonParser implements CommonRequestM.ResponseParser {
        @Override
        public final Object success(String response) throws Exception {
            AppMethodBeat.i(777);
            // This throws for response text that is not a JSON object, such as an array or plain
            // text; how that failure reaches the callback is decided inside CommonRequestM.
            JSONObject ret = new JSONObject(response);
            AppMethodBeat.o(777);
            return ret;
        }
    }

    static final class RawStringParser implements CommonRequestM.ResponseParser {

        @Override
        public final Object success(String response) throws Exception {
            // The body is passed through untouched; this parser is used whenever dataType is
            // anything other than "json".
            return response;
        }
    }
}
