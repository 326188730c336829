/*
 * Each task is run as a Runnable and runs its IDownloadProvider, which a factory may set later
 * through setDownloadProvider. The remaining accessors hold the state that the task manager, the
 * callbacks and the database row read and write.
 */
package com.ximalaya.ting.android.downloadservice.base;

import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * A download task as the executor queue holds it: the track it fetches, the provider that does the
 * fetching, and its status, sizes and saved file, which it keeps in the download database.
 * Status: -2 none, -1 new, 0 waiting, 1 downloading, 2 paused, 3 failed, 4 finished.
 * File type: 1 audio, 2 video.
 */
public interface BaseDownloadTask extends Runnable {

    Track getTrack();

    IDownloadProvider getDownloadProvider();

    void setDownloadProvider(IDownloadProvider downloadProvider);

    /**
     * The running flag has its own accessor, apart from the status code set through
     * setDownloadStatus.
     */
    boolean isRunning();

    void setRunning(boolean running);

    void setSaveFilePath(String path);

    String getSaveFilePath();

    /**
     * Takes one of the codes listed above, from -2 to 4.
     */
    void setDownloadStatus(int status);

    int getDownloadStatus();

    void setUid(long uid);

    long getUid();

    /**
     * Returns 1 for audio or 2 for video; getFinishedTasksByFileType filters by this value.
     */
    int getDownloadFileType();

    String getDownloadedFileSavePath();

    void setDownlodedFileSavePath(String path);

    /** Writes the task's track to its database row; true when a row was updated. */
    boolean updateDatabaseRecord();

    /** Deletes the downloaded file and the task's database record; true on success. */
    boolean deleteDatabaseRecordAndFile();

    long getDownloadedSize();

    long getDownloadTotalSize();

    void setDownloadedSize(long downloadedSize);

    void setDownloadTotalSize(long totalSize);

    /** Downloaded part as a fraction from 0 to 1. */
    float getDownloadPercentage();

    String getStartTime();

    void setStartTime(String startTime);

    void setAutoPaused(boolean autoPaused);

    String getTaskTitle();

    String getDownloadUrl();

    void setDownloadUrl(String url);
}
