/*
 * Wraps one Response and keeps its body text in bodyString, because a ResponseBody can be consumed
 * only once, so repeated calls return the same string. Code and headers are read straight from the
 * response on every call.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads an OkHttp response once: its code, headers and body text.
 */
public class BaseResponse {

    private final Response response;
    private String bodyString;

    public BaseResponse(Response response) {
        this.response = response;
    }

    public int getStatusCode() {
        return response.code();
    }

    public Headers getHeaders() {
        return response.headers();
    }

    /** The body as text; read on the first call (which closes the body) and kept. */
    public String getResponseBodyToString() throws IOException {
        if (bodyString == null) {
            ResponseBody body = response.body();
            // A response without a body yields "", which is kept like any other text; if string()
            // throws, bodyString stays null and the next call tries the read again.
            bodyString = body == null ? "" : body.string();
        }
        return bodyString;
    }
}
