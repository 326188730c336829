/*
 * Declares a mixing player that drives several simple players at once, each addressed by a double
 * key that getAllPlayerKeys lists and that createPlayerService, getPlayerService and
 * releasePlayerService take. Most setters and controls come in a keyed form for one player, next
 * to keyless start, pause and stop that name no target. Because it extends the audio-focus
 * listener, an implementer also receives focus changes, alongside requestAudioFocus,
 * abandonAudioFocus and setAudioFocusLoss.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay;

import android.content.Context;
import android.media.AudioManager;

import com.ximalaya.ting.android.opensdk.player.service.IMixPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.service.ISimplePlayerService;

import java.util.List;
import java.util.Map;

public interface IMixPlayerService extends AudioManager.OnAudioFocusChangeListener {

    void onCreateService(Context context);

    void addPlayerStatusListener(IMixPlayerStatusListener listener);

    void removePlayerStatusListener(IMixPlayerStatusListener listener);

    /**
     * Two overloads set a source by key, a string here or an info map below, which
     * getPlaySource(key) and getDataSourceInfo(key) read by the same key.
     */
    void setDataSource(double key, String source);

    void setDataSource(double key, Map<String, Object> info);

    void setVolume(double targetKey, float globalVolume, float currentVolume);

    void setSpeed(double targetKey, float speed);

    void setStartPosition(double targetKey, int millSeconds);

    void seekTo(double targetKey, int millSeconds);

    void start(double targetKey);

    void pause(double targetKey);

    void stop(double targetKey);

    void start();

    void pause();

    void stop();

    /**
     * Java picks this overload only for a boolean argument; pause(1) widens the int to double and
     * calls the keyed pause instead.
     */
    void pause(boolean focus);

    /**
     * 设置是否有外部播放器正常播放, true: 说明有外部播放器播放，此播放器不应该播放
     */
    void setAudioFocusLoss(boolean loss);


    void setLooper(double targetKey, boolean isLoop);

    void setMixPlayerConfig(Map config);

    Map<String, Long> getDelayMillsInfo();

    void stopDelay(long delayTime);

    ISimplePlayerService getPlayerService(double key);

    ISimplePlayerService createPlayerService(double targetKey);

    /*当前混音所有节点的key*/
    List<Double> getAllPlayerKeys();

    void releasePlayerService(double targetKey);

    long getCurPosition(double targetKey);

    long getMixDuration(double targetKey);

    String getPlaySource(double targetKey);

    Map<String, Object> getDataSourceInfo(double targetKey);

    boolean isPlaying(double targetKey);

    long getPlayedTime();

    int getMixCurPosition();

    int getMixPosition();

    int getMixType();

    boolean isMixPlaying();

    MixTrack getPlaySource();

    long getAlbumId();

    boolean isMixInit();

    void onDestroy();

    void clearPlayInfo();

    void savePlayInfo();

    void requestAudioFocus();

    void abandonAudioFocus();

    float getVolume();
}
