/*
 * Receives text read back from the request cache after a request failed, and answers the waiting
 * MethodChannel result with it. Non-empty text is returned either parsed by JsonUtil or raw,
 * depending on parseJson. Empty or missing text means there is no usable cache entry, so the error
 * from the original request is reported instead.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins.request;

import android.text.TextUtils;

import com.ximalaya.android.sleeping.cache.ResultCallback;
import com.ximalaya.ting.android.openplatform.util.JsonUtil;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public final class StringResultCallback implements ResultCallback {

    private MethodChannel.Result result;
    private int errorCode;
    /**
     * This holds the error message of the failed request, not a response body, and it becomes both
     * the message and the "response" detail of the error.
     */
    private String response;
    private boolean parseJson;

    public StringResultCallback(MethodChannel.Result result, int errorCode, String response,boolean parseJson) {
        this.result = result;
        this.errorCode = errorCode;
        this.response = response;
        this.parseJson = parseJson;
    }

    @Override
    public final void onResult(String data) {
        AppMethodBeat.i(1033);

        if (!TextUtils.isEmpty(data)) {
            if (parseJson) {
                result.success(JsonUtil.parse(data));
            } else {
                result.success(data);
            }
        } else {
            int code = errorCode;
            // This uses the same mapping as SimpleDataCallback, so a cache miss gives Flutter the
            // same error shape it would have received without caching.
            if (code == BaseCall.ERROR_CODE_DEFALUT)
                code = 11000;
            Map<String, Object> errorInfo = new HashMap<>();
            errorInfo.put("httpCode", code);
            errorInfo.put("response", response);
            result.error(String.valueOf(code), response, errorInfo);
        }

        AppMethodBeat.o(1033);
    }
}
