/*
 * Mixes several sound sources at once, each played by its own simple player held in a pool under a
 * numeric key, and merges their state for registered listeners. Callers create a player per key,
 * give it a source, then start, pause or stop one key or the whole pool; each player's callbacks
 * go through a listener bound to its key and become mix-wide start, pause, stop, complete and
 * status events. A main-thread handler ticks once a second while anything plays, counting played
 * time and an optional countdown that stops every player when it runs out. Audio focus, headset
 * unplugs and phone calls pause and resume the pool, and the mix's title, cover, album and link
 * can be saved to and read back from shared preferences.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.opensdk.player.advertis.XmAdsManager;
import com.ximalaya.ting.android.opensdk.player.service.IMixPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.AudioUtils;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.service.ISimplePlayerService;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.service.ISimplePlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.service.SimplePlayerService;
import com.ximalaya.ting.android.opensdk.player.statistic.XmStatisticsManager;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Kept as a single process-wide instance; onCreateService must run before playback so the context
 * and the progress handler exist.
 */
public class MixPlayerService implements IMixPlayerService {
    private static final String TAG = "MixPlayerService";
    /**
     * Tick period in milliseconds, used as the players' progress interval and as the delay between
     * countdown ticks; each per-player progress callback is also counted as this many milliseconds
     * of sound.
     */
    private static final int PROGRESS_FREQUENCY = 1000;
    private static final int EVENT_MIX_PROGRESS = 10;
    private static final int TYPE_BOUNDLESS = -1;
    private static final String SETTING_MIX_PLAYER = "mix_player";
    private static final String HISTORY_MIX_INFO = "mix_info";
    private static IMixPlayerService mService;
    /**
     * cache，播放的key与对应的播放器
     */
    private Map<Double, ISimplePlayerService> mPlayerPool = new ConcurrentHashMap<>();
    /**
     * cache，播放的key与对应的播放源
     */
    private Map<Double, String> mSources = new ConcurrentHashMap<>();
    /**
     * cahce, 对应的key与对应的音效信息 （兼容历史）
     */
    private Map<Double,Map<String, Object>> mSourcesInfos = new ConcurrentHashMap<>();
    /**
     * cache, 对应的key与播放状态监听器
     */
    private Map<Double, MyPlayerListener> mSimplePlayerListeners = new ConcurrentHashMap<>();
    /**
     * 监听器集合(外部监听）
     */
    private List<IMixPlayerStatusListener> mStatusListeners = new CopyOnWriteArrayList<>();
    /**
     * 频率
     */
    private Handler mProgressHandle;
    private Context mContext;
    /**
     * Starts true so the first start requests focus; requestAudioFocus clears it, and
     * abandonAudioFocus or any focus loss sets it again.
     */
    private boolean isAudioFocusLoss = true;
    /**
     * Set only after a transient focus loss that interrupted playback, so that a later plain focus
     * gain resumes the mix; every other focus change clears it.
     */
    private boolean mIsStopAudioByFocus = false;

    /**
     * Countdown length in milliseconds: 0 means no countdown, -1 means the boundless mode, and a
     * positive value is the total set through stopDelay.
     */
    private long mDelayStopMills = 0;
    /**
     * Milliseconds left in the countdown, lowered by each tick; it goes below zero when ticks run
     * without a countdown and is pinned to 0 when a countdown expires.
     */
    private long mRestDelayMills = 0;
    /**
     * 播放相关的配置
     */
    private String mTitle;
    private String mCoverImage;
    private int categoryId;
    private long mAlbumId;
    private String link;

    /**
     * Created on the first save or clear and then reused.
     */
    private SharedPreferencesUtil settings;

    /**
     * Mix-wide flags changed only by the notify methods; isPause starts true so a focus loss
     * before any start does not call pause.
     */
    private volatile boolean isPause = true;
    private volatile boolean isStarted = false;
    /**
     * Wall-clock time of the first start after a reset; stopDelay stamps it only while the mix is
     * started.
     */
    private long mBeginCountTime;

    /**
     * Set when a wired unplug or Bluetooth headset disconnect paused the mix; reconnecting only
     * clears it and does not resume playback.
     */
    private boolean mIsPausedByHeadset = false;
    /**
     * Set when a ringing or active call paused the mix, so that only that pause is undone when the
     * call state returns to idle.
     */
    private boolean isPausedyTel = false;
    private PhoneStateListener mPhoneStateListener;
    /**
     * Stops the system receivers being registered twice; unregisterBroadcast clears it so a later
     * start registers them again.
     */
    private boolean hasRegistered = false;
    private BroadcastReceiver mBroadcastReceiverPhoneCall;
    private BroadcastReceiver mHeadSetPluginReceiver;
    /**
     * The headset-plug broadcast is sticky, so registering delivers the current state at once;
     * this flag makes the receiver skip that first delivery instead of treating it as a plug
     * change.
     */
    private boolean isFirstReceiveHS = true;
    /**
     * Last mixAudioType value passed to setDataSource, -1 until one arrives.
     */
    private int mixType = -1;
    private boolean isInited = false;

    /**
     * True in the boundless mode set by stopDelay(-1): ticks then report -1 and never stop the
     * players.
     */
    private boolean isBoundLess;


    /**
     * Lazily creates the single instance under a class lock, with a second null check so
     * concurrent first calls build only one; onDestroy nulls it, so the next call makes a fresh
     * service that needs onCreateService again.
     */
    public static IMixPlayerService getMixService() {
        if (mService == null) {
            synchronized (MixPlayerService.class) {
                if (mService == null) {
                    mService = new MixPlayerService();
                }
            }
        }
        return mService;
    }

    private MixPlayerService() {

    }

    /**
     * Stores the context used for receivers, audio focus and saving, creates the progress handler
     * on the main looper unless one exists, and registers the call and headset receivers.
     */
    @Override
    public void onCreateService(Context context) {
        isInited = true;
        mContext = context;
        if (mProgressHandle == null) {
            mProgressHandle = new MyProgressHandle(Looper.getMainLooper());
        }
        tryRegisterSystemListener();
    }

    /**
     * Stops everything first so listeners still get onMixStop, then drops receivers, caches and
     * listeners, resets the countdown and forgets the handler and the singleton.
     */
    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy: ");
        stop();
        unregisterBroadcast();
        mPlayerPool.clear();
        mStatusListeners.clear();
        mSimplePlayerListeners.clear();
        mSources.clear();
        mSourcesInfos.clear();
        isStarted = false;
        resetCountValue();
        mProgressHandle = null;
        mService = null;
    }

    private boolean ensureContext() {
        return mContext != null;
    }


    /**
     * 认为以下操作是耗时操作
     */
    @Override
    public void savePlayInfo() {
        // Title and cover are stored only when non-empty, while album id and link are always
        // written, link possibly as null; nothing is saved until onCreateService has set a
        // context, although the preferences are opened with the main player service's application
        // context.
        Map<String, String> config = new HashMap<>();
        if (!TextUtils.isEmpty(mTitle)) {
            config.put("title", mTitle);
        }
        if (!TextUtils.isEmpty(mCoverImage)) {
            config.put("coverImage", mCoverImage);
        }
        config.put("albumId",String.valueOf(mAlbumId));
        config.put("link", link);
        if (ensureContext()) {
            if (settings == null) {
                settings = new SharedPreferencesUtil(XmPlayerService.getPlayerSrvice().getApplicationContext(), SETTING_MIX_PLAYER);
            }
            settings.saveHashMap(HISTORY_MIX_INFO, config);
        }
    }

    /**
     * 认为以下操作是耗时操作
     */
    @Override
    public void clearPlayInfo() {
        // Runs only while the main player service exists; it drops every cached source and source
        // info as well as the saved history, but leaves the players and their playback untouched.
        if (XmPlayerService.getPlayerSrvice() != null) {
            if (mSources != null) {
                mSources.clear();
                mSourcesInfos.clear();
            }
            if (settings == null) {
                settings = new SharedPreferencesUtil(XmPlayerService.getPlayerSrvice().getApplicationContext(), SETTING_MIX_PLAYER);
            }
            settings.removeByKey(HISTORY_MIX_INFO);
        }
    }

    /**
     * Opens a fresh preferences helper on each call; getPlaySource falls back to this saved map
     * when no live source is cached.
     */
    private Map<String, String> getPlayInfo() {
        SharedPreferencesUtil settings = new SharedPreferencesUtil(XmPlayerService.getPlayerSrvice().getApplicationContext(), SETTING_MIX_PLAYER);

        return settings.getHashMapByKey(HISTORY_MIX_INFO);
    }

    /**
     * Registration is posted to the main looper thread and any exception there is only logged.
     */
    private void tryRegisterSystemListener() {
        if (hasRegistered) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    hasRegistered = true;
                    registerHeadsetReceiver();
                    if (ensureContext()) {
                        initTelephonyManager();
                        //监听来电
                        IntentFilter intentFilter = new IntentFilter();
                        mContext.registerReceiver(mBroadcastReceiverPhoneCall, intentFilter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void initTelephonyManager() {
        // Both a ringing and an active (off-hook) call pause through callStateRinging; only idle
        // resumes.
        if (mPhoneStateListener == null) {
            mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    super.onCallStateChanged(state, phoneNumber);

                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE://电话挂断

                            callStateIdle();

                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK://通话中
                            callStateRinging();

                            break;
                        case TelephonyManager.CALL_STATE_RINGING://来电--响铃
                            callStateRinging();

                            break;
                    }
                }
            };
        }

        if (mBroadcastReceiverPhoneCall == null) {
            // Outgoing-call broadcasts pause at once; any other broadcast reads the current call
            // state and maps it the same way as the listener.
            mBroadcastReceiverPhoneCall = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                        callStateRinging();
                    } else {
                        TelephonyManager tm = (TelephonyManager)
                                context.getSystemService(Context.TELEPHONY_SERVICE);
                        switch (tm.getCallState()) {
                            case TelephonyManager.CALL_STATE_RINGING://响铃
                                callStateRinging();
                                break;
                            case TelephonyManager.CALL_STATE_OFFHOOK://接听
                                callStateRinging();

                                break;
                            case TelephonyManager.CALL_STATE_IDLE://挂断

                                callStateIdle();

                                break;
                        }
                    }
                }
            };
        }

        try {
            // The default telephony service and the services named phone1 and phone2 all get the
            // same listener; phone2 is tried in its own block so a failure on the first two does
            // not skip it.
            TelephonyManager tpManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tpManager != null) {
                tpManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            tpManager = (TelephonyManager) mContext.getSystemService("phone1");
            if (tpManager != null) {
                tpManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            TelephonyManager tpManager = (TelephonyManager) mContext.getSystemService("phone2");
            if (tpManager != null) {
                tpManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resumes only if a call caused the pause, then clears the flag either way, so a pause made by
     * the user stays in place after the call ends.
     */
    private void callStateIdle() {
        if (isPausedyTel) {
            startAllForHWIntercept();
        }
        isPausedyTel = false;
    }

    /**
     * Pauses only when something is playing, so a call during an already paused mix leaves
     * isPausedyTel false and hanging up does not start playback.
     */
    private void callStateRinging() {
        if (isMixPlaying()){
            isPausedyTel = true;
            pauseAllForHWIntercept();
        }
    }

    /**
     * Pauses every pooled player and always tells listeners; an empty pool does nothing and sends
     * no event.
     */
    private void pauseAllForHWIntercept() {
        if (!mPlayerPool.isEmpty()) {
            for (ISimplePlayerService playerService : mPlayerPool.values()) {
                if (playerService != null) {
                    playerService.pause();
                }
            }
            notifyPause(true);
        }
    }


    /**
     * Restarts the pooled players only when both players and cached sources exist, then reports
     * the start.
     */
    private void startAllForHWIntercept() {
        if (!mPlayerPool.isEmpty() && !mSources.isEmpty()) {
            for (ISimplePlayerService playerService : mPlayerPool.values()) {
                if (playerService != null) {
                    playerService.start();
                }
            }
            notifyStart();
        }
    }

    private void registerHeadsetReceiver() {
        IntentFilter headPlugin = new IntentFilter();
        if (mHeadSetPluginReceiver == null) {
            mHeadSetPluginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isFirstReceiveHS) {
                        isFirstReceiveHS = false;
                        return;
                    }
                    String action = intent.getAction();
                    if (TextUtils.equals(action, Intent.ACTION_HEADSET_PLUG)) {
                        if (intent.hasExtra("state")) {
                            // State 0 is an unplug and pauses a playing mix; state 1 is a plug,
                            // which only clears the headset flag without resuming.
                            int state = intent.getIntExtra("state", 0);
                            Log.i(TAG, "onReceive: state " + state);
                            if (state == 0) {
                                if (isMixPlaying()) {
                                    pauseAllForHWIntercept();
                                    mIsPausedByHeadset = true;
                                }
                            } else if (state == 1) {
                                if (mIsPausedByHeadset) {
                                    mIsPausedByHeadset = false;
                                }
                            }
                        }
                    } else if (TextUtils.equals(action, BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                        // Reads the adapter's current headset profile state rather than the intent
                        // extras: connected clears the flag, any other state pauses a playing mix
                        // like an unplug.
                        int currState = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
                        if (BluetoothProfile.STATE_CONNECTED == currState) {
                            Log.i(TAG, "onReceive: BluetoothProfile.STATE_CONNECTED");
                            if (mIsPausedByHeadset) {
                                mIsPausedByHeadset = false;
                            }
                        } else {
                            Log.i(TAG, "onReceive: BluetoothProfile.STATE_CONNECTED -- no !!!");
                            if (isMixPlaying()) {
                                pauseAllForHWIntercept();
                                mIsPausedByHeadset = true;
                            }

                        }
                    }
                }
            };
        }
        headPlugin.addAction(Intent.ACTION_HEADSET_PLUG);
        headPlugin.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        try {
            if (ensureContext()) {
                mContext.registerReceiver(mHeadSetPluginReceiver, headPlugin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each receiver is unregistered and nulled only if it exists, then the flags are reset so the
     * next registration starts afresh and skips the sticky headset event again; an exception skips
     * the remaining steps.
     */
    private void unregisterBroadcast() {
        try {
            if (mHeadSetPluginReceiver != null && ensureContext()) {
                mContext.unregisterReceiver(mHeadSetPluginReceiver);
                mHeadSetPluginReceiver = null;
            }

            if (mBroadcastReceiverPhoneCall != null && ensureContext()) {
                mContext.unregisterReceiver(mBroadcastReceiverPhoneCall);
                mBroadcastReceiverPhoneCall = null;
            }

            hasRegistered = false;
            isFirstReceiveHS = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null for a key with no player; several per-key methods below call into the result
     * without checking, so the key must come from createPlayerService first.
     */
    @Override
    public ISimplePlayerService getPlayerService(double key) {
        return mPlayerPool.get(key);
    }

    /**
     * Creating is idempotent per key: an existing player is returned unchanged and no event fires.
     * A new player is reset, created, given the tick period and bound to a listener carrying its
     * key before it enters the pool, so its callbacks always map back to that key; listeners then
     * get addPlayer with position 0.
     */
    @Override
    public ISimplePlayerService createPlayerService(double key) {
        ISimplePlayerService playerService;
        if (!mPlayerPool.containsKey(key)) {
            Log.i(TAG, "createPlayerService: key " + key);
            XmStatisticsManager.getInstance().onMixStatusChanged(key,0,"addPlayer");
            playerService = SimplePlayerService.createService();
            playerService.reset();
            playerService.onCreateService();
            playerService.setProgressFrequency(PROGRESS_FREQUENCY);
            MyPlayerListener playerListener = new MyPlayerListener(key);
            mSimplePlayerListeners.put(key,playerListener);
            playerService.addPlayerStatusListener(playerListener);
            mPlayerPool.put(key, playerService);
            notifyMixStatusChanged(key, 0, "addPlayer");
        } else {
            Log.i(TAG, "createPlayerService: already exist , can't create,  key " + key);
            playerService = mPlayerPool.get(key);
        }
        return playerService;
    }

    /**
     * Removes the player, its source and its source info, resets the player and detaches its
     * listener; listeners get removePlayer even when the key had no player. When the pool becomes
     * empty, played time and the last tick time go back to 0 so the next session counts from
     * scratch.
     */
    @Override
    public void releasePlayerService(double key) {
        XmStatisticsManager.getInstance().onMixStatusChanged(key,-1,"removePlayer");
        ISimplePlayerService playerService = mPlayerPool.remove(key);
        mSources.remove(key);
        mSourcesInfos.remove(key);
        if (playerService != null) {
            Log.i(TAG, "releasePlayerService: key " + key);
            playerService.reset();
            playerService.removePlayerStatusListener(mSimplePlayerListeners.get(key));
        }
        notifyMixStatusChanged(key, 0, "removePlayer");
        if (mPlayerPool.isEmpty()) {
            playedTime = 0;
            lastProgressTime = 0;
            Log.w(TAG, "releasePlayerService: hoops ,  all players has been released");
        }
    }

    /**
     * A null or empty map changes nothing. Otherwise title, cover and link are replaced by what
     * the map holds, null when absent, while categoryId must be an Integer and cardId must read as
     * a whole number, for example 42 or "42"; a value such as 42.5 makes Long.valueOf throw.
     */
    @Override
    public void setMixPlayerConfig(Map config) {
        if (config != null && !config.isEmpty()){
            mTitle = (String) config.get("title");
            mCoverImage = (String) config.get("coverImageUrl");
            if (config.containsKey("categoryId")) {
                categoryId = (int) config.get("categoryId");
            }
            if (config.containsKey("cardId")){

                mAlbumId = Long.valueOf(String.valueOf(config.get("cardId")));
            }
            link = (String) config.get("link");
        }
        Log.i(TAG, "setMixPlayerConfig: mTitle" + mTitle + " mCoverImage " + mCoverImage + " albumId " + mAlbumId + " categoryId " + categoryId + " link " + link);

    }

    /**
     * Duplicates and null are ignored; the copy-on-write list lets the notify loops run while
     * listeners are added or removed.
     */
    @Override
    public void addPlayerStatusListener(IMixPlayerStatusListener statusListener) {
        if (statusListener != null && !mStatusListeners.contains(statusListener)) {
            mStatusListeners.add(statusListener);
        }
    }

    @Override
    public void removePlayerStatusListener(IMixPlayerStatusListener statusListener) {
        if (!mStatusListeners.isEmpty() && statusListener != null) {
            mStatusListeners.remove(statusListener);
        }
    }

    @Override
    public void setAudioFocusLoss(boolean isAudioFocusLoss) {
        this.isAudioFocusLoss = isAudioFocusLoss;
    }

    /**
     * Passes this service as the focus listener so onAudioFocusChange receives later changes, then
     * marks focus as held so later starts skip requesting it.
     */
    @Override
    public void requestAudioFocus() {
        if (mContext != null) {
            Log.i(TAG, "requestAudioFocus --- ");
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            setAudioFocusLoss(false);
        }
    }

    /**
     * Marks focus as lost so the next start requests it again.
     */
    @Override
    public void abandonAudioFocus() {
        if (mContext != null) {
            Log.i(TAG, "abandonAudioFocus ---  ");
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(this);
            setAudioFocusLoss(true);
        }
    }


    /**
     * Called before each start so an advertisement playing in the app is paused instead of
     * sounding over the mix.
     */
    private void tryPauseAdsPlay() {
        if (mContext != null && XmAdsManager.getInstance(mContext).isAdsPlaying()) {
            XmAdsManager.getInstance(mContext).pauseAd();
        }
    }

    /**
     * Empty urls are ignored; a non-empty url is cached for the key and handed to its player,
     * which must already exist.
     */
    @Deprecated
    @Override
    public void setDataSource(double key, String url) {
        if (!TextUtils.isEmpty(url)) {
            mSources.put(key, url);
            getPlayerService(key).setDataSource(url);
        }
    }

    /**
     * The url is used only when it is a non-empty String, but the map is stored for the key even
     * without one and is what getDataSourceInfo returns and getPlaySource reads trackId from. A
     * mixAudioType entry must be an Integer and overwrites the mix-wide type.
     */
    @Override
    public void setDataSource(double key, Map<String, Object> params) {
        if (params != null) {
            if (params.containsKey("url")) {
                Object url = params.get("url");
                if (url instanceof String && !TextUtils.isEmpty(url.toString())) {
                    mSources.put(key, url.toString());
                    getPlayerService(key).setDataSource(url.toString());
                }
            }
            if (params.containsKey("mixAudioType")){
                mixType = (int)params.get("mixAudioType");
            }
            mSourcesInfos.put(key,params);
        }
    }

    /**
     * 获取某个key的音频源信息
     */
    @Override
    public Map<String,Object> getDataSourceInfo(double key){
        return mSourcesInfos.get(key);
    }

    /**
     * Like the other per-key setters here, this needs a player already created for the key.
     */
    @Override
    public void setVolume(double key, float left, float right) {
        getPlayerService(key).setVolume(left, right);
    }

    @Override
    public void setLooper(double key, boolean isLooper) {
        getPlayerService(key).setLooping(isLooper);
    }

    @Override
    public void setSpeed(double key, float speed) {
        getPlayerService(key).setSpeed(speed);
    }

    /**
     * Pauses any ad, requests focus when it is not held and resets the main player's playlist
     * before touching the player. Unless the player is in state 3 it starts, and only the first
     * start after a pause, stop or completion registers the receivers and reports onMixStart,
     * because isStarted stays true until one of those notify methods runs.
     */
    @Override
    public void start(double key) {
        Log.i(TAG, "start: key " + key);
        tryPauseAdsPlay();
        if (isAudioFocusLoss) {
            requestAudioFocus();
        }
        resetXmPlayerList();
        ISimplePlayerService playerService = getPlayerService(key);
        // 3: already started
        if (playerService.getMediaPlayerState() != 3) {
            playerService.start();
            if (!isStarted) {
                tryRegisterSystemListener();
                notifyStart();
            }
        } else {
            Log.w(TAG, "start: already playing ");
        }
    }


    /**
     * Resets the playlist of the main player service when it exists, so starting the mix always
     * clears that list.
     */
    private void resetXmPlayerList() {
        if (XmPlayerService.getPlayerSrvice() != null) {
            XmPlayListControl control = XmPlayerService.getPlayerSrvice().getPlayListControl();
            if (control != null) {
                control.resetPlayList();
            }
        }
    }

    /**
     * Pauses one player and reports a mix pause only when no pooled player is left in state 1, 2
     * or 3; pausing one of two playing sounds therefore sends no onMixPause.
     */
    @Override
    public void pause(double key) {
        Log.i(TAG, "pause: key " + key);
        ISimplePlayerService playerService = getPlayerService(key);
        playerService.pause();
        if (shouldPause()) {
            notifyPause(true);
        }
    }

    /**
     * An empty pool counts as paused.
     */
    private boolean shouldPause() {
        if (!mPlayerPool.isEmpty()) {
            for (ISimplePlayerService playerService : mPlayerPool.values()) {
                if (playerService != null && (playerService.getMediaPlayerState() == 1 || playerService.getMediaPlayerState() == 2 || playerService.getMediaPlayerState() == 3)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Clears the countdown total, remaining time, start time, played time and boundless mode, but
     * leaves lastProgressTime as it is.
     */
    private synchronized void resetCountValue() {
        Log.i(TAG, "resetCountValue: ");

        mDelayStopMills = 0;
        mRestDelayMills = 0;
        mBeginCountTime = 0;
        playedTime = 0;
        isBoundLess = false;
    }

    /**
     * Always restarts from a clean countdown. -1 selects the boundless mode with total -1 and
     * nothing left; any other value becomes both total and remaining time, so 30000 gives 30
     * seconds and 0 turns the countdown off. The start time is stamped only while the mix is
     * started.
     */
    @Override
    public void stopDelay(long delayStopTime) {
        Log.i(TAG, "stopDelay: " + delayStopTime);
        resetCountValue();
        if (delayStopTime == -1) {
            isBoundLess = true;
            mDelayStopMills = -1;
            return;
        }
        mDelayStopMills = delayStopTime;
        mRestDelayMills = mDelayStopMills;
        if (isStarted) {
            mBeginCountTime = System.currentTimeMillis();
        }
    }

    @Override
    public void seekTo(double key, int seek) {
        Log.i(TAG, "seekTo: key " + key + " seek " + seek);
        ISimplePlayerService playerService = getPlayerService(key);
        if (playerService != null) {
            playerService.seekTo(seek);
        }
    }

    /**
     * Stops one player; only when every pooled player is in state 7, or the pool is empty, does
     * the mix give up focus, report onMixStop and drop its receivers.
     */
    @Override
    public void stop(double key) {
        Log.i(TAG, "stop: key " + key);
        ISimplePlayerService playerService = getPlayerService(key);
        if (playerService != null) {
            playerService.stop();
        }
        if (isStop()) {
            abandonAudioFocus();
            notifyStop();
            unregisterBroadcast();
        }
    }

    @Override
    public void setStartPosition(double key, int start) {
        ISimplePlayerService playerService = getPlayerService(key);
        playerService.setStartPosition(start);

    }

    /**
     * Returns 0 when the key has no player.
     */
    @Override
    public long getCurPosition(double key) {
        long curPosition = 0;
        if (getPlayerService(key) != null)
            curPosition = getPlayerService(key).getCurrentPosition();
        return curPosition;
    }

    @Override
    public long getMixDuration(double key) {
        ISimplePlayerService playerService = getPlayerService(key);
        return playerService.getDuration();
    }

    /**
     * Milliseconds the mix has played while ticking outside the boundless mode, summed by
     * checkStopPlayer and zeroed by resetCountValue or when the pool empties.
     */
    private long playedTime;

    @Override
    public long getPlayedTime() {
        return playedTime;
    }

    /**
     * Returns a snapshot of the keys, so later adds or releases do not change the caller's list.
     */
    @Override
    public List<Double> getAllPlayerKeys() {
        if (mPlayerPool != null) {
            return new ArrayList<>(mPlayerPool.keySet());
        }
        return null;
    }

    @Override
    public String getPlaySource(double key) {
        return mSources.get(key);
    }

    /**
     * Returns -2 when no countdown is set (total 0 and nothing left), -1 in the boundless mode,
     * and otherwise the seconds left, rounded: 59499 ms left gives 59 and 59500 gives 60.
     */
    @Override
    public int getMixCurPosition() {
        if (mDelayStopMills == 0 && mRestDelayMills <= 0){
            return -2;
        }

        if(isBoundLess){
            return -1;
        }
        return (int) Math.round((mRestDelayMills/1000.0));
    }

    /**
     * Same sentinels as getMixCurPosition, else the elapsed seconds rounded: a 60000 ms countdown
     * with 45200 ms left gives round(14.8) = 15.
     */
    @Override
    public int getMixPosition() {
        if (mDelayStopMills == 0 && mRestDelayMills <= 0){
            return -2;
        }

        if(isBoundLess){
            return -1;
        }

        return (int) Math.round(((mDelayStopMills - mRestDelayMills) / 1000.0));
    }

    /**
     * left is clamped at 0 because the remaining time goes negative when ticks run without a
     * countdown; total is passed through, so -1 marks the boundless mode and 0 means none.
     */
    @Override
    public Map<String, Long> getDelayMillsInfo() {
        Map<String, Long> result = new HashMap<>();

        if(mRestDelayMills < 0){
            result.put("left", 0L);
        }else {
            result.put("left", mRestDelayMills);
        }
        result.put("total", mDelayStopMills);
        return result;
    }

    @Override
    public long getAlbumId() {
        return mAlbumId;
    }

    /**
     * With no live source cached it falls back to the saved history, filling only title and cover,
     * and returns null when nothing was saved. Otherwise it builds the track from the current
     * config; keys and track ids come from one pass over the pool, so index i of both belongs to
     * the same player, and a player without a trackId leaves 0. trackId is read through Double, so
     * 123 and "123.0" both give 123.
     */
    @Override
    public MixTrack getPlaySource() {
        MixTrack result = new MixTrack();
        if (mSources != null && mSources.isEmpty()){
            Map<String, String> config = getPlayInfo();
            if(config != null && !config.isEmpty()){
                result.setTitle(config.get("title"));
                result.setCoverUrl(config.get("coverImage"));
            }else {
                return null;
            }
        }else {
            result.setTitle(mTitle);
            result.setAlbumId(mAlbumId);
            result.setCoverUrl(mCoverImage);
            result.setUrls(getUrls());
            result.setLink(link);
            Set<Double> doubles = mPlayerPool.keySet();
            double[] keys = new double[doubles.size()];
            long[] trackIds = new long[doubles.size()];
            int index = 0;
            for (double key : doubles) {
                Map<String, Object> param = mSourcesInfos.get(key);
                if (param != null && param.get("trackId") != null){
                    trackIds[index] = Double.valueOf(String.valueOf(param.get("trackId"))).longValue();
                }
                keys[index] = key;
                index++;
            }
            result.setTrackIds(trackIds);
            result.setCategoryId(categoryId);
            result.setKeys(keys);
        }

        return result;
    }

    /**
     * Copies the cached urls into a fixed-size list, or returns an immutable empty list when none
     * are cached.
     */
    private List<String> getUrls() {
        if (mSources != null && !mSources.isEmpty()) {
            Collection<String> values = mSources.values();
            List<String> strings = Arrays.asList(values.toArray(new String[values.size()]));
            return strings;
        }
        return Collections.emptyList();
    }

    @Override
    public boolean isPlaying(double key) {
        return getPlayerService(key).isPlaying();
    }

    /**
     * Reports the device music-stream volume through AudioUtils, not any per-player volume set
     * with setVolume.
     */
    @Override
    public float getVolume() {
        return AudioUtils.getMusicVolume(mContext);
    }

    @Override
    public void pause() {
        pause(true);
    }

    /**
     * Pauses every pooled player; with needNotify false the mix flags still switch to paused but
     * listeners hear nothing, and an empty pool does nothing at all.
     */
    @Override
    public void pause(boolean needNotify) {
        if (!mPlayerPool.isEmpty()) {
            for (ISimplePlayerService playerService : mPlayerPool.values()) {
                if (playerService != null) {
                    playerService.pause();
                }
            }
            notifyPause(needNotify);
        }
    }

    /**
     * A user start drops any pending focus resume. A positive countdown that has run down to
     * exactly 0 blocks restarting until stopDelay sets a new one, while the boundless mode or no
     * countdown never blocks. Focus is requested before the pool is checked, so an empty pool
     * still takes focus; with players present every one is started and onMixStart is sent, even if
     * some were already playing.
     */
    @Override
    public void start() {
        mIsStopAudioByFocus = false;
        if (mDelayStopMills > 0) {
            if (mRestDelayMills == 0 && !isBoundLess) {
                Log.w(TAG, "start: play has completed , mDelayStopMills > 0 && mRestDelayMills == 0 ");
                return;
            }
        }
        tryPauseAdsPlay();
        if (isAudioFocusLoss) {
            requestAudioFocus();
        }
        boolean isEmpty = mPlayerPool.isEmpty();
        if (!isEmpty) {
            resetXmPlayerList();
            tryRegisterSystemListener();
            for (ISimplePlayerService playerService : mPlayerPool.values()) {
                if (playerService != null) {
                    playerService.start();
                }
            }
            notifyStart();
        }
    }


    /**
     * Stops every player, gives up focus and reports onMixStop; unlike stop(key) it keeps the
     * system receivers registered, and an empty pool does nothing.
     */
    @Override
    public void stop() {
        if (!mPlayerPool.isEmpty()) {
            for (ISimplePlayerService playerService : mPlayerPool.values()) {
                if (playerService != null) {
                    playerService.stop();
                }
            }
            abandonAudioFocus();
            notifyStop();
        }
    }

    @Override
    public int getMixType() {
        return mixType;
    }

    @Override
    public boolean isMixInit() {
        return isInited;
    }

    /**
     * True as soon as any pooled player reports playing; it gates the call and headset pauses and
     * keeps the tick loop alive.
     */
    @Override
    public boolean isMixPlaying() {
        if (!mPlayerPool.isEmpty()) {
            for (ISimplePlayerService playerService : mPlayerPool.values()) {
                if (playerService != null && playerService.isPlaying()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True for an empty pool or when every non-null player is in state 7.
     */
    private boolean isStop() {
        if (!mPlayerPool.isEmpty()) {
            for (ISimplePlayerService playerService : mPlayerPool.values()) {
                // 7: stopped
                if (playerService != null && playerService.getMediaPlayerState() != 7) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean isComplete() {
        boolean isCompleted = false;
        // An empty pool counts as not complete; otherwise every player must have completed.
        if (!mPlayerPool.isEmpty()) {
            for (ISimplePlayerService playerService : mPlayerPool.values()) {
                if (playerService != null) {
                    // 8: playback completed
                    if (playerService.getMediaPlayerState() == 8) {
                        isCompleted = true;
                    } else {
                        return false;
                    }

                }
            }
        }

        return isCompleted;
    }

    /**
     * wasPlaying is read before the switch because pause and start flip isPause. Permanent,
     * transient and duckable losses all pause a playing mix and mark focus lost; transient gains
     * restart at once; a plain gain restarts only when the previous change was a transient loss
     * that interrupted playback. The last line arms that resume for the next change, true only
     * after such a loss.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.w(TAG, "onAudioFocusChange: " + focusChange);
        boolean wasPlaying = !isPause;
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mIsStopAudioByFocus) {
                    setAudioFocusLoss(false);
                    start();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                setAudioFocusLoss(true);
                if(!isPause)
                    pause();
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                setAudioFocusLoss(false);
                start();
                break;
            default:
                break;
        }
        mIsStopAudioByFocus = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && wasPlaying;
    }


    /**
     * Stamping lastProgressTime at start keeps the paused gap out of the next tick, so time spent
     * paused counts neither as played time nor against the countdown; in the boundless mode the
     * stamp is skipped because those ticks measure no time.
     */
    private void notifyStart() {
        if (mDelayStopMills >= 0) {
            lastProgressTime = System.currentTimeMillis();
        }
        isStarted = true;
        isPause = false;
        // mBeginCountTime keeps the first start after a reset and is not moved by later starts.
        if (mBeginCountTime == 0 && isPause == false) {
            mBeginCountTime = System.currentTimeMillis();
        }
        if (!mStatusListeners.isEmpty()) {
            for (IMixPlayerStatusListener statusListener : mStatusListeners) {
                statusListener.onMixStart();
            }
        }
    }

    private void notifyPause(boolean needNotify) {
        Log.i(TAG, "notifyPause: ");
        isStarted = false;
        isPause = true;
        if (!mStatusListeners.isEmpty() && needNotify) {
            for (IMixPlayerStatusListener statusListener : mStatusListeners) {
                statusListener.onMixPause();
            }
        }
    }


    /**
     * Also drops any pending focus resume, so a focus gain after a stop does not restart playback.
     */
    private void notifyStop() {
        Log.i(TAG, "notifyStop: ");
        isStarted = false;
        isPause = true;
        mIsStopAudioByFocus = false;
        if (!mStatusListeners.isEmpty()) {
            for (IMixPlayerStatusListener statusListener : mStatusListeners) {
                statusListener.onMixStop();
            }
        }
    }

    /**
     * Removes pending ticks so progress and countdown events stop after completion; a new tick
     * chain begins only when a player prepares or starts again.
     */
    private void notifyComplete() {
        Log.i(TAG, "notifyComplete: ");
        isStarted = false;
        isPause = true;
        if (mProgressHandle != null) {
            mProgressHandle.removeMessages(EVENT_MIX_PROGRESS);
        }
        if (!mStatusListeners.isEmpty()) {
            for (IMixPlayerStatusListener statusListener : mStatusListeners) {
                statusListener.onMixComplete();
            }
        }
    }

    /**
     * Per-key status fan-out; pos is the listener's own millisecond count for that sound, not the
     * player's reported position.
     */
    private void notifyMixStatusChanged(double key, long pos, String status) {
        Log.d(TAG, "notifyMixStatusChanged: key " + key + " state " + status);
        if (!mStatusListeners.isEmpty()) {
            for (IMixPlayerStatusListener statusListener : mStatusListeners) {
                statusListener.onMixStatusChanged(key, pos, status);
            }
        }
    }

    private void notifyMixSoundComplete(double key) {
        Log.d(TAG, "notifyMixComplete: --- key " + key);
        if (!mStatusListeners.isEmpty()) {
            for (IMixPlayerStatusListener statusListener : mStatusListeners) {
                statusListener.onMixSoundComplete(key );
            }
        }
    }

    private void notifyProgress(int progress) {
        Log.d(TAG, "notifyProgress: " + progress + " mDelayStopMills " + mDelayStopMills + " mRestDelayMills " + mRestDelayMills);
        if (!mStatusListeners.isEmpty()) {
            for (IMixPlayerStatusListener statusListener : mStatusListeners) {
                statusListener.onMixProgressUpdate(progress);
            }
        }
    }

    /**
     * onError calls this only when a url is cached for the failing key.
     */
    private void notifyError(String url, int code, String msg) {
        if (!mStatusListeners.isEmpty()) {
            for (IMixPlayerStatusListener statusListener : mStatusListeners) {
                statusListener.onMixError(url, code, msg);
            }
        }
    }

    /**
     * Runs on the main looper given in onCreateService; each EVENT_MIX_PROGRESS message is one
     * tick.
     */
    class MyProgressHandle extends Handler {

        MyProgressHandle(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_MIX_PROGRESS) {
                handleProgressUpdate();
            }

        }

        /**
         * Every player's start posts its own delayed tick, so pending copies are removed first and
         * only one chain survives. While anything plays, a tick reports -1 in the boundless mode
         * or advances the countdown, then posts the next tick one period later; once nothing plays
         * no tick is posted and the chain ends.
         */
        private void handleProgressUpdate() {
            if (mProgressHandle != null) {
                mProgressHandle.removeMessages(EVENT_MIX_PROGRESS);
            }
            if (isMixPlaying()) {
                if (isBoundLess){
                    notifyProgress(-1);
                }else {
                    checkStopPlayer();
                }
                if (mProgressHandle != null) {
                    mProgressHandle.sendEmptyMessageDelayed(EVENT_MIX_PROGRESS, PROGRESS_FREQUENCY);
                }
            } else {
                Log.w(TAG, "handleProgressUpdate: MyProgressHandle  progress update but not playing , send event again");
            }

        }

        /**
         * Charges the wall time since the last tick to played time and to the countdown. With a
         * 60000 ms countdown and a tick 1000 ms after start, 59000 ms remain and 59 is reported;
         * progress is capped at 100, so a ten-minute countdown reports 100 until fewer than about
         * 100 seconds remain. Without a countdown the remaining time just goes negative and -2 is
         * reported.
         */
        private void checkStopPlayer() {
            long currTime = System.currentTimeMillis();
            // A zero stamp, as after a release emptied the pool, makes this tick measure no time
            // instead of the whole span since the epoch.
            if (lastProgressTime <= 0) {
                lastProgressTime = currTime;
            }
            long duration = currTime - lastProgressTime;
            playedTime += duration;
            lastProgressTime = currTime;
            mRestDelayMills = mRestDelayMills - duration;
            int progress = getMixCurPosition();
            notifyProgress(progress >= 100 ? 100 : progress);

            // At expiry the remaining time is pinned to 0, which makes start() refuse until a new
            // stopDelay; each player is paused and stopped, listeners get pause then complete,
            // which also cancels further ticks, and focus is released.
            if (mRestDelayMills <= 0 && mDelayStopMills > 0) {
                Log.w(TAG, "checkStopPlayer: should stop " + mDelayStopMills);
                mRestDelayMills = 0;

                if (!mPlayerPool.isEmpty()) {
                    for (ISimplePlayerService playerService : mPlayerPool.values()) {
                        if (playerService != null) {
                            playerService.pause();
                            playerService.stop();
                        }
                    }
                }
                notifyPause(true);
                notifyComplete();
                abandonAudioFocus();
            }

        }
    }

    /**
     * Wall-clock time of the previous tick or of the latest start; 0 means not yet known.
     */
    private long lastProgressTime;

    /**
     * One per key; it turns a player's callbacks into mix events and into statistics that are sent
     * only when the sound switches between playing and not playing.
     */
    class MyPlayerListener implements ISimplePlayerStatusListener {

        double mKey;

        MyPlayerListener(double key) {
            this.mKey = key;
        }

        /**
         * With at most one player pooled a tick is sent at once, so progress and the countdown
         * start without waiting a period; with more players the loop is left to onPlayStart.
         */
        @Override
        public void onSoundPrepared(String url) {
            Log.i(TAG, "onPlayPrepare: key " + mKey + " source " + url);
            if (mPlayerPool != null && mPlayerPool.size() <= 1) {
                if (mProgressHandle != null) {
                    mProgressHandle.sendEmptyMessage(EVENT_MIX_PROGRESS);
                }
            }
            notifyMixStatusChanged(mKey, mSoundPosition, "prepared");
            if (!lastIsPlaying){
                XmStatisticsManager.getInstance().onMixStatusChanged(mKey,true,mSoundPosition);
                lastIsPlaying = true;
            }
        }

        @Override
        public void onPlayStart(String url) {
            Log.i(TAG, "onPlayStart: key " + mKey + " source " + url);
            // Clearing lastIsPlaying first means every start sends a playing statistic, even right
            // after prepared or progress sent one.
            lastIsPlaying = false;
            if (mProgressHandle != null) {
                mProgressHandle.sendEmptyMessageDelayed(EVENT_MIX_PROGRESS, PROGRESS_FREQUENCY);
            }
            notifyMixStatusChanged(mKey, mSoundPosition, "start");
            if (!lastIsPlaying){
                XmStatisticsManager.getInstance().onMixStatusChanged(mKey,true,mSoundPosition);
                lastIsPlaying = true;
            }
        }

        @Override
        public void onPlayPause(String url) {
            Log.i(TAG, "onPlayPause: key " + mKey + " source " + url);
            notifyMixStatusChanged(mKey, mSoundPosition, "pause");
            if (lastIsPlaying){
                XmStatisticsManager.getInstance().onMixStatusChanged(mKey,false,mSoundPosition);
                lastIsPlaying = false;
            }
            // The per-sound count restarts after a pause, so the next progress callback counts
            // from zero.
            mSoundPosition = 0;
        }

        @Override
        public void onPlayStop(String url) {
            Log.i(TAG, "onPlayStop: key " + mKey + " source " + url);
            notifyMixStatusChanged(mKey, mSoundPosition, "stop");
            if (lastIsPlaying){
                XmStatisticsManager.getInstance().onMixStatusChanged(mKey,false,mSoundPosition);
                lastIsPlaying = false;
            }
            mSoundPosition = 0;
        }

        @Override
        public void onPlayComplete(String url) {
            Log.i(TAG, "onPlayComplete: key " + mKey + " source " + url);
            // onMixComplete fires only when every pooled player is in state 8, so one sound
            // finishing while others play yields only its own complete status.
            if (isComplete()) {
                notifyComplete();
                abandonAudioFocus();
            }
            notifyMixStatusChanged(mKey, mSoundPosition, "complete");
            if (lastIsPlaying){
                XmStatisticsManager.getInstance().onMixStatusChanged(mKey,false,mSoundPosition);
                lastIsPlaying = false;
            }
        }


        /**
         * lastIsPlaying is the last playing state sent to statistics; mSoundPosition counts
         * milliseconds of this sound since its last pause, stop or loop wrap.
         */
        boolean lastIsPlaying = false;
        int mSoundPosition = 0;
        /**
         * Each callback adds one tick period to the sound's count, and the count is what status
         * events report as its position.
         */
        @Override
        public void onPlayProgress(int currPos, int duration) {
            mSoundPosition += PROGRESS_FREQUENCY;
            // The count wraps once past the first tick and within one period of the duration: a
            // 5000 ms sound reaches 5000 on the fifth call, |5000 - 5000| < 1000, and resets to 0,
            // while 4000 does not wrap because the gap is exactly 1000. A wrap on a looping player
            // is reported as one finished pass of that sound.
            if (mSoundPosition > PROGRESS_FREQUENCY && Math.abs(mSoundPosition - duration) < PROGRESS_FREQUENCY){
                mSoundPosition = 0;
                ISimplePlayerService service = mPlayerPool.get(mKey);
                if (service != null && service.isLooping()){
                    notifyMixSoundComplete(mKey);
                    XmStatisticsManager.getInstance().onMixSoundComplete(mKey);
                }
            }

            notifyMixStatusChanged(mKey, mSoundPosition, "playing");
            if (!lastIsPlaying){
                XmStatisticsManager.getInstance().onMixStatusChanged(mKey,true,mSoundPosition);
                lastIsPlaying = true;
            }
        }

        @Override
        public void onBufferProgress(int percent) {
        }

        @Override
        public void onBufferingStart(String url) {
        }

        @Override
        public void onBufferingStop() {
        }

        @Override
        public void onSeekComplete() {
            Log.i(TAG, "onSeekComplete: key " + mKey);
            notifyMixStatusChanged(mKey, mSoundPosition, "seekComplete");
        }

        /**
         * Listeners get an error only when a url is cached for the key, but the error status event
         * and the not-playing statistic are sent either way.
         */
        @Override
        public boolean onError(int what, String msg) {
            Log.i(TAG, "onPlayError: key " + mKey + " msg " + msg + " source " + mSources.get(mKey));
            if (mSources.get(mKey) != null) {
                notifyError(mSources.get(mKey), what, msg);
            }
            notifyMixStatusChanged(mKey, mSoundPosition, "error");
            if (lastIsPlaying){
                XmStatisticsManager.getInstance().onMixStatusChanged(mKey,false,mSoundPosition);
                lastIsPlaying = false;
            }
            return true;
        }
    }
}
