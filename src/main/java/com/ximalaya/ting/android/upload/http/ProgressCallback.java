/*
 * Listener contract for body-write progress: bytes written so far and the expected total.
 */
package com.ximalaya.ting.android.upload.http;

/**
 * Bytes of a request body written so far.
 */
public interface ProgressCallback {
    void onProgress(long uploaded, long total);
}
