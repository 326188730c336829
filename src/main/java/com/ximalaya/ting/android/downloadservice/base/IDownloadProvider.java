package com.ximalaya.ting.android.downloadservice.base;

/**
 * Fetches the file of one download task; a task runs its provider on the download thread.
 */
public interface IDownloadProvider extends Runnable {

    /** True when there is room for the task's file; otherwise the provider pauses the downloads. */
    boolean checkDiskSize();
}
