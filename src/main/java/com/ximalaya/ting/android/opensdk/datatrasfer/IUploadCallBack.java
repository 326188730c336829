/*
 * CommonRequestBody calls onProgress per written chunk, with total as the body length or -1, and
 * onSuccess after the final flush.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

/**
 * Progress and outcome of an upload.
 */
public interface IUploadCallBack {
    void onProgress(long progress, long total);

    void onSuccess();

    void onError(int code, String message);
}
