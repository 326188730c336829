/*
 * Single-method supplier of a ready-made UploadResponse for the token step.
 */
package com.ximalaya.ting.android.upload.http;

/**
 * Supplies the upload token response in place of the token request.
 */
public interface TokenHolder {
    UploadResponse getResponse();
}
