/*
 * Answers a MethodChannel result from an HTTP callback, without any caching. On success, a
 * JSONObject is turned into its JSON text and parsed by JsonUtil before replying, and any other
 * value is returned as it is. On failure, the reply is a Flutter error that uses the status code
 * both as the error code string and as the "httpCode" detail.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins.request;

import com.ximalaya.ting.android.openplatform.util.JsonUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class SimpleDataCallback<T> implements IDataCallBack<T> {

    private MethodChannel.Result result;

    public SimpleDataCallback(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public final void onSuccess(T object) {
        AppMethodBeat.i(1416);
        if (object != null && object instanceof JSONObject) {
            JSONObject json = (JSONObject) object;
            result.success(JsonUtil.parse(json.toString()));
        } else {
            result.success(object);
        }
        AppMethodBeat.o(1416);
    }

    @Override
    public final void onError(int code, String message) {
        AppMethodBeat.i(1417);

        // The default error code from BaseCall is reported as 11000; for example, onError(500,
        // "x") replies error("500", "x", {httpCode: 500, response: "x"}).
        if (code == BaseCall.ERROR_CODE_DEFALUT)
            code = 11000;
        Map<String, Object> errorInfo = new HashMap<>();
        errorInfo.put("httpCode", code);
        errorInfo.put("response", message);
        result.error(String.valueOf(code), message, errorInfo);
        AppMethodBeat.o(1417);
    }
}
