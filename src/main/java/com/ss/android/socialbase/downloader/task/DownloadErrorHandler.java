/*
 * Declares the calls a download worker uses to report progress, connection, responses, errors and
 * retries to its owner, and to register SegmentWorker instances. onProgress, checkProgress and
 * handleResponse may throw BaseException, and handleResponse may also throw NetworkException.
 */
package com.ss.android.socialbase.downloader.task;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.exception.NetworkException;
import com.ss.android.socialbase.downloader.model.DownloadTaskInfo;
import com.ss.android.socialbase.downloader.network.HttpRequest;

public interface DownloadErrorHandler {
    int handleRetry(BaseException baseException, long totalBytes);

    DownloadTaskInfo getTaskInfo(int index);

    void onProgress(long bytes) throws BaseException;

    void onError(BaseException baseException, boolean notify);

    void addSegmentWorker(SegmentWorker segmentWorker);

    void onConnected(HttpRequest httpRequest);

    /**
     * Receives the URL, the open request and a byte offset.
     */
    void handleResponse(String url, HttpRequest httpRequest, long offset) throws BaseException, NetworkException;

    boolean shouldRetry(BaseException baseException);

    int handleRetryWithReset(BaseException baseException, long totalBytes);

    void onRetry(BaseException baseException);

    boolean checkProgress(long bytes) throws BaseException;

    void onRetryWithReset(BaseException baseException);
}
