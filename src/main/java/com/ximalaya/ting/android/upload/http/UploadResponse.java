/*
 * Mutable result record shared by every step of an upload. It is filled through RequestBuilder or
 * the static factories. Callers then test it with the predicates to decide whether to treat it as
 * success, retry the step or give up.
 */
package com.ximalaya.ting.android.upload.http;

import com.ximalaya.ting.android.upload.model.MkFileResponse;
import com.ximalaya.ting.android.upload.model.MkFileResponseNew;

import org.json.JSONObject;

/**
 * Outcome of one upload request. statusCode is the HTTP status, or negative when the request
 * failed before an answer: -1 other, -2 cancelled, -3 local file error, -1001 timeout,
 * -1003 unknown host, -1004 connect failure, -1005 broken pipe. 2000 marks "nothing left to
 * upload". errorCode is the "ret" of the body; error its message when the body reports a failure.
 */
public final class UploadResponse {
    public static final int STATUS_ALL_UPLOADED = 2000;
    public static final int STATUS_CANCELLED = -2;
    public static final int STATUS_FILE_ERROR = -3;

    public int statusCode;
    public int errorCode;
    public String code;
    public String message;
    public String error;
    public JSONObject body;
    public String headers;
    public String path;
    public long elapsedMillis;
    public long contentLength;
    public String fileKey;
    public long fileSize;
    public int retryCount;
    public int chunkSize;
    public boolean success;
    public String fileName;
    public String fileSuffix;
    public MkFileResponse mkFileResponse;
    public MkFileResponseNew mkFileResponseNew;

    public boolean isSuccess() {
        // Needs HTTP 200 and no error text. RequestBuilder copies message into error, so a 200
        // built with any message counts as a failure.
        return statusCode == 200 && error == null;
    }

    public boolean isNetworkError() {
        // -1 counts as a network error too, so emptyResponse results are retryable.
        return statusCode == -1 || statusCode == -1001 || statusCode == -1003 || statusCode == -1004 || statusCode == -1005;
    }

    public boolean isConnectionError() {
        return statusCode == -1004 || statusCode == -1005;
    }

    /** The server could not be reached at all. */
    public boolean isServerIpError() {
        // Both codes also count as network errors, and -1004 is a connection error as well.
        return statusCode == -1003 || statusCode == -1004;
    }

    /** Failures that no retry can mend: cancelled, a local file error, or a refused upload. */
    public boolean isTerminal() {
        // errorCode is the body's ret, so a 200 answer with ret 50001 is terminal even though its
        // statusCode is fine.
        return statusCode == STATUS_CANCELLED || statusCode == STATUS_FILE_ERROR || errorCode == 50001;
    }

    public boolean isRetryable() {
        // True for the network codes and any 5xx. For example 503 is retried, while 404 and the
        // terminal -2 and -3 are not.
        return isNetworkError() || (statusCode >= 500 && statusCode < 600);
    }

    public static UploadResponse empty() {
        UploadResponse response = new UploadResponse();
        // 2000 is not 200, so isSuccess is false here; "all uploaded" has to be tested through
        // STATUS_ALL_UPLOADED.
        response.statusCode = STATUS_ALL_UPLOADED;
        return response;
    }

    /** A failure without a server answer to pass on. */
    public static UploadResponse emptyResponse() {
        UploadResponse response = new UploadResponse();
        response.statusCode = -1;
        return response;
    }

    public static UploadResponse fromException(Exception e, String fileKey) {
        UploadResponse response = new UploadResponse();
        // Every exception maps to -3, a terminal code, so a fromException result is never
        // retryable.
        response.statusCode = STATUS_FILE_ERROR;
        // Both fields take e.getMessage(). When that is null, error is null too, but isSuccess
        // still fails because the status is -3.
        response.message = e.getMessage();
        response.error = e.getMessage();
        response.fileKey = fileKey;
        return response;
    }

    public static final class RequestBuilder {
        public JSONObject json;
        public int statusCode;
        public String code;
        public int ret;
        public String headers;
        public String path;
        public long elapsedMillis;
        public long contentLength;
        public String message;
        public String fileKey;
        public long fileSize;

        /**
         * Unset builder fields stay 0 or null. An unset statusCode builds 0, which no predicate
         * treats as success or as a network failure.
         */
        public UploadResponse build() {
            UploadResponse response = new UploadResponse();
            response.body = json;
            response.statusCode = statusCode;
            response.code = code;
            response.errorCode = ret;
            response.headers = headers;
            response.path = path;
            response.elapsedMillis = elapsedMillis;
            response.contentLength = contentLength;
            response.message = message;
            response.error = message;
            response.fileKey = fileKey;
            response.fileSize = fileSize;
            return response;
        }
    }
}
