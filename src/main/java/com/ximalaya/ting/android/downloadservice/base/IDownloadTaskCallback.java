/*
 * Mirrors IDownloadCallback but passes the whole BaseDownloadTask, so a listener can read status,
 * sizes and paths; onDelete again takes no argument.
 */
package com.ximalaya.ting.android.downloadservice.base;

/**
 * Download events by task, delivered on the main thread.
 */
public interface IDownloadTaskCallback {

    void onDownloadProgress(BaseDownloadTask task);

    void onStartNewTask(BaseDownloadTask task);

    void onComplete(BaseDownloadTask task);

    void onUpdateTrack(BaseDownloadTask task);

    void onCancel(BaseDownloadTask task);

    void onError(BaseDownloadTask task);

    void onDelete();
}
