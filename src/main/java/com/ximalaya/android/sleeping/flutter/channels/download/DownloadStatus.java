/*
 * Integer codes shared by the task table, DownloadManager and the events DownloadPlugin sends to
 * Flutter.
 */
package com.ximalaya.android.sleeping.flutter.channels.download;

/**
 * Status values stored in the "status" column of the task table and reported to StatusListener.
 * DownloadManager.pauseAll treats 0, 1, 2 and 6 as the unfinished ones.
 */
public final class DownloadStatus {
    public static final int UNDEFINED = 0;
    public static final int ENQUEUED = 1;
    public static final int RUNNING = 2;
    public static final int COMPLETE = 3;
    public static final int FAILED = 4;
    public static final int CANCELED = 5;
    public static final int PAUSED = 6;

    /**
     * Private, so the class only ever holds these constants.
     */
    private DownloadStatus() {
    }
}
