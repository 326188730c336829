/*
 * Receives the play status of a video named by its url: start, pause, stop, completion, error,
 * progress, first rendered frame, and buffering start and end, most with the current position and
 * total length.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

/**
 * Play status callbacks of a video, keyed by its url; PlayStatusDispatcher and VideoView forward
 * them to every registered listener.
 */
public interface IVideoPlayStatusListener {
    void onStart(String url);

    void onPause(String url, long current, long total);

    void onStop(String url, long current, long total);

    void onComplete(String url, long total);

    void onError(String url, long current, long total);

    void onProgress(String url, long current, long total);

    void onRenderingStart(String url, long now);

    void onBlockingStart(String url);

    void onBlockingEnd(String url);
}
