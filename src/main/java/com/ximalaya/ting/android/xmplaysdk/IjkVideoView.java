/*
 * Plays one video URI inside a FrameLayout. setVideoURI stores the uri, and openVideo releases any
 * earlier player, creates a new one with createPlayer, wires the private listeners, sets the data
 * source, binds the surface if one exists and starts asynchronous preparation. Two fields drive
 * control: mCurrentState is the state the player has reached, and mTargetState is what callers
 * last asked for. Because of that split, start and seekTo calls made while preparing are replayed
 * in onPrepared. The render view's callback binds or unbinds the surface whenever it appears or
 * goes, whatever the order relative to player creation. Each private listener updates state, the
 * loading view and the subclass hooks before forwarding to the outside listener.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.VideoLogger;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * FrameLayout that plays one URI on an ijk IMediaPlayer drawn into a RenderView. Subclasses pick
 * the data source (setMediaPlayerDataSource) and hear the player's life cycle through the
 * onStart/onPause/onStop/onRenderingStart/onBlockingStart/onBlockingEnd hooks.
 */
public class IjkVideoView extends FrameLayout implements MediaPlayerControl {
    private static final String TAG = "IjkVideoView";
    /**
     * isInPlaybackState excludes ERROR, IDLE and PREPARING, so the player is only called directly
     * in PREPARED, PLAYING, PAUSED or COMPLETED.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;

    private Uri mUri;
    private IMediaPlayer mMediaPlayer;
    /**
     * The state the player has actually reached, set only by this class's calls and listeners.
     */
    private int mCurrentState = STATE_IDLE;
    /**
     * What callers last asked for; onPrepared starts playback when it is PLAYING, so a start()
     * made before preparation finishes still plays.
     */
    private int mTargetState = STATE_IDLE;
    private RenderView mRenderView;
    /**
     * Set while the render view has a surface and null before creation and after destruction;
     * openVideo binds a new player to it when present.
     */
    private RenderView.RenderHolder mSurfaceHolder;
    private MediaController mMediaController;
    private View mLoadingView;
    private int mPlayerType;
    /**
     * Only stored and reported here; changing it does not reopen the player.
     */
    private int mResolution;
    /**
     * Last percentage from the buffering listener, reset to 0 in openVideo; getBufferPercentage
     * uses it only when the player exposes no IMediaDataSource.
     */
    private int mBufferPercentage;
    /**
     * Position asked for before the player was ready, applied in onPrepared; 0 means no pending
     * seek, so a requested 0 is not replayed.
     */
    private long mSeekWhenPrepared;
    /**
     * elapsedRealtime just before prepareAsync. onRenderingStart receives the time from here to
     * the first frame; opened at 10,000 ms with the first frame at 10,850 ms, it receives 850.
     */
    private long mOpenTime;

    /**
     * The outside listeners, each called after this view's own handling of the same event.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnResolutionChangeListener mOnResolutionChangeListener;

    public IjkVideoView(Context context) {
        super(context);
        initRenderView();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderView();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRenderView();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initRenderView();
    }

    /**
     * Called by every constructor. It adds a TextureRenderView that fills the view, centred, and
     * registers the callback that tracks the surface.
     */
    private void initRenderView() {
        TextureRenderView renderView = new TextureRenderView(getContext());
        mRenderView = renderView;
        addView(renderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        renderView.addRenderCallback(new RenderView.RenderCallback() {
            @Override
            public void onSurfaceChanged(RenderView.RenderHolder holder, int width, int height) {
            }

            // mMediaPlayer may still be null here if nothing is open; openVideo later binds the
            // saved holder once a player exists.
            @Override
            public void onSurfaceCreated(RenderView.RenderHolder holder) {
                mSurfaceHolder = holder;
                holder.bindToPlayer(mMediaPlayer);
            }

            // The holder is cleared and the surface detached from the player, so the player keeps
            // no surface that is gone.
            @Override
            public void onSurfaceDestroyed(RenderView.RenderHolder holder) {
                mSurfaceHolder = null;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(null);
                }
            }
        });
    }

    /** Sets the player's data source for the uri; subclasses choose by scheme. */
    public void setMediaPlayerDataSource(IMediaPlayer mediaPlayer, Uri realUri) throws IOException {
        // The default passes the uri as a string; subclasses override it to pick another source.
        mediaPlayer.setDataSource(realUri.toString());
    }

    /**
     * Called from start() only when the player was actually started.
     */
    public void onStart(IMediaPlayer mediaPlayer) {
    }

    /**
     * Called from pause() only when the player was playing.
     */
    public void onPause(IMediaPlayer mediaPlayer) {
    }

    /**
     * Called from release() only while in a playback state, before the player is torn down.
     */
    public void onStop(IMediaPlayer mediaPlayer) {
    }

    /**
     * time is the number of milliseconds from prepareAsync to the first rendered frame.
     */
    public void onRenderingStart(IMediaPlayer mediaPlayer, long time) {
    }

    public void onBlockingStart(IMediaPlayer mediaPlayer) {
    }

    public void onBlockingEnd(IMediaPlayer mediaPlayer) {
    }

    /**
     * openVideo passes mPlayerType; the default returns an IjkMediaPlayer for every type.
     */
    protected IMediaPlayer createPlayer(int playerType) {
        return new IjkMediaPlayer();
    }

    @Override
    public void setVideoURI(Uri uri) {
        mUri = uri;
        // Clearing the pending seek keeps a seek asked for the old uri from being applied to the
        // new one.
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        // A null uri opens nothing and leaves any current player as it is.
        if (mUri == null) {
            return;
        }
        // release(false) keeps mTargetState, so a view that was asked to play starts the new video
        // once it is prepared.
        release(false);
        try {
            mMediaPlayer = createPlayer(mPlayerType);
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            // The reset keeps getBufferPercentage from reporting the previous video's value.
            mBufferPercentage = 0;
            setMediaPlayerDataSource(mMediaPlayer, mUri);
            // If the surface already exists it is bound now; otherwise onSurfaceCreated binds it
            // when it appears.
            if (mSurfaceHolder != null) {
                mSurfaceHolder.bindToPlayer(mMediaPlayer);
            }
            mOpenTime = SystemClock.elapsedRealtime();
            // prepareAsync returns at once, and onPrepared later moves the state on.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            showLoading(true);
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            VideoLogger.e(TAG, "Unable to open content: " + mUri, e);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            mErrorListener.onError(mMediaPlayer, 1, 0);
        }
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // PREPARED is set first so that seekTo and start, whether called below or by the
            // outside listener, see a playback state.
            mCurrentState = STATE_PREPARED;
            mRenderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            if (mMediaController != null) {
                mMediaController.setEnabled(true);
            }
            // A seekTo in PREPARED goes straight to the player and clears the pending value.
            if (mSeekWhenPrepared != 0) {
                seekTo(mSeekWhenPrepared);
            }
            // The target state is PLAYING when start() was called while preparing.
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // COMPLETED still counts as a playback state, so start() afterwards calls the player
            // again.
            mCurrentState = STATE_COMPLETED;
            mTargetState = STATE_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // An error hides the loading view and returns the outside listener's answer, or false
            // when no listener is set.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            showLoading(false);
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Rendering start and buffering end hide the loading view, buffering start shows it,
            // and the matching hooks fire; every info event is then forwarded.
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                showLoading(false);
                onRenderingStart(mp, SystemClock.elapsedRealtime() - mOpenTime);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                showLoading(true);
                onBlockingStart(mp);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                showLoading(false);
                onBlockingEnd(mp);
            }
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Stored only; read by getBufferPercentage.
            mBufferPercentage = percent;
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height) {
            mRenderView.setVideoSize(width, height);
        }
    };

    /**
     * Does nothing until setLoadingView supplies a view.
     */
    private void showLoading(boolean show) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    private IMediaDataSource getMediaDataSource() {
        // Only an IjkMediaPlayer can expose a data source; any other player gives null, and the
        // buffer and speed readings fall back.
        if (mMediaPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) mMediaPlayer).getMediaDataSource();
        }
        return null;
    }

    /**
     * The target state is set even when the player is not ready, so onPrepared will start playback
     * later.
     */
    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            onStart(mMediaPlayer);
        }
        mTargetState = STATE_PLAYING;
    }

    /**
     * The target state PAUSED is set even when the player is not ready, which cancels a pending
     * start.
     */
    @Override
    public void pause() {
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            onPause(mMediaPlayer);
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * onStop runs first while the player is still live. The field is cleared before reset and
     * release, so the view no longer refers to a player being torn down. With no player nothing
     * changes, not even the target state.
     */
    @Override
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            IMediaPlayer player = mMediaPlayer;
            if (isInPlaybackState()) {
                onStop(player);
            }
            mMediaPlayer = null;
            player.reset();
            player.release();
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /**
     * Pausing is always reported as possible, whatever the content.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    /**
     * Returns null unless the texture view has a valid surface.
     */
    @Override
    public Bitmap captureBitmap() {
        if (mRenderView instanceof TextureRenderView && mRenderView.hasValidSurface()) {
            return ((TextureRenderView) mRenderView).getBitmap();
        }
        return null;
    }

    /**
     * Stores the value and notifies the listener with a second argument of 0; the player itself is
     * not changed here.
     */
    @Override
    public void changeResolution(int resolution) {
        mResolution = resolution;
        if (mOnResolutionChangeListener != null) {
            mOnResolutionChangeListener.onResolutionChanged(resolution, 0);
        }
    }

    @Override
    public int getResolution() {
        return mResolution;
    }

    /**
     * Stores the resolution and returns the same value.
     */
    @Override
    public int setDefaultResolution(int resolution) {
        mResolution = resolution;
        return mResolution;
    }

    /**
     * The data source's value is preferred; otherwise the listener's last percentage is used while
     * a player exists, and 0 when none exists.
     */
    @Override
    public int getBufferPercentage() {
        IMediaDataSource dataSource = getMediaDataSource();
        if (dataSource != null) {
            return dataSource.getBufferPercentage();
        }
        return mMediaPlayer != null ? mBufferPercentage : 0;
    }

    /**
     * 0 without a data source.
     */
    @Override
    public double getNetSpeed() {
        IMediaDataSource dataSource = getMediaDataSource();
        return dataSource != null ? dataSource.getNetSpeed() : 0;
    }

    /**
     * 0 outside a playback state.
     */
    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    /** -1 while nothing is loaded. */
    @Override
    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /**
     * In a playback state it seeks now and clears the pending seek; otherwise it stores the
     * position, so seekTo(30000) while preparing seeks to 30000 in onPrepared.
     */
    @Override
    public void seekTo(long position) {
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(position);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = position;
        }
    }

    @Override
    public void setLoadingView(View view) {
        mLoadingView = view;
    }

    /**
     * The controller is enabled only if the player is ready now; onPrepared enables it later
     * otherwise.
     */
    public void setMediaController(MediaController controller) {
        mMediaController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(isInPlaybackState());
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnResolutionChangeListener(IMediaPlayer.OnResolutionChangeListener l) {
        mOnResolutionChangeListener = l;
    }

    public int getPlayerType() {
        return mPlayerType;
    }

    /**
     * Takes effect at the next openVideo; a player that is already open is unaffected.
     */
    public void setPlayerType(int playerType) {
        mPlayerType = playerType;
    }

    /** A TextureView takes no background, so the color goes on the frame behind it. */
    public void setRenderViewBackgroundColor(int color) {
        setBackgroundColor(color);
    }
}
