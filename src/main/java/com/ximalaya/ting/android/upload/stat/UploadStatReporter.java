/*
 * Turns one UploadResponse into a flat JSON object and sends its text through the configured
 * upload client's postForm. The JSON holds the status code, error code, success flag, message,
 * path, elapsed time, content length, file size, suffix, chunk size and retry count. It sends
 * nothing for a null response. It also sends nothing until ObjectUploadManager has an app context
 * and an upload config with a client.
 */
package com.ximalaya.ting.android.upload.stat;

import com.ximalaya.ting.android.upload.ObjectUploadManager;
import com.ximalaya.ting.android.upload.config.UploadConfig;
import com.ximalaya.ting.android.upload.http.UploadResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the statistics of one upload request (status, time, size, retries) to the stat server.
 */
public final class UploadStatReporter {
    private UploadStatReporter() {
    }

    public static void report(UploadResponse response) throws JSONException {
        // The upload config is fetched only once appContext is set; before that the config counts
        // as missing.
        UploadConfig config = ObjectUploadManager.appContext == null ? null : ObjectUploadManager.getUploadConfig();
        if (response == null || config == null || config.uploadClient == null) {
            return;
        }
        JSONObject stat = new JSONObject();
        stat.put("statusCode", response.statusCode);
        stat.put("ret", response.errorCode);
        stat.put("success", response.success);
        stat.put("message", response.message);
        stat.put("serverIp", response.path);
        stat.put("elapsedMillis", response.elapsedMillis);
        stat.put("contentLength", response.contentLength);
        stat.put("fileSize", response.fileSize);
        stat.put("fileSuffix", response.fileSuffix);
        stat.put("chunkSize", response.chunkSize);
        stat.put("retryCount", response.retryCount);
        // A JSONException from any put above reaches the caller, and nothing is sent in that case.
        config.uploadClient.postForm(stat.toString(), true);
    }
}
