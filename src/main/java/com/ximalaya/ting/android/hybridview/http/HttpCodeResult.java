/*
 * Carries a bridge response that also reports an HTTP status code: the code is stored at
 * construction and written under the "_httpCode" key by both writeExtras overloads, whichever JSON
 * form the response is serialized into.
 */
package com.ximalaya.ting.android.hybridview.http;

import com.ximalaya.ting.android.hybridview.Json;
import com.ximalaya.ting.android.hybridview.NativeResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpCodeResult extends NativeResponse {
    private int httpCode;

    /**
     * @param httpCode HTTP请求返回的返回码
     */
    public HttpCodeResult(long result, int httpCode, String status, Object data) {
        super(result, status, data);
        this.httpCode = httpCode;
    }

    /**
     * Leaves httpCode at its default 0, so the extras still emit "_httpCode" with value 0.
     */
    public HttpCodeResult(long result, String status, Object data) {
        super(result, status, data, (byte) 0);
    }

    @Override
    public final void writeExtras(Json.JsonBuilder builder) {
        builder.put("_httpCode", httpCode);
    }

    @Override
    public final void writeExtras(JSONObject json) {
        try {
            json.put("_httpCode", httpCode);
        } catch (JSONException e) {
        }
    }

}
