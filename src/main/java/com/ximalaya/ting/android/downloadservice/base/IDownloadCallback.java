/*
 * Each event passes the affected Track, except onDelete, which takes none. IDownloadTaskCallback
 * has the same events keyed by task.
 */
package com.ximalaya.ting.android.downloadservice.base;

import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * Download events by track, delivered on the main thread.
 */
public interface IDownloadCallback {

    void onDownloadProgress(Track track);

    void onStartNewTask(Track track);

    void onComplete(Track track);

    void onUpdateTrack(Track track);

    void onCancel(Track track);

    void onError(Track track);

    void onDelete();
}
