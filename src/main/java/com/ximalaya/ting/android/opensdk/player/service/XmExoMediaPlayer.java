/*
 * Adapts ExoPlayer to the XMediaplayerImpl interface so callers can drive it like the project's
 * own player. A caller sets a path with setDataSource, which picks a DASH, SmoothStreaming, HLS or
 * progressive source factory; the caller then calls prepareAsync and start. ExoPlayer's state
 * callbacks become prepared, info, completion and seek-complete listener calls. A
 * ListenableDataSource shared with RouterDataSourceFactory reports buffering percentages and read
 * errors. An integer playState follows the lifecycle as methods and callbacks change it, and a
 * main-looper Handler reports the position about once a second while playing.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.ximalaya.ting.android.player.StaticConfig;
import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;
import com.ximalaya.ting.android.player.XMediaplayerJNI;
import com.ximalaya.ting.android.player.model.HttpConfig;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.exoplayer.ListenableDataSource;
import com.ximalaya.ting.exoplayer.RouterDataSourceFactory;
import com.ximalaya.ting.media.data.CacheConfig;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

public class XmExoMediaPlayer
        implements Player.Listener, XMediaplayerImpl {
    /**
     * These two values match android.media.MediaPlayer's buffering start and end codes;
     * onPlayerStateChanged passes each as both the what and extra arguments of onInfo.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /**
     * Message code for the self-rescheduling position ticker run by the handler.
     */
    private static final int POSITION_CHANGE = 1;
    private String TAG = "XmExoMediaPlayer";
    private Handler handler;
    /**
     * ExoPlayer
     */
    private ExoPlayer exoPlayer;
    /**
     * 媒体源.
     */
    private MediaSource mediaSource;
    /**
     * The same instance held in dataSourceFactory.dataSource; the listener attached in init is
     * registered on it, and close and setPriority are called on it here.
     */
    private ListenableDataSource dataSource;
    /**
     * 按 url 类型创建媒体源的工厂.
     */
    private MediaSource.Factory mediaSourceFactory;
    /**
     * Passed to every media source factory built in getDataSourceFactory, so all source types read
     * through it.
     */
    private RouterDataSourceFactory dataSourceFactory;
    private String mPlayPath;
    private PowerManager.WakeLock wakeLock;
    private XMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private XMediaPlayer.OnCompletionListener onCompletionListener;
    private XMediaPlayer.OnErrorListener onErrorListener;
    private XMediaPlayer.OnInfoListener onInfoListener;
    private XMediaPlayer.OnPreparedListener onPreparedListener;
    private XMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;
    private XMediaPlayer.OnPlayDataOutputListener onPlayDataOutputListener;
    private XMediaPlayer.OnPositionChangeListener onPositionChangeListener;
    /**
     * Volatile because it is written from public methods and from ExoPlayer listener callbacks;
     * start checks it for 11, the value set once playback reaches the ended state.
     */
    private volatile int playState;
    private XMediaplayerJNI.AudioType audioType = XMediaplayerJNI.AudioType.NORMAL_FILE;
    /**
     * Last ExoPlayer playback state seen by onPlayerStateChanged; it starts at 0, so the first
     * reported state is never treated as a repeat.
     */
    private int playbackState;
    private Context context;
    private CacheConfig config;
    /**
     * Position last sent to onPositionChangeListener by the ticker; the ticker measures elapsed
     * time against it, and prepareAsync and a restart from the end set it back to 0.
     */
    private int lastPosition;

    public XmExoMediaPlayer(Context context) {
        init(context, null);
    }

    public XmExoMediaPlayer(CacheConfig config) {
        init(config.context, config);
    }


    /**
     * Builds the ExoPlayer, data source, listeners and handler; onPlayerError calls it again after
     * release to rebuild all of them when recovering from a behind-live-window error.
     */
    private void init(Context context, CacheConfig config) {
        this.context = context;
        this.config = config;
        //自适应带宽采样策略计算下，暂时采用默认即可
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this.context).build();
        AdaptiveTrackSelection.Factory trackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this.context, trackSelectionFactory);
        //实例化ExoPlayer
        exoPlayer = new ExoPlayer.Builder(this.context, new DefaultRenderersFactory(this.context))
                .setTrackSelector(trackSelector).setLoadControl(new DefaultLoadControl())
                .setBandwidthMeter(bandwidthMeter).build();
        exoPlayer.addListener(this);
        if (this.config != null)
            dataSourceFactory = new RouterDataSourceFactory(this.config);
        else {
            dataSourceFactory = new RouterDataSourceFactory(this.context);
        }
        // The factory's dataSource field is filled lazily here, so the listener below is
        // registered on the instance the factory stores.
        if (dataSourceFactory.dataSource == null) {
            dataSourceFactory.dataSource = dataSourceFactory.getDataSource();
        }
        dataSource = dataSourceFactory.dataSource;
        dataSource.addListener(new ListenableDataSource.Listener() {
            @Override
            public void onBufferingUpdate(int percent) {
                new DispatchBufferingUpdateTask(percent).run();
            }

            @Override
            public void onError(Exception exception) {
                // A read error stops playback first, which closes the data source and clears media
                // items, and only then notifies the error listener.
                stop();
                if (onErrorListener != null) {
                    // IOException maps to -1 and any other exception to 0; the same number is
                    // passed as both what and extra.
                    int value = 0;
                    if (exception instanceof IOException) {
                        value = -1;
                    }
                    onErrorListener.onError(XmExoMediaPlayer.this, value, value, exception.getMessage());
                }
            }
        });
        // Runs on the main looper, so position callbacks reach listeners on the UI thread whatever
        // thread start was called from.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == POSITION_CHANGE) {
                    // Dropping queued ticks first keeps at most one tick pending after this one
                    // reschedules.
                    handler.removeMessages(POSITION_CHANGE);
                    synchronized (XmExoMediaPlayer.this) {
                        //播放时才会更新
                        if (!isPlaying()) {
                            return;
                        }
                        if (onPositionChangeListener == null) {
                            return;
                        }
                        int duration = getDuration();
                        //判断是否到最后
                        int dVal = duration - lastPosition;
                        // Stops ticking once the last report reached the end; with an unknown
                        // duration getDuration returns -1, this check is skipped, and dVal is
                        // negative.
                        if (duration > 0 && dVal <= 0) {
                            return;
                        }
                        int currentPos = getCurrentPosition();
                        // Near the end, or with unknown duration, the position is reported once
                        // and no further tick is scheduled; e.g. duration 60000 and lastPosition
                        // 59500 gives dVal 500.
                        if (dVal < 1000) {
                            onPositionChangeListener.onPositionChange(XmExoMediaPlayer.this, currentPos);
                        } else {
                            long pVal = currentPos - lastPosition;
                            // A negative pVal means a backward seek, which is reported at once.
                            // Example: lastPosition 5000 and currentPos 6100 reports and waits
                            // 1000 ms; currentPos 5400 gives pVal 400, so the next tick comes in
                            // 600 ms without a report.
                            if (pVal >= 1000 || pVal < 0) {
                                onPositionChangeListener.onPositionChange(XmExoMediaPlayer.this, currentPos);
                                handler.sendEmptyMessageDelayed(POSITION_CHANGE, 1000);
                                lastPosition = currentPos;
                            } else {
                                handler.sendEmptyMessageDelayed(POSITION_CHANGE, 1000 - pVal);
                            }
                        }
                    }
                }
            }
        };
        playState = 1;
        lastPosition = 0;
    }

    /**
     * Returns a media source factory matching the type of the given path, reusing the current one when it fits.
     */
    private MediaSource.Factory getDataSourceFactory(String playPath) {
        int index = playPath.indexOf("?");
        if (index > 0) {
            playPath = playPath.substring(0, index);
        }
        // ExoPlayer's content types 0, 1 and 2 are DASH, SmoothStreaming and HLS; every other
        // type, RTSP included, gets a progressive source.
        switch (Util.inferContentType(playPath)) {
            case 0:
                // The cached factory is kept only while its class matches the inferred type, so
                // alternating types rebuild it each time.
                if (mediaSourceFactory == null || !(this.mediaSourceFactory instanceof DashMediaSource.Factory)) {
                    DefaultDashChunkSource.Factory dashChunkSourceFactory =
                            new DefaultDashChunkSource.Factory(dataSourceFactory);
                    mediaSourceFactory = new DashMediaSource.Factory(dashChunkSourceFactory, dataSourceFactory);
                    return mediaSourceFactory;
                }
                return mediaSourceFactory;
            case 1:
                if (mediaSourceFactory == null || !(this.mediaSourceFactory instanceof SsMediaSource.Factory)) {
                    DefaultSsChunkSource.Factory ssChunkSourceFactory =
                            new DefaultSsChunkSource.Factory(dataSourceFactory);
                    mediaSourceFactory = new SsMediaSource.Factory(ssChunkSourceFactory, dataSourceFactory);
                    return mediaSourceFactory;
                } else {
                    return mediaSourceFactory;
                }
            case 2:
                if (mediaSourceFactory == null || !(this.mediaSourceFactory instanceof HlsMediaSource.Factory)) {
                    mediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
                    return mediaSourceFactory;
                } else {
                    return mediaSourceFactory;
                }
            default:
                //默认使用这个
                if (mediaSourceFactory == null || !(this.mediaSourceFactory instanceof ProgressiveMediaSource.Factory)) {
                    mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                }
                return mediaSourceFactory;
        }
    }

    @Override
    public void setProxy(HttpConfig httpConfig) {
        //设置代理
        StaticConfig.setHttpConfig(httpConfig);
    }

    @Override
    public void setHeadsOfReq(Map<String, String> heads) {
        StaticConfig.setHeads(heads);
    }

    @Override
    public void removeProxy() {
        StaticConfig.setHttpConfig(null);
    }

    @Override
    public int getPlayState() {
        return playState;
    }

    @Override
    public XMediaplayerJNI.AudioType getAudioType() {
        return audioType;
    }

    @Override
    public int getCurrentPosition() {
        //获取当前的播放位置
        long totalTime = exoPlayer.getDuration();
        int currentTime = (int) exoPlayer.getCurrentPosition();
        // Clamps the position to a known duration; e.g. duration 30000 and position 30050 returns
        // 30000. With an unknown duration the raw position is returned.
        if (totalTime > 0) {
            currentTime = (int) Math.min(currentTime, totalTime);
        }
        return currentTime;
    }

    @Override
    public int getDuration() {
        //获取播放的总时长
        long duration = exoPlayer.getDuration();
        // Unknown or zero durations from ExoPlayer all come back as -1.
        if (duration > 0) {
            return (int) duration;
        }
        return -1;
    }

    @Override
    public boolean isPlaying() {
        //是否正在播放
        int state = exoPlayer.getPlaybackState();
        // Buffering (2) as well as ready (3) counts as playing when playWhenReady is set, so a
        // stall does not look like a pause to callers or to the ticker.
        if (state == 2
                || state == 3) {
            return exoPlayer.getPlayWhenReady();
        }
        return false;
    }

    @Override
    public void pause() {
        //暂停
        handler.removeMessages(POSITION_CHANGE);
        stayAwake(false);
        exoPlayer.setPlayWhenReady(false);
        playState = 5;
    }

    @Override
    public synchronized void prepareAsync() {
        //异步准备
        exoPlayer.setMediaSource(mediaSource);
        exoPlayer.prepare();
        // Preparation only loads; playback begins when start sets playWhenReady, and
        // onPlayerStateChanged fires onPrepared when state 3 arrives while playState is still 2.
        exoPlayer.setPlayWhenReady(false);
        playState = 2;
        lastPosition = 0;
    }

    @Override
    public synchronized void release() {
        //释放
        handler.removeCallbacksAndMessages(null);
        stayAwake(false);
        exoPlayer.setPlayWhenReady(false);
        // After release this ExoPlayer instance is not reused; only init creates a new one.
        exoPlayer.release();
        playState = 9;
        closeDataSource();
    }

    @Override
    public synchronized void reset() {
        // Like stop, but sets playState 0 instead of 6.
        handler.removeCallbacksAndMessages(null);
        stayAwake(false);
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.stop();
        exoPlayer.clearMediaItems();
        playState = 0;
        closeDataSource();
    }

    private synchronized void closeDataSource() {
        //关闭数据
        if (dataSource == null) {
            return;
        }
        try {
            // An IOException on close is only printed; callers such as reset and setDataSource
            // continue regardless.
            dataSource.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seekTo(int msec) {
        //拖动进度条
        if (dataSource != null) {
            // The data source gets the seek target before ExoPlayer seeks; completion comes back
            // through onPositionDiscontinuity with the seek reason.
            dataSource.setPriority(msec);
        }
        exoPlayer.seekTo(msec);
    }

    @Override
    public synchronized void setDataSource(String playPath) {
        //设置数据源
        this.mPlayPath = playPath;
        // The previous data source is closed before a source is built for the new path.
        closeDataSource();
        mediaSource = getDataSourceFactory(playPath).createMediaSource(MediaItem.fromUri(Uri.parse(playPath)));
    }

    @Override
    public void setDataSource(FileDescriptor playPath, String playPosition) {

    }

    @Override
    public void setDownloadBufferSize(long downloadBufferSize) {

    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // ExoPlayer has one volume, so the two channels are averaged; 0.2 and 0.8 give 0.5.
        exoPlayer.setVolume((leftVolume + rightVolume) / 2);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        //设置唤醒模式
        if (context == null) {
            return;
        }
        // Records whether the old lock was held so the replacement can be acquired in the same
        // state.
        boolean isset = false;
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                isset = true;
                wakeLock.release();
            }
            wakeLock = null;
        }
        PowerManager pMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock =
                pMgr.newWakeLock(PowerManager.ON_AFTER_RELEASE | mode, MediaPlayer.class.getName());
        // Not reference counted, so one release undoes any number of acquires made by stayAwake.
        wakeLock.setReferenceCounted(false);
        if (isset) {
            wakeLock.acquire();
        }
    }

    @Override
    public void start() {
        //开启状态
        stayAwake(true);
        //播放完了，又重新start()
        if (playState == 11) {
            // playState 11 is set when playback ends, so starting again rewinds to 0 and resets
            // the ticker's baseline.
            exoPlayer.seekTo(0L);
            lastPosition = 0;
        }
        exoPlayer.setPlayWhenReady(true);
        playState = 4;
        // The ticker is scheduled only when a position listener is set at this moment; one set
        // later waits for the next start.
        if (onPositionChangeListener != null) {
            handler.sendEmptyMessageDelayed(POSITION_CHANGE, 1000);
        }
    }

    @Override
    public void stop() {
        //停止
        handler.removeCallbacksAndMessages(null);
        stayAwake(false);
        exoPlayer.setPlayWhenReady(false);
        exoPlayer.stop();
        exoPlayer.clearMediaItems();
        playState = 6;
        closeDataSource();
    }

    @Override
    public void setPreBufferUrl(String url) {

    }

    @Override
    public void setTempo(float tempo) {
        // Tempo becomes ExoPlayer's playback speed; pitch and rate of 1 are passed along.
        setSoundTouchAllParams(tempo, 1.0F, 1.0F);
    }

    public float getPlaySpeed() {
        ExoPlayer exoPlayer = this.exoPlayer;
        PlaybackParameters playbackParameters = exoPlayer.getPlaybackParameters();
        // Falls back to normal speed, 1.0, if ExoPlayer gives no parameters.
        if (playbackParameters == null) {
            return 1.0F;
        }
        return playbackParameters.speed;
    }

    @Override
    public void setSoundTouchAllParams(float tempo, float pitch, float rate) {
        ExoPlayer exoPlayer = this.exoPlayer;
        // The single-argument PlaybackParameters constructor sets speed to tempo and keeps pitch
        // at 1.
        PlaybackParameters playbackParameters = new PlaybackParameters(tempo);
        exoPlayer.setPlaybackParameters(playbackParameters);
    }

    @Override
    public void setEnableSoundBalance(boolean isEnable) {

    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    /**
     * 设置是否保持唤醒状态
     */
    private void stayAwake(boolean stayAwake) {
        // Does nothing until setWakeMode has created a lock; the isHeld checks keep acquire and
        // release from repeating.
        if (wakeLock != null) {
            if (stayAwake && !wakeLock.isHeld()) {
                wakeLock.acquire();
            } else if (!stayAwake && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    public void setOnBufferingUpdateListener(XMediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnCompletionListener(XMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(XMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(XMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnPreparedListener(XMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(XMediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnPositionChangeListener(XMediaPlayer.OnPositionChangeListener listener) {
        onPositionChangeListener = listener;
    }

    @Override
    public void setOnPlayDataOutputListener(XMediaPlayer.OnPlayDataOutputListener listener) {
        onPlayDataOutputListener = listener;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onTracksChanged(Tracks tracks) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    /**
     * Translates ExoPlayer states 1 to 4 (idle, buffering, ready, ended) into this class's
     * listener calls, ignoring a repeat of the last state seen.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (this.playbackState == playbackState) {
            return;
        }
        this.playbackState = playbackState;
        switch (playbackState) {
            case 1:
                break;
            case 2:
                if (onInfoListener != null) {
                    onInfoListener.onInfo(this, MEDIA_INFO_BUFFERING_START, MEDIA_INFO_BUFFERING_START);
                }
                break;
            case 3:
                // onPrepared fires once per prepareAsync: playState 2 moves to 3, so later ready
                // states only send the buffering-end info.
                if (this.playState == 2) {
                    playState = 3;
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(this);
                    }
                }
                if (onInfoListener != null) {
                    onInfoListener.onInfo(this, MEDIA_INFO_BUFFERING_END, MEDIA_INFO_BUFFERING_END);
                }
                break;
            case 4:
                // Marks completion so start rewinds; a final position report goes out before the
                // completion callback.
                playState = 11;
                if (onPositionChangeListener != null) {
                    onPositionChangeListener.onPositionChange(this, getCurrentPosition());
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(this);
                }
                break;
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Only seek-caused jumps count as seek completion; other discontinuities are ignored.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            onSeekProcessed();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Applies only to paths that contain both "preview" and "is_charge=true"; errors in other
        // paths go straight to the error handling below.
        if (mPlayPath != null && mPlayPath.contains("preview") && mPlayPath.contains("is_charge=true")) {
            // 试听超过60秒后的报错按播放完成处理.
            if (getCurrentPosition() > 60 * 1000) {
                // Drives the ended branch by hand, setting playState 11 and firing completion,
                // then reset leaves playState at 0 and closes the data source.
                onPlayerStateChanged(true, 4);
                reset();
                return;
            }
        }
        // The error listener always hears about the error, even when the recovery below follows.
        playState = 8;
        Logger.log(TAG, "onPlayerError" + error.toString());
        if (onErrorListener != null) {
            onErrorListener.onError(this, 0, 0, error.getMessage());
        }
        // Recovery rebuilds everything: release frees the old player and data source, init makes
        // new ones, and the cached source factory is cleared so a new one wraps the new
        // dataSourceFactory before the same path is prepared and started.
        if (isBehindLiveWindow(error)) {
            release();
            init(context, config);
            mediaSourceFactory = null;
            setDataSource(mPlayPath);
            prepareAsync();
            start();
        }
    }


    @Override
    public boolean isUseSystemPlayer() {
        return false;
    }

    /**
     * Called from onPositionDiscontinuity; also pushes a fresh position so listeners do not wait
     * for the next tick after a seek.
     */
    public void onSeekProcessed() {
        if (onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete(this);
        }
        if (onPositionChangeListener != null) {
            onPositionChangeListener.onPositionChange(this, getCurrentPosition());
        }
    }

    /**
     * Only errors of type 0 qualify, and the whole cause chain is searched for a
     * BehindLiveWindowException, not just the top cause.
     */
    private static boolean isBehindLiveWindow(PlaybackException error) {
        if (!(error instanceof ExoPlaybackException)) {
            return false;
        }
        ExoPlaybackException e = (ExoPlaybackException) error;
        if (e.type != 0) {
            return false;
        }
        // getSourceException may only be called on source-type errors, which the type check above
        // guarantees.
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }


    /**
     * Its run is called directly from the data source listener, so the buffering callback runs on
     * whatever thread the data source reports from, not through the handler.
     */
    class DispatchBufferingUpdateTask implements Runnable {
        int bufferPercentage;

        DispatchBufferingUpdateTask(int bufferPercentage) {
            this.bufferPercentage = bufferPercentage;
        }

        @Override
        public void run() {
            if (onBufferingUpdateListener != null) {
                onBufferingUpdateListener.
                        onBufferingUpdate(XmExoMediaPlayer.this, bufferPercentage);
            }
        }
    }

}
