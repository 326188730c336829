/*
 * Parses one block answer from JSON. Only the presence of "ctx" decides whether a result is
 * returned.
 */
package com.ximalaya.ting.android.upload.model;

import org.json.JSONObject;

/**
 * Answer to one uploaded block: its context (named again when merging), the MD5 the server
 * computed over the block and the server that holds it.
 */
public class PutBlockResponse {
    private String ctx;
    private String md5;
    private String serverIp;

    /** Null when there is no body or it names no block context. */
    public static PutBlockResponse parse(JSONObject body) {
        // has("ctx") is the only check. md5 and serverIp become empty strings when their keys are
        // absent, because optString returns "" by default.
        if (body == null || !body.has("ctx")) {
            return null;
        }
        PutBlockResponse response = new PutBlockResponse();
        response.ctx = body.optString("ctx");
        response.md5 = body.optString("md5");
        response.serverIp = body.optString("serverIp");
        return response;
    }

    public String getCtx() {
        return ctx;
    }

    public String getMd5() {
        return md5;
    }

    public String getServerIp() {
        return serverIp;
    }
}
