/*
 * Getter-only holder of the merge answer. Fields left unset stay null, so check callbackData
 * before reading its file id.
 */
package com.ximalaya.ting.android.upload.model;

/**
 * Answer of the request that merges the uploaded blocks into the file.
 */
public class MkFileResponse {
    private int ret;
    private String fileUrl;
    private CallbackData callbackData;

    public String getFileUrl() {
        return fileUrl;
    }

    public CallbackData getCallbackData() {
        return callbackData;
    }
}
