package com.ss.android.socialbase.appdownloader.config;

import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Download progress listener.
 */
public interface DownloadListener {
    /**
     * Invoked on download progress.
     *
     * @param progress current progress
     * @param max      maximum progress
     */
    void onProgress(int progress, int max);

    /**
     * Invoked on download error.
     *
     * @param downloadId the id of download task
     * @param cause      the cause of error
     */
    void onError(int downloadId, String cause);

    /**
     * Invoked on download started.
     *
     * @param downloadInfo {@link DownloadInfo}
     */
    void onDownloadStarted(DownloadInfo downloadInfo);

    /**
     * Invoked when the download finished.
     *
     * @param path the file path of downloaded file
     */
    void onFinish(String path);

    /**
     * @return enabled status of listener
     */
    boolean isEnabled();

    /**
     * @return interrupted status of listener
     */
    boolean isInterrupted();
}
