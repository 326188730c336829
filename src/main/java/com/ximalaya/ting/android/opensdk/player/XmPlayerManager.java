/*
 * Forwards track and mix player calls from a lazily created singleton to the in-process
 * XmPlayerService. Listeners and the business handle given before init wait in pending lists and a
 * field, and init hands them to the service once it starts; later additions go straight to the
 * service. Most calls reach the service through service(), which runs init first when not
 * connected, so a play or getter call alone starts the player. A few queries check mConnected
 * first and answer null or false instead. release destroys the service and clears mConnected, so
 * the next call starts a fresh one.
 */
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.advertis.XmAdsManager;
import com.ximalaya.ting.android.opensdk.player.service.IMixPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmCommonBusinessHandle;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay.IMixPlayerService;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay.MixTrack;
import com.ximalaya.ting.android.player.model.HttpConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's handle on the player: track play list control, the mix player and their listeners.
 * The player service runs in this process; init starts it and then tells the connect listeners.
 */
public class XmPlayerManager {

    /**
     * Told on the main thread each time init connects, so a listener also hears a re-init after
     * release.
     */
    public interface IConnectListener {
        void onConnected();
    }

    /**
     * Called on the caller's thread by playList, setPlayList and resetPlayList, after the list has
     * changed.
     */
    public interface IOnPlayListChange {
        void onPlayListChange();
    }

    /**
     * Double-checked lazy singleton; volatile so another thread never sees a partly built
     * instance.
     */
    private static volatile XmPlayerManager sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<IConnectListener> mConnectListeners = new CopyOnWriteArrayList<>();
    private final List<IOnPlayListChange> mPlayListChangeListeners = new CopyOnWriteArrayList<>();
    /**
     * Status listeners added before init; init moves them to the service and then clears this
     * list.
     */
    private final List<IXmPlayerStatusListener> mPendingStatusListeners = new CopyOnWriteArrayList<>();
    private final List<IMixPlayerStatusListener> mPendingMixListeners = new CopyOnWriteArrayList<>();
    private IXmCommonBusinessHandle mBusinessHandle;
    /**
     * Volatile so the unsynchronized checks in the listener and query methods see init's and
     * release's writes from other threads.
     */
    private volatile boolean mConnected;
    private boolean mInAppInitialization = true;
    private boolean mBreakpointResume = true;
    private String mOaid;

    private XmPlayerManager(Context context) {
        // Keeps the application context so the singleton holds no activity, falling back to the
        // given context when that is null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is used; later contexts are ignored.
     */
    public static XmPlayerManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (XmPlayerManager.class) {
                if (sInstance == null) {
                    sInstance = new XmPlayerManager(context);
                }
            }
        }
        return sInstance;
    }

    public void init() {
        init(false);
    }

    /**
     * Starts the player service and hands it the listeners added so far; the connect listeners
     * hear of it on the main thread.
     */
    public synchronized void init(boolean isMain) {
        // Repeated calls return here, so the service is started and the pending listeners handed
        // over once per connection.
        if (mConnected) {
            return;
        }
        // Returns the running service if there is one, otherwise builds one.
        XmPlayerService service = XmPlayerService.startInProcess(mContext);
        for (IXmPlayerStatusListener listener : mPendingStatusListeners) {
            service.addPlayerStatusListener(listener);
        }
        // Cleared after the hand-over so a later re-init does not add them again; the
        // copy-on-write list lets the loop run while other threads add.
        mPendingStatusListeners.clear();
        // Same hand-over for mix player listeners.
        for (IMixPlayerStatusListener listener : mPendingMixListeners) {
            service.getMixService().addPlayerStatusListener(listener);
        }
        mPendingMixListeners.clear();
        // A handle set before init reaches the service here; later ones are passed on by
        // setCommonBusinessHandle directly.
        if (mBusinessHandle != null) {
            service.setCommonBusinessHandle(mBusinessHandle);
        }
        // Set before posting, so a connect listener that calls back into the manager finds it
        // connected and does not re-enter init.
        mConnected = true;
        // Posted to the main looper, so listeners run after init returns and on the main thread
        // even when init ran on another thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IConnectListener listener : mConnectListeners) {
                    listener.onConnected();
                }
            }
        });
    }

    /**
     * Also checks the static service, which the service's onDestroy clears, so a destroyed service
     * reads as not connected.
     */
    public boolean isConnected() {
        return mConnected && XmPlayerService.getPlayerSrvice() != null;
    }

    /**
     * Starts the player on first use; every forwarding call below goes through here. After release
     * it builds a new service, whose status listener list starts empty, so listeners must be added
     * again.
     */
    private XmPlayerService service() {
        if (!mConnected) {
            init(false);
        }
        return XmPlayerService.getPlayerSrvice();
    }

    /**
     * Returns the mix service without readying it; createMixPlayerService does that.
     */
    private IMixPlayerService mix() {
        return service().getMixService();
    }

    /**
     * Null and already added listeners are ignored.
     */
    public void addOnConnectedListerner(IConnectListener listener) {
        if (listener != null && !mConnectListeners.contains(listener)) {
            mConnectListeners.add(listener);
        }
    }

    public void setIfInAppInitialization(boolean inApp) {
        mInAppInitialization = inApp;
    }

    public void setBreakpointResume(boolean resume) {
        mBreakpointResume = resume;
    }

    public void setOAID(String oaid) {
        mOaid = oaid;
    }

    /**
     * Copies the proxy and timeout fields into the player's HttpConfig; a null config passes null,
     * which makes the service remove any proxy.
     */
    public void setHttpConfig(Config config) {
        HttpConfig httpConfig = null;
        if (config != null) {
            httpConfig = new HttpConfig();
            httpConfig.useProxy = config.useProxy;
            httpConfig.proxyHost = config.proxyHost;
            httpConfig.proxyPort = config.proxyPort;
            httpConfig.connectionTimeOut = config.connectionTimeOut;
            httpConfig.readTimeOut = config.readTimeOut;
        }
        service().setHttpConfig(httpConfig);
    }

    /**
     * Stored in every case, so a later init, also after release, hands it to the new service.
     */
    public void setCommonBusinessHandle(IXmCommonBusinessHandle handle) {
        mBusinessHandle = handle;
        if (mConnected) {
            service().setCommonBusinessHandle(handle);
        }
    }

    // ---- listeners

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        // Before connection the listener waits in the pending list, where null and duplicates are
        // dropped; the service drops them too.
        if (mConnected) {
            service().addPlayerStatusListener(listener);
        } else if (listener != null && !mPendingStatusListeners.contains(listener)) {
            mPendingStatusListeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) {
        // Removed from both places, since the listener may still be pending.
        mPendingStatusListeners.remove(listener);
        if (mConnected) {
            service().removePlayerStatusListener(listener);
        }
    }

    public void addMixPlayerStatusListener(IMixPlayerStatusListener listener) {
        // Same routing as the status listeners, for mix player listeners.
        if (mConnected) {
            mix().addPlayerStatusListener(listener);
        } else if (listener != null && !mPendingMixListeners.contains(listener)) {
            mPendingMixListeners.add(listener);
        }
    }

    public void removeMixPlayerStatusListener(IMixPlayerStatusListener listener) {
        mPendingMixListeners.remove(listener);
        if (mConnected) {
            mix().removePlayerStatusListener(listener);
        }
    }

    /**
     * Ads listeners go straight to the XmAdsManager singleton, whether or not the player is
     * connected.
     */
    public void addAdsStatusListener(IXmAdsStatusListener listener) {
        XmAdsManager.getInstance(mContext).addAdsStatusListener(listener);
    }

    public void addPlayListChange(IOnPlayListChange listener) {
        if (listener != null && !mPlayListChangeListeners.contains(listener)) {
            mPlayListChangeListeners.add(listener);
        }
    }

    /**
     * The copy-on-write list means a listener added during this loop is not called in this round.
     */
    private void notifyPlayListChange() {
        for (IOnPlayListChange listener : mPlayListChangeListeners) {
            listener.onPlayListChange();
        }
    }

    // ---- track player

    public void playList(List<Track> list, int startIndex) {
        // setPlayList puts the index at 0 (or -1 for an empty list) and play then moves it to
        // startIndex; an index outside the list plays nothing and leaves the index at 0.
        service().setPlayList(null, list);
        // Listeners hear of the new list before playback starts.
        notifyPlayListChange();
        service().play(startIndex);
    }

    public void setPlayList(Map<String, String> params, List<Track> list) {
        service().setPlayList(params, list);
        notifyPlayListChange();
    }

    /**
     * Returns a copy, so changing it does not change the player's list.
     */
    public List<Track> getPlayList() {
        return service().getPlayListControl().getPlayList();
    }

    public int getPlayListSize() {
        return service().getPlayListControl().getPlayListSize();
    }

    public int getCurrentIndex() {
        return service().getPlayListControl().getCurrIndex();
    }

    public void resetPlayList() {
        service().getPlayListControl().resetPlayList();
        notifyPlayListChange();
    }

    public void updateTrackInPlayList(Track track) {
        // Replaces the first track in the list equal to the given one; a track not in the list is
        // ignored.
        service().getPlayListControl().updateTrackInPlayList(track);
    }

    public void play() {
        service().play();
    }

    public void play(int index) {
        service().play(index);
    }

    public void pause() {
        service().pause();
    }

    public void stop() {
        service().stop();
    }

    public void seekTo(int msec) {
        service().seekTo(msec);
    }

    public boolean hasNextSound() {
        // Asks as a user skip (isAuto false), so in single-loop mode the answer follows the list,
        // and in random mode it is true for any non-empty list.
        return service().getPlayListControl().getNextIndex(false) >= 0;
    }

    public boolean hasPreSound() {
        // Only list-loop mode wraps from the first track to the last; elsewhere index 0 gives
        // false.
        return service().getPlayListControl().getPreIndex() >= 0;
    }

    public void playNext() {
        service().playNext(false);
    }

    public void playPre() {
        service().playPre();
    }

    public PlayableModel getCurrSound() {
        // Returns null instead of starting the service when not connected.
        if (!mConnected) {
            return null;
        }
        return service().getCurrPlayModel();
    }

    public boolean isPlaying() {
        // Short-circuits on mConnected so asking does not start the player.
        return mConnected && service().isPlaying();
    }

    /** True when the current track is played from the network, not from a file. */
    public boolean isOnlineSource() {
        // Only http and https urls count; a local file path, a null url or an unconnected manager
        // give false.
        String url = mConnected ? service().getCurPlayUrl() : null;
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public int getDuration() {
        // Starts the service when needed; it returns 0 until a player exists.
        return service().getDuration();
    }

    public int getPlayCurrPositon() {
        return service().getPlayCurrPosition();
    }

    public void setPlayMode(XmPlayListControl.PlayMode mode) {
        service().getPlayListControl().setPlayMode(mode);
    }

    public XmPlayListControl.PlayMode getPlayMode() {
        return service().getPlayListControl().getPlayMode();
    }

    public void setTempo(float tempo) {
        service().setTempo(tempo);
    }

    public float getTempo() {
        return service().getTempo();
    }

    public int getPlayerStatus() {
        return service().getPlayerStatus();
    }

    public void setVolume(float left, float right) {
        service().setVolume(left, right);
    }

    public void pausePlayInMillis(long time) {
        // Pass System.currentTimeMillis() plus the wanted delay; the service compares this time
        // with the wall clock on each position update.
        service().pausePlayInMillis(time);
    }

    /** Whether to go on to the next track when an audition (sample) of a paid track ends. */
    public boolean isContinuePlayWhileAuditionTrackPlayComplete() {
        return false;
    }

    public void release() {
        // Uses the static getter rather than service(), so releasing an unconnected manager does
        // not start a player first; connect listeners stay registered for the next init.
        XmPlayerService service = XmPlayerService.getPlayerSrvice();
        if (service != null) {
            service.onDestroy();
        }
        mConnected = false;
    }

    // ---- mix player

    public void createMixPlayerService() {
        // Readies the mix service through the track service, starting the track service first when
        // needed.
        service().createMixPlayerService();
    }

    public boolean isMixInit() {
        // Checks mConnected first so the query does not start the player.
        return mConnected && mix().isMixInit();
    }

    public void newMixPlayer(double key) {
        // Mix players are addressed by a caller-chosen double key, which each call below passes on
        // unchanged.
        mix().createPlayerService(key);
    }

    public void setMixDataSource(double key, Map<String, Object> dataSource) {
        mix().setDataSource(key, dataSource);
    }

    public void startMixPlayer(double key) {
        mix().start(key);
    }

    public void pauseMixPlayer(double key) {
        mix().pause(key);
    }

    public void stopMixPlayer(double key) {
        mix().stop(key);
    }

    public void releaseMixPlayer(double key) {
        mix().releasePlayerService(key);
    }

    public void seekToMixPlayer(double key, int msec) {
        mix().seekTo(key, msec);
    }

    public void setMixVolume(double key, float left, float right) {
        mix().setVolume(key, left, right);
    }

    public void setMixLooper(double key, boolean loop) {
        mix().setLooper(key, loop);
    }

    public void setMixSpeed(double key, float speed) {
        mix().setSpeed(key, speed);
    }

    public void setMixPlayerConfig(Map config) {
        mix().setMixPlayerConfig(config);
    }

    public void stopMixDelay(long delay) {
        mix().stopDelay(delay);
    }

    public long getMixCurPosition(double key) {
        return mix().getCurPosition(key);
    }

    public boolean isMixPlaying(double key) {
        return mix().isPlaying(key);
    }

    public List<Double> getMixPlayerKeys() {
        return mix().getAllPlayerKeys();
    }

    public Map<String, Long> getRestDelayMills() {
        return mix().getDelayMillsInfo();
    }

    public MixTrack getMixPlayTrack() {
        // Returns null before connection or before the mix service is initialised, so asking
        // starts neither.
        if (!mConnected || !mix().isMixInit()) {
            return null;
        }
        return mix().getPlaySource();
    }

    /** Seconds left on the mix count-down (-2 none set, -1 no limit). */
    public int getMixCurPercent() {
        return mix().getMixCurPosition();
    }

    public boolean isMixerPlaying() {
        // Checks mConnected first so the query does not start the player.
        return mConnected && mix().isMixPlaying();
    }

    public void playMixPlayer() {
        mix().start();
    }

    public void pauseMixPlayer() {
        mix().pause();
    }
}
