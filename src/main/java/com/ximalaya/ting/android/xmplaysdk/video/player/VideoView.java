/*
 * Wraps the base IJK video view so that playback events reach two audiences: the listeners
 * registered on this view and the process-wide PlayStatusDispatcher. The data source is chosen
 * from the URI scheme. For http or https it goes through a CacheDataSource, whose fetcher can
 * later preload the file. A main-looper Handler runs a one-second progress tick. onStart begins
 * it, and stop, pause, completion, error and detaching from the window end it; attaching again
 * restarts it if playback is running. setVideoURI must run for progress ticks to report anything,
 * and it supplies the fallback URI for every callback.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ximalaya.ting.android.xmplaysdk.FileMediaSource;
import com.ximalaya.ting.android.xmplaysdk.IjkVideoView;
import com.ximalaya.ting.android.xmplaysdk.video.CacheDataSource;
import com.ximalaya.ting.android.xmplaysdk.video.DataFetcher;
import com.ximalaya.ting.android.xmplaysdk.video.PlayStatusDispatcher;
import com.ximalaya.ting.android.xmplaysdk.video.VideoProxy;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.Constants;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends IjkVideoView implements Handler.Callback, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {
    /**
     * Only message code this Handler.Callback consumes; any other what value is left to the
     * Handler itself.
     */
    private static final int MESSAGE_UPDATE_PROGRESS = 1;
    /**
     * Delay in milliseconds between progress ticks, so listeners get onProgress about once a
     * second while playing.
     */
    private static final int UPDATE_PROGRESS_INTERVAL = 1000;
    /**
     * Notified before the global dispatcher on every event except errors; addPlayStatusListener
     * keeps out null and duplicates.
     */
    private List<IVideoPlayStatusListener> mPlayStatusListeners;
    /**
     * Bound to the main looper, so progress ticks and the listener calls they make run on the UI
     * thread whichever thread schedules them.
     */
    private Handler mHandler;

    /**
     * Full URI string of the last source handed to the player, whatever its scheme; preLoadVideo
     * checks it for an http prefix.
     */
    private String mCurPlayPath;
    /**
     * Download session of the last http or https CacheDataSource; other schemes leave the previous
     * value in place.
     */
    private DataFetcher mDataFetcher;
    /**
     * Set only by setVideoURI; used as the URI for progress reports and as the fallback when the
     * player reports no data source.
     */
    private Uri mUrl;

    public VideoView(Context context) {
        super(context);
        AppMethodBeat.i(41072);
        mPlayStatusListeners = new ArrayList<>();
        init();
        AppMethodBeat.o(41072);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppMethodBeat.i(41073);
        mPlayStatusListeners = new ArrayList<>();
        init();
        AppMethodBeat.o(41073);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AppMethodBeat.i(41074);
        mPlayStatusListeners = new ArrayList<>();
        init();
        AppMethodBeat.o(41074);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRez) {
        super(context, attrs, defStyleAttr, defStyleRez);
        AppMethodBeat.i(41075);
        mPlayStatusListeners = new ArrayList<>();
        init();
        AppMethodBeat.o(41075);
    }

    private void init() {
        VideoProxy.init(getContext(), null, null, Constants.isDebug);
        AppMethodBeat.i(41076);
        // Registering this view as its own completion and error listener is how onCompletion and
        // onError below get called.
        setOnCompletionListener(this);
        setOnErrorListener(this);
        mHandler = new Handler(Looper.getMainLooper(), this);
        AppMethodBeat.o(41076);
    }

    @Override
    public boolean handleMessage(Message msg) {
        AppMethodBeat.i(41077);
        // Returning false for unknown codes lets the Handler fall back to its own handleMessage.
        // Each early return here repeats the closing AppMethodBeat.o call with the method's
        // number, as every exit in this class does.
        if (msg.what != MESSAGE_UPDATE_PROGRESS) {
            AppMethodBeat.o(41077);
            return false;
        }
        // Report first, then queue the next tick one interval later; this pair forms a loop that
        // only removeMessages stops.
        dispatchProgressChanged();
        scheduleProgressChanged();
        AppMethodBeat.o(41077);
        return true;
    }

    @Override
    public void setMediaPlayerDataSource(IMediaPlayer mediaPlayer, Uri realUri) throws IOException {
        AppMethodBeat.i(41078);
        String uri = realUri.toString();
        String scheme = realUri.getScheme();
        mCurPlayPath = uri;
        // Network sources go through the caching data source; for example, an https URI gets a
        // CacheDataSource, and its session becomes mDataFetcher for preLoadVideo.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            CacheDataSource dataSource = new CacheDataSource(uri);
            mediaPlayer.setDataSource(dataSource);
            mDataFetcher = dataSource.session;
            AppMethodBeat.o(41078);
            return;
        }
        // rtmp sources return without setting any data source on the player here.
        if ("rtmp".equals(scheme)) {
            AppMethodBeat.o(41078);
            return;
        }
        // Other schemes apart from file, such as content, go to the player as a plain string. A
        // URI with no scheme, like a bare path, or one with a file scheme falls through to
        // FileMediaSource.
        if (!TextUtils.isEmpty(scheme) && !scheme.equalsIgnoreCase("file")) {
            mediaPlayer.setDataSource(uri);
            AppMethodBeat.o(41078);
            return;
        }
        mediaPlayer.setDataSource(new FileMediaSource(uri));
        AppMethodBeat.o(41078);
    }

    public void preLoadVideo(){
        AppMethodBeat.i(41079);
        // The startsWith test covers both http and https. It has an effect only after
        // setMediaPlayerDataSource has run for a network source, and it passes 0 as the start
        // value.
        if (mDataFetcher != null && !TextUtils.isEmpty(mCurPlayPath) && mCurPlayPath.startsWith("http")){
            mDataFetcher.start(mCurPlayPath,0);
        }
        AppMethodBeat.o(41079);
    }

    /**
     * Null until a network source has been set, and it keeps the last network session after a
     * switch to a local one.
     */
    public DataFetcher getDataFetcher(){
        return mDataFetcher;
    }

    // 视频播放完成监听
    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        AppMethodBeat.i(41080);
        // Every callback resolves the URI the same way: the player's own data source, else the URI
        // last passed to setVideoURI, else null.
        String uri = iMediaPlayer.getDataSource();
        if (uri == null && null != mUrl) {
            uri = mUrl.toString();
        }
        // Cancelling before notifying means no queued tick delivers onProgress after onComplete.
        mHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        for (IVideoPlayStatusListener listener : mPlayStatusListeners) {
            listener.onComplete(uri, iMediaPlayer.getDuration());
        }
        PlayStatusDispatcher.getInstance().onComplete(uri, iMediaPlayer.getDuration());
        AppMethodBeat.o(41080);
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        AppMethodBeat.i(41081);
        // A null player gets false without any notification.
        if (iMediaPlayer == null) {
            AppMethodBeat.o(41081);
            return false;
        }
        String uri = iMediaPlayer.getDataSource();
        if (uri == null && null != mUrl) {
            uri = mUrl.toString();
        }
        // Unlike the other events, errors reach the global dispatcher before the local listeners.
        PlayStatusDispatcher.getInstance().onError(uri, iMediaPlayer.getCurrentPosition(), iMediaPlayer.getDuration());

        mHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        // Reports the error as handled only when at least one local listener was told; with none
        // registered it returns false.
        if (mPlayStatusListeners.size() > 0) {
            for (IVideoPlayStatusListener listener : mPlayStatusListeners) {
                listener.onError(uri, iMediaPlayer.getCurrentPosition(), iMediaPlayer.getDuration());
            }
            AppMethodBeat.o(41081);
            return true;
        }
        AppMethodBeat.o(41081);
        return false;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {

    }

    @Override
    public void onStop(IMediaPlayer iMediaPlayer) {
        AppMethodBeat.i(41082);
        String uri = iMediaPlayer.getDataSource();
        if (uri == null && null != mUrl) {
            uri = mUrl.toString();
        }
        // Stop and pause share one sequence: local listeners, then cancelling the tick, then the
        // dispatcher. Each step reads the player's position and duration at that moment.
        for (IVideoPlayStatusListener listener : mPlayStatusListeners) {
            listener.onStop(uri, iMediaPlayer.getCurrentPosition(), iMediaPlayer.getDuration());
        }
        mHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        PlayStatusDispatcher.getInstance().onStop(uri, iMediaPlayer.getCurrentPosition(), iMediaPlayer.getDuration());
        AppMethodBeat.o(41082);
    }

    @Override
    public void onPause(IMediaPlayer iMediaPlayer) {
        AppMethodBeat.i(41083);
        String uri = iMediaPlayer.getDataSource();
        if (uri == null && null != mUrl) {
            uri = mUrl.toString();
        }
        for (IVideoPlayStatusListener listener : mPlayStatusListeners) {
            listener.onPause(uri, iMediaPlayer.getCurrentPosition(), iMediaPlayer.getDuration());
        }
        mHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        PlayStatusDispatcher.getInstance().onPause(uri, iMediaPlayer.getCurrentPosition(), iMediaPlayer.getDuration());
        AppMethodBeat.o(41083);
    }

    @Override
    public void onStart(IMediaPlayer iMediaPlayer) {
        AppMethodBeat.i(41084);
        String uri = iMediaPlayer.getDataSource();
        if (uri == null && null != mUrl) {
            uri = mUrl.toString();
        }
        for (IVideoPlayStatusListener listener : mPlayStatusListeners) {
            listener.onStart(uri);
        }
        // Starts or restarts the one-second loop; a second onStart does not double it because
        // scheduling first clears any pending tick.
        scheduleProgressChanged();
        PlayStatusDispatcher.getInstance().onStart(uri);
        AppMethodBeat.o(41084);
    }

    // 真正开始播放，第一次出画面
    @Override
    public void onRenderingStart(IMediaPlayer iMediaPlayer, long time) {
        AppMethodBeat.i(41085);
        String uri = iMediaPlayer.getDataSource();
        if (uri == null && null != mUrl) {
            uri = mUrl.toString();
        }
        for (IVideoPlayStatusListener listener : mPlayStatusListeners) {
            listener.onRenderingStart(uri, time);
        }
        PlayStatusDispatcher.getInstance().onRenderingStart(uri, time);
        AppMethodBeat.o(41085);
    }

    @Override
    public void onBlockingStart(IMediaPlayer iMediaPlayer) {
        AppMethodBeat.i(41086);
        String uri = iMediaPlayer.getDataSource();
        if (uri == null && null != mUrl) {
            uri = mUrl.toString();
        }
        // Blocking start and end only notify; the progress tick keeps running through a stall.
        for (IVideoPlayStatusListener listener : mPlayStatusListeners) {
            listener.onBlockingStart(uri);
        }
        PlayStatusDispatcher.getInstance().onBlockingStart(uri);
        AppMethodBeat.o(41086);
    }

    @Override
    public void onBlockingEnd(IMediaPlayer iMediaPlayer) {
        AppMethodBeat.i(41087);
        String uri = iMediaPlayer.getDataSource();
        if (uri == null && null != mUrl) {
            uri = mUrl.toString();
        }
        for (IVideoPlayStatusListener listener : mPlayStatusListeners) {
            listener.onBlockingEnd(uri);
        }
        PlayStatusDispatcher.getInstance().onBlockingEnd(uri);
        AppMethodBeat.o(41087);
    }

    private void scheduleProgressChanged() {
        AppMethodBeat.i(41088);
        // Clearing first keeps at most one tick queued, so calls from onStart, handleMessage and
        // onAttachedToWindow never stack into faster updates.
        mHandler.removeMessages(MESSAGE_UPDATE_PROGRESS);
        mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_PROGRESS, UPDATE_PROGRESS_INTERVAL);
        AppMethodBeat.o(41088);
    }

    private void dispatchProgressChanged() {
        AppMethodBeat.i(41089);
        // Without setVideoURI there is nothing to report, but handleMessage still reschedules, so
        // the loop keeps running without output.
        if (mUrl == null) {
            AppMethodBeat.o(41089);
            return;
        }
        for (IVideoPlayStatusListener listener : mPlayStatusListeners) {
            // Position and duration come from this view rather than from a player object, unlike
            // in the event callbacks.
            listener.onProgress(mUrl.toString(), getCurrentPosition(), getDuration());
        }
        PlayStatusDispatcher.getInstance().onProgress(mUrl.toString(), getCurrentPosition(), getDuration());
        AppMethodBeat.o(41089);
    }

    public void addPlayStatusListener(IVideoPlayStatusListener listener) {
        AppMethodBeat.i(41090);
        // One listener gets each event once. Dispatch walks the list with for-each, so this must
        // not be called from inside a status callback, or a ConcurrentModificationException
        // follows.
        if (!mPlayStatusListeners.contains(listener) && listener != null) {
            mPlayStatusListeners.add(listener);
        }
        AppMethodBeat.o(41090);
    }

    public void removePlayStatusListener(IVideoPlayStatusListener listener) {
        AppMethodBeat.i(41091);
        if (listener != null) {
            mPlayStatusListeners.remove(listener);
        }
        AppMethodBeat.o(41091);
    }

    @Override
    public void setVideoURI(Uri uri) {
        AppMethodBeat.i(41092);
        super.setVideoURI(uri);
        // Stored after the base call; the value feeds progress reports and the callbacks' URI
        // fallback.
        this.mUrl = uri;
        AppMethodBeat.o(41092);
    }

    @Override
    protected void onDetachedFromWindow() {
        AppMethodBeat.i(41093);
        super.onDetachedFromWindow();
        if (mHandler != null) {
            // Dropping every message stops the progress loop while the view is off screen.
            mHandler.removeCallbacksAndMessages(null);
        }
        AppMethodBeat.o(41093);
    }

    @Override
    protected void onAttachedToWindow() {
        AppMethodBeat.i(41094);
        super.onAttachedToWindow();
        // Resumes ticking only if playback went on while detached; a paused view stays silent
        // until onStart.
        if (isPlaying()) {
            scheduleProgressChanged();
        }
        AppMethodBeat.o(41094);
    }


}
