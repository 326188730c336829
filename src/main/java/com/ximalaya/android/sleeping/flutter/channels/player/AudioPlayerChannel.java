/*
 * Bridges the Flutter method channel "Player" to the shared XmPlayerManager: calls that arrive
 * before the player service connects are queued in arrival order and replayed by onConnected,
 * after which dispatch maps each method name to a player operation and answers its Result. Player
 * status callbacks become maps keyed by "event" on the PlayerEvent channel, and lock-screen like
 * broadcasts go to TrackInfoChangeEvent. onPlayProgress also drives two things. One is a sleep
 * countdown that subtracts wall-clock time between ticks and pauses at zero. The other, in
 * single-loop mode, is a drop section handled by a second player whose listeners read and write
 * this object's package-visible fields.
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.android.sleeping.MainApplication;
import com.ximalaya.android.sleeping.flutter.channels.MethodChannelDispatcher;
import com.ximalaya.android.sleeping.flutter.channels.XMEventChannel;
import com.ximalaya.android.sleeping.statistics.listener.ActivityLifecycleTracker;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.model.TrackM;
import com.ximalaya.ting.android.openplatform.player.MediaPlayerHolder;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.AssetCopier;
import com.ximalaya.ting.android.openplatform.util.JsonUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.AudioUtils;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.player.XMediaplayerImpl;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runnable is implemented so the channel itself can be passed as the no-op callback of each
 * VolumeRestoreTask.
 */
public class AudioPlayerChannel extends MethodChannelDispatcher implements XmPlayerManager.IConnectListener, IXmPlayerStatusListener, Runnable {
    /**
     * Set only by onConnected; dispatch also checks the manager's own isConnected, so calls are
     * not queued when the service connected before this listener was added.
     */
    private boolean connected;
    private final XMEventChannel playerEvents;
    private final XMEventChannel trackInfoEvents;

    /**
     * Second player, handed over by PreparedListener once MediaPlayerHolder has prepared it;
     * VolumeRestoreTask skips it while null.
     */
    XMediaplayerImpl bgPlayer;
    /**
     * Drop section bounds in milliseconds, taken from the new track's seconds in onSoundSwitch;
     * the progress-side drop logic runs only when both are positive.
     */
    int dropStartPosition, dropEndPosition;
    /**
     * Null or false lets onPlayProgress start the second player; it is set true before starting,
     * so the player starts once per approach, and the pause/stop reset sets it back to null.
     */
    private Boolean bgPlayerStarted;
    /**
     * Tri-state read by VolumeRestoreTask: null makes pending steps do nothing, while true and
     * false decide which player gets currentVolume.
     */
    Boolean volumeMuted;
    private Boolean countDownNearEnd;
    /**
     * System music volume captured near the countdown end; resetPlaybackState restores it in
     * preference to targetVolume.
     */
    private float savedMusicVolume;
    /**
     * Remaining sleep countdown in milliseconds; zero or negative, including the -1 default, means
     * no countdown.
     */
    private long countDownMillis = -1;
    private long audioFadeDuration = 0;
    private boolean fadeEnabled = false;
    /**
     * Method calls held until the player service connects, together with their unanswered Results;
     * the linked map keeps arrival order for replay.
     */
    private Map<MethodCall, MethodChannel.Result> pendingCalls = new LinkedHashMap<>();

    /**
     * Tells the next progress tick to take itself as the baseline, so time before the countdown
     * was set is not subtracted.
     */
    private boolean countDownStarted = false;
    /**
     * Wall-clock time of the last progress tick; the countdown subtracts the gap from it on each
     * tick.
     */
    private long lastProgressTime = 0;
    private Boolean volumeRestoring = null;
    /**
     * Volume that VolumeRestoreTask applies to the player opposite the one given the task's own
     * volume.
     */
    float currentVolume;
    private int fadeStep = 1;
    /**
     * Base volume split into tenths for the stepped hand-off in onPlayProgress, and restored by
     * resetPlaybackState.
     */
    private float targetVolume;
    /**
     * Step counter for the hand-off, running from 1 to 10 and wrapping back to 1 once it passes
     * 10.
     */
    private int fadeStepCount = 1;

    /**
     * Posts VolumeRestoreTask steps onto the main looper after a 60 ms delay.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public AudioPlayerChannel(PluginRegistry.Registrar registrar) {
        super(registrar);
        playerEvents = new XMEventChannel(registrar, "PlayerEvent");
        trackInfoEvents = new XMEventChannel(registrar, "TrackInfoChangeEvent");
    }

    @Override
    public final void registerChannels() {
        // Both listeners go on the shared manager; the receiver is registered with
        // LocalBroadcastManager, so only in-process broadcasts with these two actions reach it.
        XmPlayerManager.getInstance(MainApplication.getInstance())
                .addOnConnectedListerner(this);
        // 监听事件
        XmPlayerManager.getInstance(MainApplication.getInstance())
                .addPlayerStatusListener(this);

        // 锁屏页设置倒计时和喜欢状态的广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_lockscreen_set_countdown_time");
        intentFilter.addAction("action_lockscreen_set_like");
        LocalBroadcastManager.getInstance(registrar.context()).registerReceiver(new LockScreenReceiver(), intentFilter);
    }

    @Override
    public void onConnected() {
        // The flag is raised before replay so that each replayed dispatch runs instead of being
        // queued again.
        connected = true;
        Set<MethodCall> keys = pendingCalls.keySet();
        for (MethodCall methodCall : keys) {
            this.dispatch(registrar, methodCall, pendingCalls.get(methodCall));
        }
        // Cleared only after the loop, since removing entries while iterating the key set would
        // throw ConcurrentModificationException.
        pendingCalls.clear();
    }

    @Override
    public final void dispatch(PluginRegistry.Registrar registrar, MethodCall methodCall, MethodChannel.Result result) {
        // Before connection the Result is kept unanswered and the method returns; onConnected
        // answers it later by replaying the call.
        if (!connected && !XmPlayerManager.getInstance(MainApplication.getInstance()).isConnected()) {
            pendingCalls.put(methodCall, result);
            return;
        }
        switch (methodCall.method) {
            case "open":
                break;
            case "playTrack":
                playTrack((Map<String, Object>) methodCall.arguments, result);
                break;
            case "playTrackList":
                playTrackList((Map<String, Object>) methodCall.arguments, result);
                break;
            case "setTrackList":
                setTrackList((Map<String, Object>) methodCall.arguments, result);
                break;
            case "start":
                XmPlayerManager.getInstance(MainApplication.getInstance()).play();
                result.success(null);
                break;
            case "pause":
                XmPlayerManager.getInstance(MainApplication.getInstance()).pause();
                result.success(null);
                break;
            case "stop":
                XmPlayerManager.getInstance(MainApplication.getInstance()).stop();
                result.success(null);
                break;
            case "seek":
                // The argument must arrive as an Integer; it is passed to seekTo unchanged.
                int position = (Integer) methodCall.arguments;
                XmPlayerManager.getInstance(MainApplication.getInstance()).seekTo(position);
                result.success(null);
                break;
            case "setPlayMode":
                int mode = (Integer) methodCall.arguments;
                XmPlayerManager.getInstance(MainApplication.getInstance()).setPlayMode(PlayerHelper.toPlayMode(mode));
                result.success(null);
                break;
            case "getPlayMode":
                result.success(
                        PlayerHelper.toPlayModeCode(XmPlayerManager.getInstance(MainApplication.getInstance()).getPlayMode()));
                break;
            case "getDuration":
                // Integer division by 1000, so a reported 185400 becomes 185.
                result.success(XmPlayerManager.getInstance(MainApplication.getInstance()).getDuration() / 1000);
                break;
            case "getCurrentTrack":
                // The current sound is turned into JSON with Gson and parsed back, so the reply is
                // built from that JSON rather than the model object.
                String json = PlayerHelper.gson.toJson(XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound());
                result.success(JsonUtil.parse(json));
                break;
            case "setPlayRate":
                // Any Number is accepted and narrowed to float, so both integer and decimal rates
                // from Dart work.
                float rate = ((Number) methodCall.arguments).floatValue();
                XmPlayerManager.getInstance(MainApplication.getInstance()).setTempo(rate);
                result.success(null);
                break;
            case "getPlayRate":
                result.success(XmPlayerManager.getInstance(MainApplication.getInstance()).getTempo());
                break;
            case "getPlayState":
                result.success(XmPlayerManager.getInstance(MainApplication.getInstance()).getPlayerStatus());
                break;
            case "playWithTrackId":
                playWithTrackId((int) methodCall.arguments, result);
                break;
            case "setPreferPlayDuration":
                // Seconds become milliseconds, e.g. 1800 gives 1800000, with the product computed
                // in int arithmetic before widening. Zero or a negative value turns the countdown
                // off, and the value is also persisted under key_player_count_down_time.
                countDownMillis = (int) methodCall.arguments * 1000;
                countDownStarted = countDownMillis > 0;
                SharedPreferencesUtil.getInstance(this.registrar.context()).saveLong("key_player_count_down_time", countDownMillis);
                result.success(null);
                break;
            case "pausePlayInMillis":
                try {
                    // A relative delay becomes an absolute wall-clock time. A non-number argument
                    // throws ClassCastException, which is reported below as an error.
                    long pausePlayInMillis = ((Number) methodCall.arguments).longValue();
                    XmPlayerManager.getInstance(MainApplication.getInstance())
                            .pausePlayInMillis(
                                    pausePlayInMillis + System.currentTimeMillis());
                    result.success(null);
                } catch (Exception e) {
                    result.error("error", e.getMessage(), null);
                }
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Requires a trackList key; index defaults to 0 and must arrive as an Integer when present.
     */
    private static void playTrackList(Map<String, Object> arguments, MethodChannel.Result result) {
        if (!arguments.containsKey("trackList")) {
            result.error("fail", "trackList is empty", null);
            return;
        }
        int index = 0;
        if (arguments.containsKey("index")) {
            index = (int) arguments.get("index");
        }

        ArrayList<Track> trackList = new ArrayList<>();
        List<Map<String, Object>> list = (List) arguments.get("trackList");
        if (list != null) {
            int size = list.size();
            if (size > 0) {
                // Null entries are dropped before playback, and index applies to the filtered
                // list, so for entries [A, null, B] track B is at index 1.
                for (int position = 0; position < size; position++) {
                    Map<String, Object> stringObjectMap = list.get(position);
                    if (stringObjectMap != null) {
                        Track track = PlayerHelper.convertMap(stringObjectMap, Track.class);
                        trackList.add(track);
                    }
                }
                // A list whose entries are all null still reaches playTracksAt, as an empty list.
                PlayerHelper.playTracksAt(MainApplication.getInstance(), trackList, index);
                result.success(null);
            } else {
                result.error("fail", "trackList is empty", null);
                return;
            }
        }
    }

    /**
     * Same conversion as playTrackList, but the tracks are handed to PlayerHelper.playTracks
     * without a start index.
     */
    private static void setTrackList(Map<String, Object> arguments, MethodChannel.Result result) {
        if (!arguments.containsKey("trackList")) {
            result.error("fail", "trackList is empty", null);
            return;
        }

        ArrayList<Track> trackList = new ArrayList<>();
        List<Map<String, Object>> list = (List) arguments.get("trackList");
        if (list != null) {
            int size = list.size();
            if (size > 0) {
                for (int position = 0; position < size; position++) {
                    Map<String, Object> stringObjectMap = list.get(position);
                    if (stringObjectMap != null) {
                        Track track = PlayerHelper.convertMap(stringObjectMap, Track.class);
                        trackList.add(track);
                    }
                }
                PlayerHelper.playTracks(MainApplication.getInstance(), trackList);
                result.success(null);
            } else {
                result.error("fail", "trackList is empty", null);
                return;
            }
        }
    }

    /**
     * Plays in place when the id is already in the play list; otherwise it fetches track details
     * and answers the Result from the request callback.
     */
    private void playWithTrackId(int dataId, final MethodChannel.Result result) {
        //使用dataId获取track对象，再播放
        Track track = new Track();
        track.setDataId(dataId);
        List<Track> tracks = XmPlayerManager.getInstance(MainApplication.getInstance()).getPlayList();
        // The probe Track carries only the id; contains and indexOf use Track.equals, so a hit
        // depends on how Track compares.
        if (tracks != null && tracks.size() != 0 && tracks.contains(track)) {
            int index = tracks.indexOf(track);
            if (index >= 0) {
                XmPlayerManager.getInstance(MainApplication.getInstance()).play(index);
                result.success(null);
                return;
            }
        }

        // Fallback path: details are requested with the id as a string parameter.
        Map<String, String> params = new HashMap<>();
        params.put("trackId", String.valueOf(dataId));
        CommonRequestM.getTrackInfoDetail(params, new IDataCallBack<TrackM>() {
            @Override
            public void onSuccess(TrackM track) {
                if (track != null) {
                    // The fetched track is marked with updateStatus true before it is played.
                    track.setUpdateStatus(true);
                    PlayerHelper.playTrack(MainApplication.getInstance(), track);
                    result.success(null);
                }
            }

            @Override
            public void onError(int code, String message) {
                // The message goes in the error code slot and the numeric code in the details
                // slot.
                result.error(message, null, code);
            }
        });
    }

    /**
     * Returns the destination path, copying the asset only when no file exists there yet, so an
     * existing file is reused as is; an empty string means the copy failed.
     */
    private static String resolveAssetPath(String assetName, String dstPath) {
        File dstFile = new File(dstPath);
        if (dstFile.exists()) {
            return dstFile.getPath();
        }
        // call copyAssetToFile to update the destFile
        dstFile = AssetCopier.copyAssetToFile(OpenPlatform.getApplication(), assetName, dstPath);
        if (dstFile != null) {
            return dstFile.getPath();
        }

        return "";
    }

    /**
     * Builds a Track from the Flutter map; a failed conversion or a dataId of zero or less is
     * rejected before anything is played.
     */
    private static void playTrack(Map<String, Object> arguments, MethodChannel.Result result) {
        Track track = PlayerHelper.convertMap(arguments, Track.class);
        if (track == null || track.getDataId() <= 0) {
            result.error("fail", "track is invalid", null);
            return;
        }

        // A missing album is created empty so the top-level albumId and albumTitle arguments can
        // fill it; they only fill values the track lacks.
        if (track.getAlbum() == null) {
            SubordinatedAlbum subordinatedAlbum = new SubordinatedAlbum();
            track.setAlbum(subordinatedAlbum);
        }
        if (track.getAlbum().getAlbumId() <= 0) {
            if (arguments.get("albumId") != null) {
                track.getAlbum().setAlbumId((int) arguments.get("albumId"));
            }
        }
        if (TextUtils.isEmpty(track.getAlbum().getAlbumTitle())) {
            if (arguments.get("albumTitle") != null) {
                track.getAlbum().setAlbumTitle((String) arguments.get("albumTitle"));
            }
        }

        // 加载asset目录下的音频文件
        if (!TextUtils.isEmpty(track.getDownloadUrl())) {
            // Any non-empty download URL is tried as a Flutter asset. For example,
            // "assets/rain.mp3" for track 42 is copied from flutter_assets/assets/rain.mp3 to
            // <filesDir>/flutter_sound/42, and if the copy fails the original URL is kept.
            String assetFileName = "flutter_assets/" + track.getDownloadUrl();
            String dstPath = OpenPlatform.getApplication().getFilesDir().getPath()
                                 + "/flutter_sound/" + track.getDataId();
            String newDownloadUrl = resolveAssetPath(assetFileName, dstPath);
            if (!TextUtils.isEmpty(newDownloadUrl)) {
                track.setDownloadUrl(newDownloadUrl);
            }
        }

        // 封面图片
        track.setPlayCover(resolveCoverPath(track.getDataId(),
                track.getPlayCover(), "playCover"));
        // Each cover size gets its own subdirectory, so the four copies for one track do not
        // overwrite each other.
        track.setCoverUrlLarge(resolveCoverPath(track.getDataId(),
                track.getCoverUrlLarge(), "large"));
        track.setCoverUrlMiddle(resolveCoverPath(track.getDataId(),
                track.getCoverUrlMiddle(), "middle"));
        track.setCoverUrlSmall(resolveCoverPath(track.getDataId(),
                track.getCoverUrlSmall(), "small"));

        PlayerHelper.playTrack(MainApplication.getInstance(), track);
        result.success(null);
    }

    /**
     * Only URLs starting with assets/ are copied: id 42, "assets/img/c.png" and directory "large"
     * give <filesDir>/flutter_image/42/large. Other URLs, including empty or null ones, come back
     * unchanged, while a failed copy returns an empty string that becomes the cover.
     */
    private static String resolveCoverPath(long trackId, String coverUrl, String directory) {
        if (TextUtils.isEmpty(directory)
                || TextUtils.isEmpty(coverUrl)) {
            return coverUrl;
        }
        if (TextUtils.isEmpty(coverUrl)
                || !coverUrl.startsWith("assets/")) {
            return coverUrl;
        }
        String assetFileName = "flutter_assets/" + coverUrl;
        String dstPath = OpenPlatform.getApplication().getFilesDir().getPath()
                             + "/flutter_image/" + trackId + "/" + directory;
        return resolveAssetPath(assetFileName, dstPath);
    }

    /**
     * Sends onPlay to Flutter, rebases the countdown, and applies the fade settings of the sound
     * now playing.
     */
    @Override
    public void onPlayStart() {
        Log.i("hbtest", "onPlayStart: ");
        Map<String, Object> map = new HashMap<>();
        map.put("event", "onPlay");
        playerEvents.success(map);

        // Rebasing here keeps time spent paused out of the next countdown subtraction.
        if (countDownMillis > 0) {
            lastProgressTime = System.currentTimeMillis();
        }

        if (XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound() != null) {
            PlayableModel playableModel = XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound();
            if (playableModel instanceof Track) {
                Track track = (Track) playableModel;
                // A positive fade duration starts the fade manager with it; otherwise fading stops
                // and the main player returns to full volume 1.0.
                audioFadeDuration = track.getAudioFadeDuration();
                fadeEnabled = audioFadeDuration > 0;
                if (fadeEnabled) {
                    FadeInOrOutManager.getInstance().start(audioFadeDuration);
                } else {
                    FadeInOrOutManager.getInstance().stop();
                    XmPlayerManager.getInstance(MainApplication.getInstance()).setVolume(1.0f, 1.0f);
                }
            }
        }
    }

    @Override
    public void onPlayPause() {
        Log.i("hbtest", "onPlayPause: ");
        Map<String, Object> map = new HashMap<>();
        map.put("event", "onPause");
        playerEvents.success(map);

        // Pause and stop share the same cleanup: the drop flags are cleared, the main volume is
        // restored and the second player is released.
        resetPlaybackState();
        MediaPlayerHolder.stopAndRelease();
    }

    @Override
    public void onPlayStop() {
        Log.i("hbtest", "onPlayStop: ");
        Map<String, Object> map = new HashMap<>();
        map.put("event", "onStop");
        playerEvents.success(map);

        resetPlaybackState();
        MediaPlayerHolder.stopAndRelease();
    }

    @Override
    public void onSoundPlayComplete() {
        Log.i("hbtest", "onPlayComplete: ");
        Map<String, Object> map = new HashMap<>();
        map.put("event", "onEnded");
        playerEvents.success(map);
    }

    @Override
    public void onSoundPrepared() {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "onCanplay");
        playerEvents.success(map);
    }

    @Override
    public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
        Log.i("hbtest", "onSoundSwitch: ");
        if (playableModel1 instanceof Track) {
            Track track = (Track) playableModel1;
            dropStartPosition = track.getDropPosition() * 1000;
            dropEndPosition = track.getDropEndPosition() * 1000;

            if (dropStartPosition <= 0 || dropEndPosition <= 0) {
                return;
            }

            XmPlayerManager.getInstance(MainApplication.getInstance()).setVolume(0.0f, 0.0f);
        }
    }

    @Override
    public void onBufferingStart() {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "onBufferingBegin");
        playerEvents.success(map);
    }

    @Override
    public void onBufferingStop() {
        Map<String, Object> map = new HashMap<>();
        map.put("event", "onBufferingEnd");
        playerEvents.success(map);
    }

    @Override
    public void onBufferProgress(int percent) {
        // Buffer progress reaches Flutter only while the app is in the foreground.
        if (!ActivityLifecycleTracker.isForeground) {
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("event", "onWaiting");
        map.put("percent", percent);
        playerEvents.success(map);
    }

    @Override
    public void onPlayProgress(final int position, int duration) {
        // One timestamp per tick serves both as the countdown delta and as the new baseline stored
        // at the end.
        long startTime = System.currentTimeMillis();
        if (dropStartPosition > 0
            && dropEndPosition > 0) {
            boolean isSingleLoopPlayMode = (XmPlayerManager.getInstance(MainApplication.getInstance()).getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP);
            if (isSingleLoopPlayMode) {
                // The second player starts when the main position comes within 4.5 s of the drop
                // start, e.g. a start of 30000 and a position of 25600 differ by 4400. The flag is
                // set before the URL check, so an empty URL is not retried until the next reset.
                if ((bgPlayerStarted == null || !bgPlayerStarted)  && Math.abs(position - dropStartPosition) < 4500) {
                    Log.i("hbtest", "prepareBgPlayer: ---- ");
                    bgPlayerStarted = true;
                    PlayableModel playableModel = XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound();
                    if(playableModel instanceof Track) {
                        Track track = (Track) playableModel;
                        String resPath = track.getDownloadUrl();

                        if (!TextUtils.isEmpty(resPath)) {
                            int endPosition = dropEndPosition;
                            PreparedListener preparedListener = new PreparedListener(this);
                            CompletionListener completionListener = new CompletionListener(this);
                            ErrorListener errorListener = new ErrorListener(this);
                            PositionChangeListener positionChangeListener = new PositionChangeListener(this);

                            // The second player gets the same file and the drop end position, with
                            // listeners that move it back to dropEndPosition and publish it to
                            // bgPlayer.
                            MediaPlayerHolder.playAt(resPath, endPosition,
                                    preparedListener, completionListener,
                                    errorListener, positionChangeListener);
                        }
                    }
                }

                boolean isMuted = (volumeMuted != null && volumeMuted);
                if (!isMuted && Math.abs(dropStartPosition - position) < 700) {
                    Log.w("hbtest", " DropTrackPlayManager.playDropTrack " + position);
                }

                // When muted and within 600 ms of the drop end, one hand-off step runs. With
                // targetVolume 1.0 at step 1, stepVolume is 0.1, currentVolume 0.9 and the task
                // volume 0.1. At step 10, currentVolume is 0 and the task volume 1.0. Past 10, the
                // counter wraps to 1 and nothing is posted. Because volumeMuted is now false, the
                // task gives the main player its own volume and the second player currentVolume.
                boolean isCompleteDrop = (volumeMuted != null && volumeMuted);
                if (isCompleteDrop && Math.abs(dropEndPosition - position) < 600) {
                    volumeMuted = false;
                    bgPlayerStarted = false;
                    volumeRestoring = false;
                    // 按 fadeStepCount 分步调整两个播放器的音量，超过 10 步后重新计数
                    float fromVolume = targetVolume;
                    float stepVolume = targetVolume / 10 * fadeStepCount;
                    currentVolume = targetVolume - stepVolume;
                    if (fadeStepCount > 10) {
                        fadeStepCount = 1;
                        currentVolume = 0;
                    } else {
                        if (fadeStepCount == 10) {
                            currentVolume = 0;
                        } else {
                            fromVolume = stepVolume;
                        }
                        fadeStepCount++;
                        mainHandler.postDelayed(new VolumeRestoreTask(this, fromVolume, this), 60);
                    }
                }
            }
        }

        if (countDownMillis > 0) {
            // The first tick after the countdown is set takes itself as baseline, so its delta is
            // zero. Later ticks subtract the wall-clock gap, e.g. 1800000 minus a 1000 ms gap
            // leaves 1799000.
            if (countDownStarted) {
                lastProgressTime = startTime;
                countDownStarted = false;
            }
            countDownMillis -= (startTime - lastProgressTime);
            // Within 500 ms of dropEndPosition, the current system music volume is saved for
            // resetPlaybackState.
            if (Math.abs(countDownMillis - dropEndPosition) < 500) {
                countDownNearEnd = true;
                volumeRestoring = true;
                savedMusicVolume = AudioUtils.getMusicVolume(MainApplication.getInstance());
            }
            // Integer division ends the countdown once less than a second remains, e.g. at 900 ms.
            // Flutter gets restTime 0, playback pauses, onDelayPaused follows, and the method
            // returns before the baseline or progress events are updated.
            if (countDownMillis / 1000 <= 0) {
                Map<String, Object> map = new HashMap<>();
                map.put("event", "onCountDownUpdate");
                map.put("restTime", 0);
                playerEvents.success(map);

                updateCountDownRestTime(0);
                countDownMillis = -1;
                XmPlayerManager.getInstance(MainApplication.getInstance()).pause();
                map = new HashMap<>();
                map.put("event", "onDelayPaused");
                playerEvents.success(map);
                return;
            }
        }
        // The baseline advances on every tick, even without a countdown.
        lastProgressTime = startTime;

        boolean isNeedProgressEventOnBg = false;
        PlayableModel playableModel = XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound();
        if(playableModel instanceof Track) {
            isNeedProgressEventOnBg = ((Track) playableModel).isNeedProgressEventOnBg();
        }
        // In the background, progress events are sent only for tracks that ask for them.
        if (!ActivityLifecycleTracker.isForeground && !isNeedProgressEventOnBg) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("event", "onTimeUpdate");
        map.put("currentTime", position / 1000);
        map.put("duration", duration / 1000);
        playerEvents.success(map);

        map = new HashMap<>();
        map.put("event", "onCountDownUpdate");
        // With no countdown, the -1 sentinel divides to 0 here, while the track below receives the
        // raw -1.
        map.put("restTime", countDownMillis / 1000);
        playerEvents.success(map);

        if (countDownMillis > 0) {
            updateCountDownRestTime((int) (countDownMillis / 1000));
        } else {
            updateCountDownRestTime((int) countDownMillis);
        }
    }

    /**
     * Stores the rest time on the Track the manager is currently playing; other sound types are
     * ignored.
     */
    private static void updateCountDownRestTime(int time) {
        PlayableModel currSound = XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound();
        if(currSound instanceof Track) {
            Track track = (Track) currSound;
            track.setCountDownRestTime(time);
        }
    }

    @Override
    public boolean onError(XmPlayerException e) {
        Log.i("hbtest", "onError: " + e.getMessage());
        Map<String, Object> map = new HashMap<>();
        map.put("event", "onError");
        String msg = e.getMessage();
        if(e.getWhat() == 726) {
            msg = "\u8bf7\u8d2d\u4e70\u540e\u6536\u542c";
        }
        map.put("msg", e == null ? "" : msg);
        playerEvents.success(map);
        return false;
    }

    @Override
    public void run() {
        // 作为音量调整任务结束后的回调，这里不需要处理
    }

    /**
     * Clearing the tri-state flags lets the next approach to the drop start launch the second
     * player again, and makes pending VolumeRestoreTask steps do nothing. The saved music volume
     * wins over targetVolume, e.g. 0.8 and 0.5 restore 0.5; when both are zero the volume is
     * untouched.
     */
    private void resetPlaybackState() {
        bgPlayerStarted = null;
        volumeMuted = null;
        countDownNearEnd = null;
        fadeStep = 1;
        if (targetVolume > 0 || savedMusicVolume > 0) {
            float targetVolume = this.targetVolume > 0 ? this.targetVolume : 0;
            targetVolume = savedMusicVolume > 0 ? savedMusicVolume : targetVolume;
            XmPlayerManager.getInstance(MainApplication.getInstance()).setVolume(targetVolume, targetVolume);
        }
    }

    @Override
    public final String channelName() {
        return "Player";
    }

    /**
     * A positive time extra replaces the countdown, in milliseconds with no conversion, and
     * resumes playback; a like change is forwarded to Flutter as onLikeStatusChange.
     */
    final class LockScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (TextUtils.equals(intent.getAction(), "action_lockscreen_set_countdown_time")) {
                long time = intent.getLongExtra("time", -1);
                if (time > 0) {
                    // countDownStarted is not set here; onPlayStart rebases the baseline while the
                    // countdown is positive.
                    countDownMillis = time;
                    XmPlayerManager.getInstance(MainApplication.getInstance()).play();
                }
            } else if (TextUtils.equals(intent.getAction(), "action_lockscreen_set_like")) {
                boolean isLike = intent.getBooleanExtra("isLike", false);
                long likeId = intent.getLongExtra("likeId", -1);
                // The type extra is read as an int and widened to long before it is sent.
                long type = intent.getIntExtra("type", -1);

                Map<String, Object> map = new HashMap<>();
                map.put("type", type);
                map.put("id", likeId);
                map.put("isLike", isLike);
                map.put("event", "onLikeStatusChange");
                trackInfoEvents.success(map);
            }
        }
    }
}
