/*
 * Implemented by callers and fed by SimplePlayerListenerProxy, which calls each registered
 * listener in turn.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.service;

/**
 * Status callbacks of one simple player; each carries the url it concerns where one applies.
 */
public interface ISimplePlayerStatusListener {

    void onPlayStart(String url);

    void onSoundPrepared(String url);

    void onPlayStop(String url);

    void onPlayPause(String url);

    void onPlayComplete(String url);

    /**
     * percent comes straight from the media player's buffering update.
     */
    void onBufferProgress(int percent);

    void onBufferingStart(String url);

    void onBufferingStop();

    void onPlayProgress(int currPos, int duration);

    void onSeekComplete();

    /**
     * SimplePlayerListenerProxy ignores this return value.
     */
    boolean onError(int what, String msg);
}
