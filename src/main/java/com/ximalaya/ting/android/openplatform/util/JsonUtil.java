/*
 * Parses JSON text with the org.json tokenizer and walks the result recursively, turning every
 * JSONObject into a HashMap and every JSONArray into an ArrayList, so no org.json type leaves this
 * class. parse is the single entry point, toMap narrows its result to objects, and bundleToJson
 * goes the other way, from a Bundle to JSON text. gson is the very object held in GsonUtils.gson.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.os.Bundle;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON text into maps and lists the Flutter channel codec can send.
 */
public final class JsonUtil {

    public static final Gson gson = GsonUtils.gson;

    /**
     * JSON text to maps, lists, strings, numbers, booleans or null. Text that is not JSON gives
     * null.
     */
    public static Object parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONTokener tokener = new JSONTokener(json);
            Object value = tokener.nextValue();
            // nextValue reads only the first value, and nextClean returns 0 only when nothing but
            // whitespace follows it, so text such as "{}x" or two values in a row gives null
            // instead of being half read.
            if (tokener.nextClean() != 0) {
                return null;
            }
            return convert(value);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object parseJson(String json) {
        return parse(json);
    }

    /**
     * A JSON object as a map; null when json is not an object.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> toMap(String json) {
        Object value = parse(json);
        // A top-level array, string or number gives null here, as does text that does not parse.
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    /**
     * The extras of an intent as JSON object text; no extras give "{}".
     */
    public static String bundleToJson(Bundle bundle) {
        JSONObject object = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    // wrap turns a null extra into JSON null and collections, arrays and maps into
                    // JSON values; a put that throws is logged and only that key is skipped, so
                    // the other extras still go out.
                    object.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return object.toString();
    }

    /**
     * Recursion depth follows the nesting of the JSON. JSONObject.NULL becomes Java null at the
     * top and inside containers alike, e.g. {"a":null,"b":[1,null]} becomes {a=null, b=[1, null]}.
     */
    private static Object convert(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        // Strings, Booleans and the Integer, Long or Double chosen by the tokenizer pass through
        // unchanged.
        return value;
    }
}
