/*
 * Single-method callback: one file finished, with its outcome and its JSON answer.
 */
package com.ximalaya.ting.android.upload.listener;

import com.ximalaya.ting.android.upload.http.UploadResponse;

import org.json.JSONObject;

/**
 * Completion of the upload of the file under key.
 */
public interface UploadCallback {
    void complete(String key, UploadResponse response, JSONObject responseJson);
}
