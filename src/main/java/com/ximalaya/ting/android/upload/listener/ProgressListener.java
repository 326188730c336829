/*
 * Callback contract for per-key byte progress of an upload.
 */
package com.ximalaya.ting.android.upload.listener;

/**
 * Bytes uploaded so far for the file under key.
 */
public interface ProgressListener {
    void progress(String key, long uploadBytes, long totalBytes);
}
