package com.ximalaya.android.sleeping.flutter.channels.xm.plugins.request;

import com.ximalaya.android.sleeping.cache.CacheRecord;
import com.ximalaya.android.sleeping.cache.RequestCacheService;
import com.ximalaya.ting.android.openplatform.util.JsonUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Used for GET requests with a positive expire time. Results go to Dart and are written to the
 * request cache. On an error, cached data is used instead.
 */
public final class CachedDataCallback<T> implements IDataCallBack<T> {

    private MethodChannel.Result result;
    private String url;
    private long expireTime;
    private boolean cacheable;
    private boolean parseJson;

    public CachedDataCallback(String url, MethodChannel.Result result, long expireTime, boolean cacheable, boolean parseJson) {
        this.url = url;
        this.result = result;
        this.expireTime = expireTime;
        this.cacheable = cacheable;
        this.parseJson = parseJson;
    }

    @Override
    public final void onSuccess(T object) {
        AppMethodBeat.i(840);

        try {
            // A JSONObject is sent as its JsonUtil-parsed text. Every other value is passed
            // through unchanged.
            if (object != null && object instanceof JSONObject) {
                JSONObject json = (JSONObject) object;
                result.success(JsonUtil.parse(json.toString()));
            } else {
                result.success(object);
            }
        } finally {
            // This runs in finally, so the cache is written even if delivering the result throws.
            // It is skipped when expireTime is not positive or object is null. The stored text is
            // object.toString(), which is the JSON text for a JSONObject.
            if (expireTime > 0 && object != null)
                RequestCacheService.InstanceHolder.getInstance().saveCache(new CacheRecord(url, expireTime, cacheable), object.toString());
            AppMethodBeat.o(840);
        }

    }

    @Override
    public final void onError(int code, String message) {
        AppMethodBeat.i(841);

        // A -1 error whose message starts with this prefix is treated as 403.
        if (code == -1 && message.startsWith("未登录")) {
            code = 403;
        }

        // 403 errors and non-expiring requests are reported directly and never use the cached
        // fallback.
        if (code == 403 || expireTime <= 0) {
            if (code == BaseCall.ERROR_CODE_DEFALUT)
                code = 11000;
            Map<String, Object> errorInfo = new HashMap<>();
            errorInfo.put("httpCode", code);
            errorInfo.put("response", message);
            result.error(String.valueOf(code), message, errorInfo);
            AppMethodBeat.o(841);
            return;
        }

        // fall back to the cached response; the callback reports the error when nothing is cached
        RequestCacheService.InstanceHolder.getInstance().readCache(url, new StringResultCallback(result, code, message, parseJson));
        AppMethodBeat.o(841);
    }
}
