/*
 * Single-method callback, so a lambda can serve. It gets the UploadResponse and its JSONObject
 * together.
 */
package com.ximalaya.ting.android.upload.http;

import org.json.JSONObject;

/**
 * Result of one upload request: the response and its JSON body.
 */
public interface ResultCallback {
    void complete(UploadResponse response, JSONObject body);
}
