/*
 * Carries a bridge result code, message and data and renders them as the JSON object {ret, msg,
 * data} sent back to pages. toString builds the text with org.json and falls back to the
 * hand-built buildFallbackJson if that throws. Both call writeExtras so subclasses can add fields,
 * and dataMode decides whether data is written as a string or as embedded JSON.
 */
package com.ximalaya.ting.android.hybridview;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeResponse {
    long code;
    Object data;
    private String msg;
    private String cachedJson;
    private boolean cacheEnabled = false;
    /**
     * 0 embeds data as JSON where it can; 1, set only by the tagged constructor, always writes
     * data as a string.
     */
    private int dataMode;

    public NativeResponse(long code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public NativeResponse(long code, String msg, Object data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    /**
     * The byte's value is not read; choosing this overload is what selects dataMode 1.
     */
    public NativeResponse(long code, String msg, Object data, byte tag) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        dataMode = 1;
    }

    public static NativeResponse success() {
        return new NativeResponse(0L, "success");
    }

    public static NativeResponse successWithData(Object r) {
        return new NativeResponse(0L, "success", r);
    }

    public static NativeResponse fail() {
        return new NativeResponse(-1L, "fail");
    }

    public static NativeResponse withCode(long code, String msg) {
        return new NativeResponse(code, msg);
    }

    @Override
    public String toString() {
        // Returns the stored text only when caching is on and something was stored.
        if (cacheEnabled && !TextUtils.isEmpty(cachedJson))
            return cachedJson;

        String returnStr = "";
        try {
            JSONObject json = new JSONObject();
            json.put("ret", code);
            json.put("msg", msg);
            writeExtras(json);

            if (dataMode == 1) {
                json.put("data", data == null ? "" : data.toString());
            } else {
                if (data == null)
                    json.put("data", "");
                else if (JSONObject.class.isInstance(data) || JSONArray.class.isInstance(data))
                    json.put("data", data);
                else {
                    // Other data is tried as a JSONObject, then as a JSONArray, then kept as text.
                    // For example "[1,2]" is embedded as the array [1,2] and "ok" as the string
                    // "ok".
                    final String dataStr = data.toString();
                    Object x = null;
                    try {
                        x = new JSONObject(dataStr);
                    } catch (Exception e) {
                        try {
                            x = new JSONArray(dataStr);
                        } catch (Exception e1) {
                            x = dataStr;
                        }
                    }
                    json.put("data", x);
                }
            }

            returnStr = json.toString();
            if (cacheEnabled)
                cachedJson = returnStr;
        } catch (JSONException e) {
            Log.e("NativeResponse", "---parseResponseError---" + e.getMessage());
            return buildFallbackJson();
        }
        return returnStr;
    }

    private String buildFallbackJson() {
        String dataString = null;
        if (String.class.isInstance(data))
            dataString = (String) data;
        else if (JSONObject.class.isInstance(data) || JSONArray.class.isInstance(data))
            dataString = data.toString();
        else if (data != null)
            dataString = data.toString();

        Json.JsonBuilder json;
        if (TextUtils.isEmpty(dataString)) {
            json = new Json.JsonBuilder();
            dataString = "";
        } else {
            json = new Json.JsonBuilder(dataString.length() + 20);
        }
        json.put("ret", code);

        try {
            // a msg that parses as JSON is written as a quoted string
            new JSONObject(msg);
            json.putQuoted("msg", msg);
        } catch (Exception ignored) {
            json.put("msg", msg);
        }

        writeExtras(json);

        // Mode 0 writes data raw when it starts with { or [ and quoted otherwise; mode 1 always
        // quotes it.
        if (dataMode == 0)
            json.put("data", dataString);
        else
            json.putQuoted("data", dataString);

        // Each put left a trailing comma, which is cut before the brace. For example fail() with
        // no data yields {"ret":-1,"msg":"fail","data":""}.
        if (json.builder.length() == 1) {
            json.builder.append("}");
        } else {
            json.builder
                    .delete(json.builder.length() - 1, json.builder.length())
                    .append("}");
        }

        String finalJson = json.builder.toString();
        json.builder.delete(0, json.builder.length());

        return finalJson;
    }

    /**
     * Hooks called after ret and msg and before data in both renderings; a subclass must override
     * both to get the same extras either way.
     */
    protected void writeExtras(Json.JsonBuilder dataReceiver) {
    }

    protected void writeExtras(JSONObject dataReceiver) {
    }
}
