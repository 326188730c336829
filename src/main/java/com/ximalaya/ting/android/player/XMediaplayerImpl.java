/*
 * Common contract of the player SDK's players, so callers can switch implementations; SMediaPlayer
 * is the one backed by the platform. Its calls mirror the platform MediaPlayer's: set a data
 * source, call prepareAsync, wait for onPrepared, then start, pause, seekTo, stop, reset or
 * release.
 */
package com.ximalaya.ting.android.player;

import android.content.Context;

import com.ximalaya.ting.android.player.model.HttpConfig;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * A media player of the player SDK. getPlayState codes: 0 reset, 1 created, 2 preparing,
 * 3 prepared, 4 started, 5 paused, 6 stopped, 8 error, 9 released, 11 completed.
 */
public interface XMediaplayerImpl {

    /**
     * Connection settings. An implementation may keep them process-wide, as SMediaPlayer does
     * through StaticConfig.
     */
    void setProxy(HttpConfig httpConfig);

    void setHeadsOfReq(Map<String, String> heads);

    void removeProxy();

    /**
     * One of the codes listed above, kept by the implementation itself rather than read from the
     * platform.
     */
    int getPlayState();

    XMediaplayerJNI.AudioType getAudioType();

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    void pause();

    void prepareAsync();

    void release();

    void reset();

    void seekTo(int msec);

    void setDataSource(String path);

    /**
     * Takes both an open descriptor and its path; an implementation may use either one.
     */
    void setDataSource(FileDescriptor fd, String path);

    void setDownloadBufferSize(long size);

    void setVolume(float leftVolume, float rightVolume);

    void setWakeMode(Context context, int mode);

    void start();

    void stop();

    void setPreBufferUrl(String url);

    void setTempo(float tempo);

    /**
     * Speed, pitch and rate as factors, where 1.0 is normal.
     */
    void setSoundTouchAllParams(float tempo, float pitch, float rate);

    void setEnableSoundBalance(boolean enable);

    void setAudioStreamType(int streamType);

    void setOnBufferingUpdateListener(XMediaPlayer.OnBufferingUpdateListener listener);

    void setOnCompletionListener(XMediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(XMediaPlayer.OnErrorListener listener);

    void setOnInfoListener(XMediaPlayer.OnInfoListener listener);

    void setOnPreparedListener(XMediaPlayer.OnPreparedListener listener);

    void setOnSeekCompleteListener(XMediaPlayer.OnSeekCompleteListener listener);

    void setOnPositionChangeListener(XMediaPlayer.OnPositionChangeListener listener);

    void setOnPlayDataOutputListener(XMediaPlayer.OnPlayDataOutputListener listener);

    /**
     * True when the implementation runs on the platform MediaPlayer.
     */
    boolean isUseSystemPlayer();
}
