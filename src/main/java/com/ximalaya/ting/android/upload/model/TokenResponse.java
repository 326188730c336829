/*
 * Getter-only holder of the token answer. A null or empty upload domain passed to UrlProvider's
 * block or merge URL falls back to getHost.
 */
package com.ximalaya.ting.android.upload.model;

/**
 * Answer of the upload token request.
 */
public class TokenResponse {
    private int ret;
    private String msg;
    private String token;
    private String uploadDomain;

    public int getRet() {
        return ret;
    }

    public String getToken() {
        return token;
    }

    public String getUploadDomain() {
        return uploadDomain;
    }
}
