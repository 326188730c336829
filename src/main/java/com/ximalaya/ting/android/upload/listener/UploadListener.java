/*
 * Object-level listener: progress comes as a whole percent, and errors carry a numeric code with a
 * message.
 */
package com.ximalaya.ting.android.upload.listener;

import com.ximalaya.ting.android.upload.model.IToUploadObject;

/**
 * Receives the progress, finish and error events of one object upload.
 */
public interface UploadListener {
    void onUploadProgress(IToUploadObject object, int percent);

    void onUploadFinished(IToUploadObject object);

    void onUploadError(IToUploadObject object, int code, String message);
}
