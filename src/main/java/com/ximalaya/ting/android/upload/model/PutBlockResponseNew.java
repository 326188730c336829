/*
 * Parses the signed-API block answer: the top-level code plus the fields nested in "data". A
 * missing data object is tolerated.
 */
package com.ximalaya.ting.android.upload.model;

import org.json.JSONObject;

/**
 * Answer to one block of the signed upload API: "code" ("000000" when accepted) and, in "data",
 * the block context, the MD5 the server computed, the servers holding it and the multipart id.
 */
public class PutBlockResponseNew {
    private String code;
    private String ctx;
    private String md5;
    private String serverIp;
    private String cdnIp;
    private String multipartId;

    /** Null when there is no body. */
    public static PutBlockResponseNew parse(JSONObject body) {
        if (body == null) {
            return null;
        }
        JSONObject data = body.optJSONObject("data");
        // A missing or non-object "data" is replaced by an empty object, so every data field reads
        // as an empty string instead of failing. For example, {"code":"x"} yields code "x" and an
        // empty ctx.
        if (data == null) {
            data = new JSONObject();
        }
        PutBlockResponseNew response = new PutBlockResponseNew();
        // Unlike PutBlockResponse, an answer without ctx still parses. Callers must check code and
        // ctx themselves.
        response.code = body.optString("code");
        response.ctx = data.optString("ctx");
        response.md5 = data.optString("md5");
        response.serverIp = data.optString("serverIp");
        response.cdnIp = data.optString("cdnIp");
        response.multipartId = data.optString("multipartId");
        return response;
    }

    public String getCode() {
        return code;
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

    public String getCndIp() {
        return cdnIp;
    }

    public String getMultipartId() {
        return multipartId;
    }
}
