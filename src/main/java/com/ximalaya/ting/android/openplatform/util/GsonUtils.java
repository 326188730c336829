/*
 * Gives the rest of the code one Gson instance and routes all JSON reading through JsonUtil, so
 * text parsed through either class comes out as the same HashMaps, lists and boxed values. Gson is
 * used here only for writing; reading goes through the org.json tokenizer in JsonUtil.
 */
package com.ximalaya.ting.android.openplatform.util;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The shared Gson instance and JSON conversions for the request layer, JS actions and channels.
 */
public final class GsonUtils {

    public static final Gson gson = new Gson();

    public interface JsonCallback {
        void onJson(String json);
    }

    /**
     * Serializes src with the shared Gson and hands the text to callback.
     */
    public static void toJson(Object src, JsonCallback callback) {
        // Serialization happens even when callback is null; the text is then simply dropped.
        String json = gson.toJson(src);
        if (callback != null) {
            callback.onJson(json);
        }
    }

    /**
     * JSON text to the plain structure a channel codec sends: maps, lists, strings, numbers,
     * booleans and null.
     */
    public static Object fromJson(String json) {
        return JsonUtil.parse(json);
    }

    /**
     * A JSON object as a map, integral numbers as Integer or Long; null when json is no object.
     */
    public static HashMap<String, Object> jsonToMap(String json) {
        Map<String, Object> map = JsonUtil.toMap(json);
        // Copied into a new HashMap so the caller always gets a mutable map of that concrete type.
        return map == null ? null : new HashMap<>(map);
    }
}
