/*
 * Holds a fallback ResultCallback for upload requests whose result no caller consumes; the
 * response body is never read.
 */
package com.ximalaya.ting.android.openplatform.util;

import com.ximalaya.ting.android.upload.http.ResultCallback;
import com.ximalaya.ting.android.upload.http.UploadResponse;
import com.ximalaya.ting.android.xmutil.Logger;

import org.json.JSONObject;

/**
 * The app's pieces of the object-upload configuration.
 */
public final class UploadSupport {

    private UploadSupport() {
    }

    /** Result of an upload request when no caller waits on it: a failure is logged. */
    public static final class DefaultCallback implements ResultCallback {
        @Override
        public void complete(UploadResponse response, JSONObject body) {
            // A null response and a successful one produce nothing, so only a response that
            // reports failure leaves a log line.
            if (response != null && !response.isSuccess()) {
                Logger.e("UploadSupport", "upload failed: " + response.statusCode + " " + response.message);
            }
        }
    }
}
