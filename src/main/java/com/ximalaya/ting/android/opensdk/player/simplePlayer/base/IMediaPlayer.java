/*
 * Player contract of the simple player, with listener types shaped like the platform
 * MediaPlayer's, so the service can be written against it while SimpleMediaPlayerFactory picks the
 * implementation.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.base;

import java.io.IOException;

/**
 * The media player a simple player drives, with MediaPlayer-like listeners.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnErrorListener {
        /**
         * Returning true means the error was handled; SystemMediaPlayer passes this answer to the
         * platform player unchanged.
         */
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    /**
     * With SystemMediaPlayer the platform's call order applies: setDataSource, then prepareAsync,
     * then start only after onPrepared; reset returns the player to its state before
     * setDataSource.
     */
    void setDataSource(String path) throws IOException;

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(int msec);

    void setLooping(boolean looping);

    void setVolume(float leftVolume, float rightVolume);

    void setSpeed(float speed);

    boolean isPlaying();

    /**
     * Positions and durations are in milliseconds.
     */
    long getCurrentPosition();

    long getDuration();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);
}
