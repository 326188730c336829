/*
 * Runs the track player in the app's process: startInProcess builds the service by hand, and
 * onCreate publishes it in a static field that the manager reads. play(index) moves the list
 * index, startPlay resolves a url for the current track and prepares the lazily built player, and
 * PlayerListener turns player callbacks into listener events. mStartWhenPrepared links the two
 * halves: it is set when a start is wanted and consumed in onPrepared, while pause and stop clear
 * it. Completion posts a play of the next index to the main thread, and position updates drive the
 * progress events and the timed pause.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay.IMixPlayerService;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay.MixPlayerService;
import com.ximalaya.ting.android.opensdk.player.statistic.XmStatisticsManager;
import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;
import com.ximalaya.ting.android.player.model.HttpConfig;
import com.ximalaya.ting.media.data.CacheConfig;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player service: plays the play list's tracks on an XMediaplayerImpl (XmExoMediaPlayer),
 * reports their status to the IXmPlayerStatusListeners, and hosts the mix player. It runs in the
 * app's own process; XmPlayerManager starts it with {@link #startInProcess(Context)}.
 */
public class XmPlayerService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy; volatile so other threads see the current instance
     * or null.
     */
    private static volatile XmPlayerService sService;

    private final XmPlayListControl mPlayListControl = new XmPlayListControl();
    private final List<IXmPlayerStatusListener> mStatusListeners = new CopyOnWriteArrayList<>();
    private XMediaplayerImpl mPlayer;
    private IXmCommonBusinessHandle mBusinessHandle;
    private Handler mHandler;
    /**
     * The url or path last given to the player; null or empty when the current track had none.
     */
    private String mCurPlayUrl;
    private PlayableModel mCurModel;
    /**
     * True while a start is wanted but the player is still preparing; onPrepared consumes it.
     */
    private boolean mStartWhenPrepared;
    /**
     * Tempo and volume are kept here so values set before the player exists are applied once it
     * does.
     */
    private float mTempo = 1.0f;
    private float mLeftVolume = 1.0f;
    private float mRightVolume = 1.0f;
    /**
     * Wall-clock time in ms at which to pause; 0 means none.
     */
    private long mPauseAtTime;
    private HttpConfig mHttpConfig;

    public static XmPlayerService getPlayerSrvice() {
        return sService;
    }

    /**
     * Creates the service in this process on the given context, once.
     */
    public static synchronized XmPlayerService startInProcess(Context context) {
        // Later calls return the existing service and ignore their context.
        if (sService == null) {
            XmPlayerService service = new XmPlayerService();
            // The system does not start this instance, so its base context is attached by hand
            // before onCreate; onCreate sets sService, which is what this returns.
            service.attachBaseContext(context.getApplicationContext());
            service.onCreate();
        }
        return sService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The main looper, so the next-track play posted on completion runs on the main thread.
        mHandler = new Handler(Looper.getMainLooper());
        sService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The player is released before sService is cleared, so a service built afterwards starts
        // with a fresh player.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Only torn down when initialised, so a mix service that was never readied is left alone.
        if (getMixService().isMixInit()) {
            getMixService().onDestroy();
        }
        sService = null;
        super.onDestroy();
    }

    public XmPlayListControl getPlayListControl() {
        return mPlayListControl;
    }

    public IMixPlayerService getMixService() {
        // Returns the shared mix service each time without readying it; createMixPlayerService
        // does that.
        return MixPlayerService.getMixService();
    }

    /** Makes the mix service ready to take players. */
    public IMixPlayerService createMixPlayerService() {
        IMixPlayerService mix = getMixService();
        if (!mix.isMixInit()) {
            mix.onCreateService(this);
        }
        return mix;
    }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (listener != null && !mStatusListeners.contains(listener)) {
            mStatusListeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        mStatusListeners.remove(listener);
    }

    public void setCommonBusinessHandle(IXmCommonBusinessHandle handle) {
        mBusinessHandle = handle;
    }

    public void setHttpConfig(HttpConfig config) {
        // Stored for players built later; an existing player gets it at once.
        mHttpConfig = config;
        if (mPlayer != null) {
            applyProxy(mPlayer);
        }
    }

    private void applyProxy(XMediaplayerImpl player) {
        // A null config, or one with useProxy false, removes the proxy.
        if (mHttpConfig != null && mHttpConfig.useProxy) {
            player.setProxy(mHttpConfig);
        } else {
            player.removeProxy();
        }
    }

    public String getCurPlayUrl() {
        return mCurPlayUrl;
    }

    public PlayableModel getCurrPlayModel() {
        return mPlayListControl.getCurrSound();
    }

    /**
     * The path to play a track from: the downloaded file if there is one, else its play urls.
     */
    String getPlayUrl(Track track) {
        if (track == null) {
            return null;
        }
        if (mBusinessHandle != null) {
            String path = mBusinessHandle.getDownloadPlayPath(track);
            // The path is used only if the file is on disk; otherwise the next source is tried.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                return path;
            }
        }
        // Example: with no handle path, a saved file that is gone and an empty 64 m4a url, the 24
        // m4a url is used.
        String saved = track.getDownloadedSaveFilePath();
        if (!TextUtils.isEmpty(saved) && new File(saved).exists()) {
            return saved;
        }
        if (!TextUtils.isEmpty(track.getPlayUrl64M4a())) {
            return track.getPlayUrl64M4a();
        }
        if (!TextUtils.isEmpty(track.getPlayUrl24M4a())) {
            return track.getPlayUrl24M4a();
        }
        // Last resort; a null or empty value makes startPlay report an error.
        return track.getDownloadUrl();
    }

    private XMediaplayerImpl getPlayer() {
        if (mPlayer == null) {
            // media data is fetched through the interceptor (DNS cache, free flow, CDN statistics, FLV)
            CacheConfig.Builder builder = new CacheConfig.Builder(this);
            builder.name = "XExoMediaPlayer";
            builder.listener = new XmExoPlayerInterceptor();
            XMediaplayerImpl player = new XmExoMediaPlayer(builder.build());
            // One listener object takes every player callback, so all events go through
            // PlayerListener.
            PlayerListener listener = new PlayerListener();
            player.setOnPreparedListener(listener);
            player.setOnCompletionListener(listener);
            player.setOnErrorListener(listener);
            player.setOnInfoListener(listener);
            player.setOnBufferingUpdateListener(listener);
            player.setOnSeekCompleteListener(listener);
            player.setOnPositionChangeListener(listener);
            // Applies the proxy setting stored before this player existed.
            applyProxy(player);
            mPlayer = player;
        }
        return mPlayer;
    }

    public void setPlayList(java.util.Map<String, String> params, List<Track> list) {
        mPlayListControl.setPlayList(params, list);
    }

    public boolean play(int index) {
        // An index outside the list returns false and leaves the current track and playback as
        // they were.
        if (!mPlayListControl.setCurrIndex(index)) {
            return false;
        }
        startPlay();
        return true;
    }

    /**
     * Plays the current track of the play list from its start.
     */
    public void startPlay() {
        Track track = mPlayListControl.getCurrSound();
        if (track == null) {
            return;
        }
        XMediaplayerImpl player = getPlayer();
        PlayableModel last = mCurModel;
        // The stop statistic is sent only when switching to another track; replaying the same
        // track, as single loop does, skips it because onCompletion has already sent one.
        if (last != null && last != track) {
            XmStatisticsManager.getInstance().onPlayStop(player.getCurrentPosition());
        }
        mCurModel = track;
        // Listeners hear of the switch before the url is known, even if the url then proves
        // missing, and also when the same track is replayed.
        for (IXmPlayerStatusListener listener : mStatusListeners) {
            listener.onSoundSwitch(last, track);
        }
        String url = getPlayUrl(track);
        mCurPlayUrl = url;
        // With no url the player is reset so the old track stops, and listeners get an error with
        // codes 0, 0.
        if (TextUtils.isEmpty(url)) {
            player.reset();
            notifyError(new XmPlayerException(0, 0, "no play url"));
            return;
        }
        // Set before reset and prepare so onPrepared starts playback; a pause or stop before then
        // clears it.
        mStartWhenPrepared = true;
        player.reset();
        try {
            player.setDataSource(url);
        } catch (RuntimeException e) {
            notifyError(new XmPlayerException(-1, -1, e.getMessage()));
            return;
        }
        // Volume set through setVolume while no player existed reaches it here.
        player.setVolume(mLeftVolume, mRightVolume);
        player.prepareAsync();
    }

    /**
     * Resumes the current track, or starts it when it isn't loaded.
     */
    public void play() {
        // A missing player or model, or a current list track that is another object than the
        // loaded one (for example after setPlayList), loads the current track from its start
        // instead of resuming.
        if (mPlayer == null || mCurModel == null || mCurModel != mPlayListControl.getCurrSound()) {
            startPlay();
            return;
        }
        int state = mPlayer.getPlayState();
        // State codes 3, 5 and 11 start the loaded source; 2 only asks onPrepared to start; 4
        // leaves it as it is; any other state reloads the track from its start.
        if (state == 3 || state == 5 || state == 11) {
            startPlayer();
        } else if (state == 2) {
            mStartWhenPrepared = true;
        } else if (state != 4) {
            startPlay();
        }
    }

    private void startPlayer() {
        // Tempo set before the player existed is applied on each start.
        mPlayer.setTempo(mTempo);
        mPlayer.start();
        XmStatisticsManager.getInstance().onPlayStart(mPlayListControl.getCurrSound(), mPlayer.getDuration());
        for (IXmPlayerStatusListener listener : mStatusListeners) {
            listener.onPlayStart();
        }
    }

    public void pause() {
        // Clearing the flag keeps a pending prepare from starting playback, and clearing
        // mPauseAtTime cancels the timed pause, also when the timer itself calls this.
        mStartWhenPrepared = false;
        mPauseAtTime = 0;
        if (mPlayer == null) {
            return;
        }
        int state = mPlayer.getPlayState();
        // In other states nothing is paused and no pause event is sent.
        if (state == 4 || state == 2 || state == 3) {
            mPlayer.pause();
            XmStatisticsManager.getInstance().onPlayStop(mPlayer.getCurrentPosition());
            for (IXmPlayerStatusListener listener : mStatusListeners) {
                listener.onPlayPause();
            }
        }
    }

    public void stop() {
        mStartWhenPrepared = false;
        if (mPlayer == null) {
            return;
        }
        // Position read before stop so the statistic gets where playback ended.
        int position = mPlayer.getCurrentPosition();
        mPlayer.stop();
        XmStatisticsManager.getInstance().onPlayStop(position);
        for (IXmPlayerStatusListener listener : mStatusListeners) {
            listener.onPlayStop();
        }
    }

    public void seekTo(int msec) {
        if (mPlayer != null) {
            mPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public int getPlayCurrPosition() {
        return mPlayer == null ? 0 : mPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mPlayer == null ? 0 : mPlayer.getDuration();
    }

    /** The player's state code (see XMediaplayerImpl), 0 before anything was played. */
    public int getPlayerStatus() {
        return mPlayer == null ? 0 : mPlayer.getPlayState();
    }

    public void setTempo(float tempo) {
        mTempo = tempo;
        if (mPlayer != null) {
            mPlayer.setTempo(tempo);
        }
    }

    public float getTempo() {
        return mTempo;
    }

    public void setVolume(float left, float right) {
        mLeftVolume = left;
        mRightVolume = right;
        if (mPlayer != null) {
            mPlayer.setVolume(left, right);
        }
    }

    /**
     * Pauses once the wall clock reaches the given time in ms; 0 or less cancels.
     */
    public void pausePlayInMillis(long time) {
        // Checked only in onPositionChange, so the pause comes at the first position update at or
        // after this time.
        mPauseAtTime = time;
    }

    public boolean playNext(boolean isAuto) {
        // isAuto goes to the list control; XmPlayerManager passes false, while onCompletion asks
        // the list control with true itself.
        int next = mPlayListControl.getNextIndex(isAuto);
        return next >= 0 && play(next);
    }

    public boolean playPre() {
        int pre = mPlayListControl.getPreIndex();
        return pre >= 0 && play(pre);
    }

    private void notifyError(XmPlayerException e) {
        for (IXmPlayerStatusListener listener : mStatusListeners) {
            listener.onError(e);
        }
    }

    private final class PlayerListener implements XMediaPlayer.OnPreparedListener,
            XMediaPlayer.OnCompletionListener, XMediaPlayer.OnErrorListener, XMediaPlayer.OnInfoListener,
            XMediaPlayer.OnBufferingUpdateListener, XMediaPlayer.OnSeekCompleteListener,
            XMediaPlayer.OnPositionChangeListener {

        @Override
        public void onPrepared(XMediaplayerImpl mp) {
            for (IXmPlayerStatusListener listener : mStatusListeners) {
                listener.onSoundPrepared();
            }
            // Consumed once, so a later prepare without a new start request does not play.
            if (mStartWhenPrepared) {
                mStartWhenPrepared = false;
                startPlayer();
            }
        }

        @Override
        public void onCompletion(XMediaplayerImpl mp) {
            // Reports the duration as the stop position, since the track ran to its end.
            XmStatisticsManager.getInstance().onPlayStop(mp.getDuration());
            for (IXmPlayerStatusListener listener : mStatusListeners) {
                listener.onSoundPlayComplete();
            }
            // With isAuto true, single mode stops, single loop repeats the index and random may
            // pick the same track.
            final int next = mPlayListControl.getNextIndex(true);
            if (next >= 0) {
                // Posted rather than called, so the next track is loaded after this callback
                // returns.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        play(next);
                    }
                });
            }
        }

        @Override
        public boolean onError(XMediaplayerImpl mp, int what, int extra, String msg) {
            notifyError(new XmPlayerException(what, extra, msg));
            // Every error counts as handled once the listeners are told.
            return true;
        }

        @Override
        public boolean onInfo(XMediaplayerImpl mp, int what, int extra) {
            for (IXmPlayerStatusListener listener : mStatusListeners) {
                // Only buffering start and end are forwarded; other info codes are ignored.
                if (what == XmExoMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    listener.onBufferingStart();
                } else if (what == XmExoMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    listener.onBufferingStop();
                }
            }
            return true;
        }

        @Override
        public void onBufferingUpdate(XMediaplayerImpl mp, int percent) {
            for (IXmPlayerStatusListener listener : mStatusListeners) {
                listener.onBufferProgress(percent);
            }
        }

        @Override
        public void onSeekComplete(XMediaplayerImpl mp) {
        }

        @Override
        public void onPositionChange(XMediaplayerImpl mp, int position) {
            int duration = mp.getDuration();
            for (IXmPlayerStatusListener listener : mStatusListeners) {
                listener.onPlayProgress(position, duration);
            }
            // pause() clears mPauseAtTime, so the timed pause fires once.
            if (mPauseAtTime > 0 && System.currentTimeMillis() >= mPauseAtTime) {
                pause();
            }
        }
    }
}
