/*
 * Carries an HTTP status code alongside the normal native response code, message and result. When
 * the response is serialized through either builder or JSONObject, insertExt adds the status under
 * the "_httpCode" key, so the page sees both the bridge code and the HTTP code.
 */
package com.ximalaya.ting.android.hybridview.provider.http.datastruct;

import com.ximalaya.ting.android.hybridview.JsonStrBuilder;
import com.ximalaya.ting.android.hybridview.NativeResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpNatvieResponse extends NativeResponse {
    /**
     * Public and mutable; whatever value it holds when insertExt runs is what gets written.
     */
    public int statusCode;

    public HttpNatvieResponse(long code, int statusCode, String msg) {
        super(code, msg);
        this.statusCode = statusCode;
    }

    public HttpNatvieResponse(long code, int statusCode, String msg, Object result) {
        super(code, msg, result);
        this.statusCode = statusCode;
    }

    public HttpNatvieResponse(long code, int statusCode, String msg, Object result, int type) {
        super(code, msg, result, type);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public void insertExt(JsonStrBuilder.ObjBuilder builder) {
        // A null builder is ignored and nothing is added.
        if (builder != null) {
            builder.put("_httpCode", statusCode);
        }
    }

    @Override
    public void insertExt(JSONObject jsonObject) {
        try {
            // A JSONException from put is swallowed, so the response is still sent without
            // "_httpCode".
            if (null != jsonObject)
                jsonObject.put("_httpCode", statusCode);
        } catch (JSONException exception) {

        }
    }
}
