/*
 * Takes no arguments and returns nothing; the caller continues once the call returns.
 */
package com.ximalaya.ting.android.upload.listener;

/**
 * Waits, for a bounded time, until uploading is possible again.
 */
public interface UploadPolicy {
    void waitUntilAvailable();
}
