/*
 * Immutable bundle of the settings one upload task reads. Its fields are final and
 * package-private, so code in the same package reads them directly rather than through getters.
 */
package com.ximalaya.ting.android.upload;

import com.ximalaya.ting.android.upload.listener.ProgressListener;
import com.ximalaya.ting.android.upload.listener.UploadPolicy;

/**
 * Per-task upload settings: the MIME type and CRC switch of the files, the progress listener, the
 * error holder handed to each request body, and the policy that waits for the network again
 * (fallback).
 */
public final class FileUploader {
    final String mimeType;
    final boolean checkCrc;
    final ProgressListener progressHandler;
    final UploadErrors errors;
    final UploadPolicy fallback;

    public FileUploader() {
        // Defaults are an empty MIME type, CRC checking on, no progress listener and no error
        // holder. The fallback policy's waitUntilAvailable returns at once, so nothing waits.
        this("", true, null, null, () -> {
        });
    }

    public FileUploader(String mimeType, boolean checkCrc, ProgressListener progressHandler, UploadErrors errors, UploadPolicy fallback) {
        this.mimeType = mimeType;
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.errors = errors;
        this.fallback = fallback;
    }
}
