/*
 * Declares the contract for one player: a source, volume, speed, looping and start offset set on
 * it, transport calls, and read-back of position, duration, buffering and state.
 * getMediaPlayerState reports state as one of the int constants below, from STATE_INIT 0 to
 * STATE_ERROR 11. It is a status listener itself while also holding listeners added through
 * addPlayerStatusListener.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.service;

import android.os.Bundle;

import com.ximalaya.ting.android.opensdk.player.simplePlayer.base.IMediaPlayer;

public interface ISimplePlayerService extends ISimplePlayerStatusListener {
    int STATE_INIT = 0;
    // 准备资源, 没准备好
    int STATE_PREPARING = 1;
    // 准备可以播放了, 可以播放了
    int STATE_PREPARED = 2;
    // 播放中
    int STATE_PLAYING = 3;
    // 缓冲中
    int STATE_BUFFERING = 4;
    // 缓冲完成
    int STATE_BUFFERED = 5;
    // 暂停播放
    int STATE_PAUSING = 6;
    // 停止中
    int STATE_STOP = 7;
    // 播放完成
    int STATE_PLAY_COMPLETE = 8;
    // seek中
    int STATE_SEEKING = 9;
    // seek完成
    int STATE_SEEKED_COMPLETE = 10;
    // 发生错误
    int STATE_ERROR = 11;

    void addPlayerStatusListener(ISimplePlayerStatusListener listener);

    void removePlayerStatusListener(ISimplePlayerStatusListener listener);

    void onCreateService();

    boolean onInfo(IMediaPlayer mp, int what, int extra);

    void onPrepared(IMediaPlayer mp);

    /*设置距离0s的开始位置是多少毫秒*/
    void setStartPosition(int startPosition);

    int getStartPosition();

    void setDataSource(String path);

    void setDataSource(String path, Bundle extra);

    /**
     * Two volume setters take left and right or one value, while getVolume returns a single float.
     */
    void setVolume(float leftVolume, float rightVolume);

    void setVolume(float volume);

    void setSpeed(float speed);

    void setProgressFrequency(int interval);

    void seekTo(int msec);

    void start();

    void pause();

    void stop();

    void reset();

    void setLooping(boolean isLooping);

    boolean isLooping();

    boolean isPlaying();

    int getMediaPlayerState();

    IMediaPlayer getMediaPlayer();

    long getCurrentPosition();

    long getDuration();

    float getVolume();

    int getBufferedPercent();

    String getDataSource();

}
