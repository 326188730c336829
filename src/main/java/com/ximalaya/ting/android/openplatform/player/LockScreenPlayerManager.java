/*
 * Singleton player callback with two jobs. Once init registers it with the player manager, it
 * listens for screen on/off broadcasts and, when settings, device and current playback all allow,
 * launches the lock-screen activity on screen-on. When a main-player sound ends,
 * onSoundPlayComplete may play a short clip through SoundPiecePlayer instead: a once-a-day
 * expired-piece clip, an audition template piece, or a paid/VIP/login tip sound copied from
 * assets. The listener classes passed with each clip decide whether the main player resumes
 * afterwards. The playlist, ad and mix callbacks are registered but empty.
 */
package com.ximalaya.ting.android.openplatform.player;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.player.lockscreen.LockScreenActivity;
import com.ximalaya.ting.android.openplatform.util.AssetCopier;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.advertis.IXmAdsStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IMixPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay.MixTrack;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.player.MD5;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 锁屏功能
 */

public class LockScreenPlayerManager extends PlayerCallbackBase implements XmPlayerManager.IOnPlayListChange,IXmAdsStatusListener, IMixPlayerStatusListener{
    /**
     * Written on every screen broadcast: true after screen-off, false after screen-on, and false
     * until the first broadcast arrives.
     */
    public static boolean isScreenOff = false;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile LockScreenPlayerManager instance;
    private BroadcastReceiver screenReceiver;
    /**
     * Created lazily from the receiver's context on the first broadcast, then reused to read the
     * lock-screen switches.
     */
    private SharedPreferencesUtil preferences;

    private LockScreenPlayerManager() {

    }

    public static LockScreenPlayerManager getInstance() {
        AppMethodBeat.i(40930);
        if (instance == null) {
            synchronized (LockScreenPlayerManager.class) {
                if (instance == null) {
                    instance = new LockScreenPlayerManager();
                }
            }
        }
        LockScreenPlayerManager lockScreenPlayerManager = instance;
        AppMethodBeat.o(40930);
        return lockScreenPlayerManager;
    }

    /**
     * Registration of the screen receiver can fail here when no Application is available yet;
     * onPlayStart retries it.
     */
    @Override
    public final void init(Context context, XmPlayerManager playerManager) {
        AppMethodBeat.i(40931);
        super.init(context, playerManager);
        playerManager.addAdsStatusListener(this);
        playerManager.addPlayListChange(this);
        playerManager.addMixPlayerStatusListener(this);
        registerScreenReceiver();
        AppMethodBeat.o(40931);
    }

    /**
     * At most one receiver is created. Once screenReceiver is set, later calls from init and from
     * every onPlayStart do nothing. If no Application was available or registration threw, the
     * field is cleared so that a later call tries again.
     */
    private void registerScreenReceiver() {
        AppMethodBeat.i(40932);
        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    AppMethodBeat.i(40162);
                    String action = intent.getAction();
                    Logger.log(PlayerCallbackBase.serviceName, action + " : " + System.currentTimeMillis());
                    if (preferences == null) {
                        preferences = new SharedPreferencesUtil(context, "FlutterSharedPreferences");
                    }
                    // Both switches default to on: only the exact stored string false turns either
                    // one off.
                    boolean isOpenLockScreen = !TextUtils.equals("false", preferences.getString("flutter.KEY_LOCK_SCREEN_OPEN"));
                    boolean isLockScreenCheckBoxChecked = !TextUtils.equals("false", preferences.getString("flutter.KEY_LOCK_SCREEN_CHECKBOX_CHECKED"));
                    Log.i(PlayerCallbackBase.serviceName, "ScreenChangeBroadCast action: " + action + ", isOpenLockScreen: " + isOpenLockScreen + ", isLockScreenCheckBoxChecked: " + isLockScreenCheckBoxChecked + " " + System.currentTimeMillis());
                    if (isLockScreenCheckBoxChecked && isOpenLockScreen) {
                        if (context == null || TextUtils.isEmpty(action) || XmPlayerManager.getInstance(context) == null) {
                            Logger.log("LockScreenUtils", "context or action or XmPlayerManager null exception");
                        } else {
                            // Uppercasing with Locale.US keeps the manufacturer match independent
                            // of the device locale.
                            String manufacturer = Build.MANUFACTURER.toUpperCase(Locale.US);
                            boolean isMeizu = !TextUtils.isEmpty(manufacturer) && manufacturer.contains("MEIZU");
                            // 魅族机型不显示锁屏；Android 10 及以上需要悬浮窗权限
                            if (!isMeizu && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                                    || (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)))) {
                                XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(context);
                                boolean canShowLockScreen = false;
                                if (xmPlayerManager != null) {
                                    PlayableModel playableModel = xmPlayerManager.getCurrSound();
                                    boolean isTrack = playableModel instanceof Track;
                                    // Two separate sources qualify: the main player playing a
                                    // Track, or the mixer playing with a mix track set; either one
                                    // is enough to go on.
                                    boolean playServiceOk = isTrack && xmPlayerManager.isPlaying();
                                    boolean mixPlayServiceOk = xmPlayerManager.isMixerPlaying() && xmPlayerManager.getMixPlayTrack() != null;
                                    if (!mixPlayServiceOk && !playServiceOk) {
                                        Logger.log("LockScreenUtils", "!mixPlayServiceOk && !playServiceOk is true mixPlayServiceOk: false, playServiceOk: false");
                                    } else {
                                        boolean showable = true;
                                        // Track checks apply only when the main player qualifies;
                                        // a kind other than track or sleep_mode, an empty title or
                                        // large cover, or type 1008 blocks the lock screen.
                                        if (playServiceOk) {
                                            if (!isTrack) {
                                                Logger.log("LockScreenUtils", "playableModel instanceof Track is false");
                                                showable = false;
                                            } else if (!"track".equals(playableModel.getKind()) && !"sleep_mode".equals(playableModel.getKind())) {
                                                Logger.log("LockScreenUtils", "playableModel.getKind() is not PlayableModel.KIND_TRACK");
                                                showable = false;
                                            } else {
                                                Track track = (Track) playableModel;
                                                if (TextUtils.isEmpty(track.getTrackTitle()) || TextUtils.isEmpty(track.getCoverUrlLarge())) {
                                                    Logger.log("LockScreenUtils", "track.getTrackTitle() or track.getCoverUrlLarge() null exception");
                                                    showable = false;
                                                } else if (track.getType() == 1008) {
                                                    showable = false;
                                                }
                                            }
                                        }
                                        // When the mixer qualifies, its track also needs a cover
                                        // and title; if both sources qualify, both must pass for
                                        // the lock screen to show.
                                        if (showable && mixPlayServiceOk) {
                                            MixTrack mixTrack = xmPlayerManager.getMixPlayTrack();
                                            if (TextUtils.isEmpty(mixTrack.getCoverUrl()) || TextUtils.isEmpty(mixTrack.getTitle())) {
                                                Logger.log("LockScreenUtils", "mixTrack.getCoverUrl() or mixTrack.getTitle() null exception");
                                                showable = false;
                                            }
                                        }
                                        canShowLockScreen = showable;
                                    }
                                }
                                if (canShowLockScreen) {
                                    // Screen-off only logs; the activity is launched on screen-on,
                                    // so it appears as the screen turns back on.
                                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                                        Logger.log("LockScreenUtils", "Intent.ACTION_SCREEN_OFF startLockScreenActivity " + System.currentTimeMillis());
                                    }
                                    if (Intent.ACTION_SCREEN_ON.equals(action)) {
                                        Logger.log("LockScreenUtils", "Intent.ACTION_SCREEN_ON startLockScreenActivity " + System.currentTimeMillis());
                                        PendingIntent pendingIntent = null;
                                        try {
                                            // The current activity is preferred, with the
                                            // Application as fallback; with neither, nothing is
                                            // launched and nothing is logged.
                                            ContextWrapper activityContext =
                                                    OpenPlatform.getCurrentActivity() != null ? OpenPlatform.getCurrentActivity() :
                                                            OpenPlatform.getCurrentActivity() != null ? OpenPlatform.getCurrentActivity() :
                                                                    OpenPlatform.getApplication() != null ? OpenPlatform.getApplication() : null;
                                            if (activityContext != null) {
                                                Intent lockScreenIntent = new Intent(activityContext, LockScreenActivity.class);
                                                lockScreenIntent.setPackage("com.ximalaya.android.sleep");
                                                lockScreenIntent.addFlags(814415876);
                                                lockScreenIntent.putExtra("showMode", 1);
                                                // The launch goes through an immutable
                                                // PendingIntent; any failure, including send on a
                                                // cancelled intent, is caught and only logged.
                                                pendingIntent = PendingIntent.getActivity(activityContext, 0, lockScreenIntent, PendingIntent.FLAG_IMMUTABLE);
                                                Logger.log("LockScreenUtils", "pendingIntent.send() " + System.currentTimeMillis());
                                                pendingIntent.send();
                                            }
                                        } catch (Exception e) {
                                            Logger.e("LockScreenUtils",
                                                    "startLockScreenActivity exception -> cause: " + e.getCause() + ", message: " + e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Updated on every broadcast, even when the switches are off or the lock
                    // screen was blocked.
                    isScreenOff = Intent.ACTION_SCREEN_OFF.equals(action);
                    AppMethodBeat.o(40162);
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            try {
                if (OpenPlatform.getApplication() != null) {
                    // Registered on the Application context, so the receiver is not tied to any
                    // one activity's lifetime.
                    OpenPlatform.getApplication().registerReceiver(screenReceiver, intentFilter);
                } else {
                    screenReceiver = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                screenReceiver = null;
            }
        }
        AppMethodBeat.o(40932);
    }

    @Override
    public void onPlayStart() {
        AppMethodBeat.i(40933);
        super.onPlayStart();
        registerScreenReceiver();
        AppMethodBeat.o(40933);
    }

    /**
     * Runs after each main-player sound ends and picks at most one follow-up clip, in priority
     * order: the expired-piece clip, then an audition template piece, then a tip sound. Sounds
     * that are not a Track, and tracks matching none of the three, get no clip.
     */
    @Override
    public void onSoundPlayComplete() {
        AppMethodBeat.i(40934);
        super.onSoundPlayComplete();
        final PlayableModel currSound = XmPlayerManager.getInstance(context).getCurrSound();
        if (currSound instanceof Track) {
            Track track = (Track) currSound;
            // 先检查已经订阅的过期声音碎片
            String date = track.getTemplateId() + MD5.md5(track.getTemplateUrl());
            String spDownloadedSoundPieces = SharedPreferencesUtil.getInstance(context).getString("spDownloadedSoundPieces");
            String spExpiredSoundPiece = SharedPreferencesUtil.getInstance(context).getString("SOUND_PIECE_VIP_EXPIRE");
            // Today as yyyyMMdd in the default locale and time zone, compared with the last day
            // the expired clip finished.
            String currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
            String playDate = SharedPreferencesUtil.getInstance(context).getString("SOUND_PIECE_VIP_EXPIRE_PLAY_DATE");
            // All must hold: the key occurs in the downloaded list (a substring match), equals the
            // stored expired piece exactly, and the clip has not finished today. Example: key 12h,
            // list holding 12h, expired value 12h, last play date yesterday gives the clip; the
            // same with last play date today falls through to the audition check.
            if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(spDownloadedSoundPieces) && spDownloadedSoundPieces.contains(date)
                    && date.equals(spExpiredSoundPiece) && !currentDate.equals(playDate)) {
                // The main player is stopped first; PlayDateCompletionListener and
                // ReplayErrorListener both call play() to restart it, and only the completion one
                // saves today's date.
                XmPlayerManager.getInstance(context).stop();
                SoundPiecePlayer.play(context, (Track) currSound, new PlayDateCompletionListener(this, currentDate), new ReplayErrorListener(this));
                AppMethodBeat.o(40934);
                return;
            }
            // 检查有订阅的碎片且播完是否要回去之前的播放
            if (track.isAudition() && track.getTemplateId() > 0) {
                if (XmPlayerManager.getInstance(context).isContinuePlayWhileAuditionTrackPlayComplete()) {
                    // 播完继续播
                    SoundPiecePlayer.play(context, (Track) currSound, new ResumePlayCompletionListener(this), null);
                    AppMethodBeat.o(40934);
                    return;
                } else {
                    // 仅播订阅的
                    SoundPiecePlayer.play(context, (Track) currSound, null, null);
                    AppMethodBeat.o(40934);
                    return;
                }
            }
            if (track.isShouldPlayTipAudio()) {
                // 检查要不要在播完之后播放提示音
                int paidTag = track.getPaidTag();
                // Tip files live under filesDir/preset_sound/template/, and resolveLocalPath
                // copies each one from assets on first use.
                String sharePath = context.getFilesDir().getPath() + "/preset_sound/";
                String filePath = "";
                switch(paidTag) {
                    case 1:
                        filePath = resolveLocalPath("template/paid_patch.mp3", sharePath + "template/paid_patch.mp3");
                        break;
                    case 2:
                        filePath = resolveLocalPath("template/vip_patch.mp3", sharePath + "template/vip_patch.mp3");
                        break;
                    case 3:
                        filePath = resolveLocalPath("template/login_patch.mp3", sharePath + "template/login_patch.mp3");
                        break;
                    default:
                        break;
                }
                if (TextUtils.isEmpty(filePath)) {
                    Log.i(serviceName, "onSoundPlayComplete: getPlayPathByPaidTag is empty, paidTag " + paidTag);
                    AppMethodBeat.o(40934);
                    return;
                }
                // Pause rather than stop; the empty completion and ignoring error listeners resume
                // nothing, so the main player stays paused after the tip.
                XmPlayerManager.getInstance(context).pause();
                SoundPiecePlayer.playPath(filePath, new EmptyCompletionListener(this), new IgnoreErrorListener(this));
                AppMethodBeat.o(40934);
                return;
            }
        }
        AppMethodBeat.o(40934);
    }

    /**
     * Returns the existing file's path when present, otherwise copies the asset to that path and
     * returns the copy's path, or "" when AssetCopier returns null, which makes the caller skip
     * the tip.
     */
    private String resolveLocalPath(String assetName, String defaultFileName) {
        AppMethodBeat.i(40935);
        File file = new File(defaultFileName);
        if (file.exists()) {
            String defaultPath = file.getPath();
            AppMethodBeat.o(40935);
            return defaultPath;
        }
        file = AssetCopier.copyAssetToFile(context, assetName, defaultFileName);
        if (file != null) {
            defaultFileName = file.getPath();
        } else {
            defaultFileName = "";
        }
        AppMethodBeat.o(40935);
        return defaultFileName;
    }

    /**
     * This callback and the ad and mix callbacks below are required by the listener interfaces and
     * do nothing.
     */
    @Override
    public void onPlayListChange() {

    }

    @Override
    public void onStartGetAdsInfo(int adsType, boolean isPreAds, boolean isUsedForAudition) {

    }

    @Override
    public void onGetAdsInfo(AdvertisList model) {

    }

    @Override
    public void onAdsStartBuffering() {

    }

    @Override
    public void onAdsStopBuffering() {

    }

    @Override
    public void onStartPlayAds(Advertis ad, int position) {

    }

    @Override
    public void onCompletePlayAds() {

    }

    @Override
    public void onError(int what, int extra) {

    }

    @Override
    public void onMixStart() {

    }

    @Override
    public void onMixPause() {

    }

    @Override
    public void onMixStop() {

    }

    @Override
    public void onMixComplete() {

    }

    @Override
    public void onMixProgressUpdate(int position) {

    }

    @Override
    public void onMixSoundComplete(double progress) {

    }

    @Override
    public void onMixError(String message, int what, String soundId) {

    }

    @Override
    public void onMixStatusChanged(double elapsedTime, long errorCode, String message) {
    }
}
