/*
 * Draws the playback control panel over a video view and drives a MediaPlayerControl from it.
 * Which parts of the panel are visible is decided by an IControllerState taken from an
 * IControllerStateFactory: most public methods switch the state and then call show() or
 * updateViewByState(). A Handler on the main looper carries three messages: auto-hide after five
 * seconds, a progress refresh once a second, and a slow-network check five seconds after buffering
 * starts. Player callbacks (onPrepared, onInfo, onError, onCompletion) and user input both feed
 * into the same state and view updates. start, pause, stop and onCompletion also manage audio
 * focus, the keep-screen-on window flag and the interrupt listeners, and the empty protected hooks
 * are there for subclasses to override.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.ting.android.xmplaysdk.AudioInterruptMonitor;
import com.ximalaya.ting.android.xmplaysdk.MediaPlayerControl;
import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmplaysdk.video.ProxyManager;
import com.ximalaya.ting.android.xmplaysdk.video.dialog.ChooseResolutionDialog;
import com.ximalaya.ting.android.xmplaysdk.video.dialog.GuidePopupWindow;
import com.ximalaya.ting.android.xmplaysdk.video.model.ProgressInfo;
import com.ximalaya.ting.android.xmplaysdk.video.player.IVideoPlayStatusListener;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoTouchEventHandler;
import com.ximalaya.ting.android.xmplaysdk.video.util.DisplayUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.NetworkUtils2;
import com.ximalaya.ting.android.xmplaysdk.video.util.VideoUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.Constants;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.VideoLogger;

/**
 * The controller is added full size into the anchor view. Showing and hiding the panel means
 * adding or removing mRootView as a child, while the lyric view and any capture image stay
 * attached the whole time.
 */
public class VideoController extends FrameLayout implements IVideoController, View.OnClickListener {

    private static final String TAG = "VideoController";
    
    /**
     * Message code for auto-hide. HIDE_TIMEOUT is the delay in milliseconds that hideOnTimeout
     * schedules it with.
     */
    private static final int HIDE = 1;
    private static final int HIDE_TIMEOUT = 5000;
    /**
     * Holds the panel views that the current state shows or hides in updateViewVisibility.
     */
    protected ControllerViewHolder mViewHolder = new ControllerViewHolder();
    protected MediaPlayerControl mVideoView;
    /**
     * True while the seek bar is being dragged or setDragging(true) was called. While true,
     * updateProgress does nothing and the progress loop stops rescheduling itself.
     */
    protected boolean mIsDragging;
    /**
     * Tracks whether mRootView is currently a child of this layout. updateViewByState sets it and
     * hide clears it.
     */
    protected boolean mIsShowing;
    protected boolean mIsPauseByUser;
    /**
     * Position in milliseconds that onPrepared seeks to. setVideoSource and restart zero it,
     * onError stores the failing position so a retry resumes there, and seekToPosition overwrites
     * it.
     */
    protected long mCurrentPosition;
    /**
     * Height of the controller captured when entering landscape. It is written back into the
     * anchor's layout params when returning to portrait.
     */
    protected int mPortraitHeight=0;
    protected Bitmap mCaptureBitmap;
    protected ImageView mCaptureView;

    protected View mRootView;
    protected ImageView mBtnPlay;
    protected View mBtnBack;

    private ImageView mIvMore;
    private ImageView mIvMute;
    protected View mIvShare;
    protected ImageView mIvPlayNext;
    protected IControllerState mCurrentState;

    protected SeekBar mSeekBar;
    private AudioManager mAudioManager;
    /**
     * Starts true. Only customOnConfigurationChanged updates it, and the share, back, more and
     * mute buttons are only made visible while it is true.
     */
    private boolean mIsPortrait = true;
    public boolean isPortraitFull;
    public boolean isVideoPortrait;
    /**
     * Index of the resolution the player is actually using. It differs from
     * mUserChoosingResolutionIndex while a switch the user asked for is still in progress.
     */
    protected int mPlayingResolutionIndex = 0;
    protected int mUserChoosingResolutionIndex = 0;
    /**
     * Set by start() and cleared by pause, stop, onError and onCompletion. It keeps a second
     * start() from preparing or starting the player again.
     */
    protected boolean mIsStartingOrPlaying = false;
    protected boolean mIsInterceptBackUpBtn = false;

    protected TextView mTvCurrentPosition;
    protected TextView mTvDuration;
    protected TextView mLyricView;
    
    /**
     * Receives the touch events that onTouchEvent forwards while the current state accepts
     * gestures.
     */
    private VideoTouchEventHandler mTouchEventHandler = new VideoTouchEventHandler(this);

    public VideoController(Context context){
        super(context);
        init();
    }

    public VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private IControllerStateFactory mStateFactory;

    /**
     * The order matters: the state factory must exist before mCurrentState is taken from it, and
     * every view must be looked up before setEnabled(false), which dereferences them without
     * checks. Because the constructors call this method, a subclass override of initStateFactory
     * or getLayoutId runs before that subclass's own field initializers have run.
     */
    protected void init() {
        mStateFactory = initStateFactory();
        mCurrentState = mStateFactory.getLoadingState(this);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent so that updateViewByState and hide can attach and detach it
        // freely.
        mRootView = inflater.inflate(getLayoutId(), null, false);
        mViewHolder.rootView = (RelativeLayout) mRootView;
        mBtnPlay = getViewAndSetClick(mRootView, R.id.video_iv_play);
        mViewHolder.mask = mRootView.findViewById(R.id.video_view_mask);
        mViewHolder.stubError = (ViewStub) mRootView.findViewById(R.id.stub_error);
        mViewHolder.topBar = mRootView.findViewById(R.id.video_top_bar);
        mViewHolder.bottomBar = mRootView.findViewById(R.id.video_bottom_bar);
        mViewHolder.innerBottomBar = mRootView.findViewById(R.id.video_bottom_bar_inner);

        mBtnBack = getViewAndSetClick(mRootView, R.id.video_iv_back);
        // Inflated straight into this layout, so the lyric stays visible while the panel itself is
        // detached.
        mLyricView = (TextView) inflater.inflate(R.layout.video_view_lyric, this, true).findViewById(R.id.video_lyric_view);

        mIvShare = getViewAndSetClick(mRootView, R.id.video_iv_share);
        mIvMore = getViewAndSetClick(mRootView, R.id.video_iv_more);
        mIvMute = getViewAndSetClick(mRootView, R.id.video_ic_mute);
        mBtnSwitchOrientation = getViewAndSetClick(mRootView, R.id.tv_switch_orientation);
        mTvChangeResolution = getViewAndSetClick(mRootView, R.id.tv_change_resolution);
        mTvCurrentPosition = mRootView.findViewById(R.id.tv_current_position);
        mTvDuration = mRootView.findViewById(R.id.tv_duration);
        mIvPlayAudio = getViewAndSetClick(mRootView, R.id.video_iv_play_audio);
        mIvPlayNext = getViewAndSetClick(mRootView, R.id.video_iv_next);
        fixCurrentPositionWidth();

        mViewHolder.tvTitle = (TextView) mRootView.findViewById(R.id.video_tv_title);
        // The title is shown only in landscape; customOnConfigurationChanged flips it later.
        mViewHolder.tvTitle.setVisibility(mIsPortrait ? INVISIBLE : VISIBLE);
        mSeekBar = (SeekBar) mRootView.findViewById(R.id.seek_bar);
        mViewHolder.tvTitleBarRestart = getViewAndSetClick(mRootView, R.id.video_tv_replay);
        // The bar works in per-mille of the duration. Positions convert as duration times progress
        // divided by 1000.
        mSeekBar.setMax(1000);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return;
                }

                long duration = mVideoView != null ? mVideoView.getDuration() : 0;
                // For example, with a 200000 ms duration and progress 250, the label shows 50000
                // ms while the finger moves.
                long newposition = (duration * progress) / 1000L;
                if (mTvCurrentPosition != null) mTvCurrentPosition.setText(VideoUtils.formatDuration(newposition));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // mHandler is null after detach, so dragging then has no effect.
                if (mHandler == null){
                    return;
                }
                show();
                // Stops the progress loop so it does not move the thumb away from the finger
                // during the drag.
                mHandler.removeMessages(UPDATE_PROGRESS);
                mIsDragging = true;
                if (mVideoView != null) {
                    // Remembers where the drag began so onSeekComplete can report both the start
                    // and the end of the seek.
                    mSeekStartTime = (int) ((mSeekBar.getProgress() * mVideoView.getDuration()) / 1000L);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mVideoView == null || mHandler == null){
                    return;
                }
                mIsDragging = false;
                long duration = mVideoView.getDuration();
                int newPosition = (int) ((seekBar.getProgress()* duration) / 1000L);
                mSeekEndTime = newPosition;
                mVideoView.seekTo(newPosition);
                mHandler.removeMessages(UPDATE_PROGRESS);
                // The progress loop is resumed one second later rather than at once.
                mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
                hideOnTimeout();

                // Any seek before the very end hides the replay button and the hint template if
                // they were showing.
                if (newPosition < duration) {
                    if (mViewHolder.tvRestart != null && mViewHolder.tvRestart.getVisibility() == VISIBLE) mViewHolder.tvRestart.setVisibility(INVISIBLE);
                    if (mViewHolder.hintTemplate != null && mViewHolder.hintTemplate.getVisibility() == VISIBLE) mViewHolder.hintTemplate.setVisibility(INVISIBLE);
                }
                onSeekComplete(mSeekStartTime, mSeekEndTime);
            }
        });

        // Controls stay disabled until onPrepared enables them.
        setEnabled(false);
        // The LayoutTransition animates mRootView being added and removed when the panel shows or
        // hides.
        setLayoutTransition(new LayoutTransition());
        // Created here but only registered in start() or on the media-play key, and unregistered
        // in stop and on detach.
        mExternalEnvironmentListener = new AudioInterruptMonitor(getContext());
        updateUserChooseResolutionViewContent(mUserChoosingResolutionIndex);
    }

    private int mSeekStartTime;
    private int mSeekEndTime;

    /**
     * Measures the label holding "000:00" with a loose AT_MOST spec and pins its width to the
     * result. Shorter times then reuse that width, so the bar beside the label does not shift as
     * the digits change; the text is reset to "00:00" afterwards.
     */
    private void fixCurrentPositionWidth() {
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(99999, MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(99999, MeasureSpec.AT_MOST);
        mTvCurrentPosition.setText("000:00");
        mTvCurrentPosition.measure(widthMeasureSpec, heightMeasureSpec);
        int width = mTvCurrentPosition.getMeasuredWidth();
        mTvCurrentPosition.getLayoutParams().width = width;
        mTvCurrentPosition.setText("00:00");
    }

    /**
     * Hook called after every user drag of the seek bar, with the start and end positions in
     * milliseconds.
     */
    public void onSeekComplete(int seekStartTime, int seekEndTime) {

    }

    protected IControllerStateFactory initStateFactory(){
        return new DefaultControllerStateFactory();
    }

    /**
     * When this returns true, onRequestAllowMobileNetwork allows mobile data and starts playback
     * instead of asking the user.
     */
    protected boolean isUsingFreeFlow() {
        return false;
    }

    protected void onShowPanel() {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.video_iv_play) {
            if (mVideoView != null) {
                if (mVideoView.isPlaying()) {
                    // pause(true) records that the pause came from the user, which isPauseByUser
                    // later reports.
                    pause(true);
                    onPauseClick();
                } else {
                    start();
                    onPlayClick();
                }
            }
        } else if (id == R.id.tv_switch_orientation) {
            // For a portrait video the fullscreen hook handles the click, and the requested
            // orientation is left alone.
            if (isVideoPortrait){
                onFullScreenClick();
                return;
            }
            Activity activity = (Activity) getContext();
            // When the activity is not landscape it is pinned to portrait; when it is landscape,
            // landscape is requested and the fullscreen hook runs.
            if (!VideoUtils.isLandscape(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                onFullScreenClick();
            }
        } else if (id == R.id.video_retry) {
            onRetryClick();
            start();
        } else if (id == R.id.video_iv_back) {
            Activity activity = (Activity) getContext();
            // With the back button intercepted, the activity handles back directly; the
            // orientation logic and onBackClick are skipped.
            if (mIsInterceptBackUpBtn) {
                activity.onBackPressed();
                return;
            }
            if (!VideoUtils.isLandscape(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.onBackPressed();
            }
            onBackClick();
        } else if (id == R.id.tv_change_resolution) {
            // With no resolution list there is nothing to choose from, so the click is ignored.
            if (mVideoSource.resolutions == null) {
                return;
            }
            ArrayList<String> items = new ArrayList<String>();
            for (ProgressInfo progressInfo : mVideoSource.resolutions) {
                // Each entry is labelled from its rangeStart through getResolutionByWidth; for
                // example, 720 gives RESOLUTION_HIGH.
                items.add(getResolutionByWidth(progressInfo.rangeStart));
            }

            // The dialog is created once and reused. Dismissing it shows the panel again, which
            // balances the hide() after it opens.
            if (mChooseResolutionDialog == null) {
                try {
                    mChooseResolutionDialog = new ChooseResolutionDialog(getContext(), mPlayingResolutionIndex);
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
                mChooseResolutionDialog.setSelectedIndex(mUserChoosingResolutionIndex);
                mChooseResolutionDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        show();
                    }
                });
            }

            // Portrait videos get a vertical list at the bottom, others a side list on the right.
            if (isVideoPortrait) {
                mChooseResolutionDialog.setVerticalLayout(true);
                mChooseResolutionDialog.setItems(items).showAtLocation(this, Gravity.BOTTOM, 0, 0);
            } else {
                mChooseResolutionDialog.setVerticalLayout(false);
                mChooseResolutionDialog.setItems(items).showAtLocation(this, Gravity.RIGHT, 0, 0);
            }

            hide();
        } else if (id == R.id.video_iv_share) {
            onShareClick();
        } else if (id == R.id.video_iv_more) {
            onMoreClick();
        } else if (id == R.id.video_tv_replay) {
            restart();
        } else if (id == R.id.video_iv_play_audio) {
            onPlayAudioBtnClick();
        } else if (id == R.id.video_iv_next) {
            onPlayNextBtnClick();
        } else if (id == R.id.video_ic_mute) {
            // The tag holds the current mute flag. It is set by setMuteBtn or updateMuteOrSoundUI
            // and must be present before this click arrives; the branch flips both the icon and
            // the tag.
            if ((Boolean) mIvMute.getTag()) {
                mIvMute.setImageResource(R.drawable.video_ic_sound);
                mIvMute.setTag(false);
                onUnMuteClick();
            } else {
                mIvMute.setImageResource(R.drawable.video_ic_mute);
                mIvMute.setTag(true);
                onMuteClick();
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the state refuses gestures, the event is still consumed so nothing beneath the
        // controller receives it.
        if (mCurrentState.canResponseToGesture()){
            return mTouchEventHandler.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    @Override
    public void showBuyView(boolean buyView) {
        if (mHandler == null){
            return;
        }

        if (buyView) {
            mHandler.removeMessages(HIDE);
            goToBuyState();
            show();
        } else {
            if(goToNormalState(false)) {
                showOnce();
            }
        }
    }

    @Override
    public void showBuyVipView(boolean show) {
        if (mHandler == null){
            return;
        }

        if (show) {
            mHandler.removeMessages(HIDE);
            goToBuyVipState();
            show();
        } else {
            if(goToNormalState(false)) {
                showOnce();
            }
        }
    }

    @Override
    public void showRestartView(boolean show) {
        if (show) {
            mCurrentState = mStateFactory.getRestartState(this);
            show();
        } else {
            if (goToNormalState(false)) {
                showOnce();
            }
        }
    }

    protected ImageView mIvPlayAudio;

    @Override
    public void showPlayAudioView(boolean show) {
        if (mIvPlayAudio == null) {
            return;
        }
        // GONE, so the play-audio button takes no space when hidden.
        mIvPlayAudio.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void setInterceptBackUpBtn(boolean isIntercept) {
        mIsInterceptBackUpBtn = isIntercept;
    }

    @Override
    public void setHasNext(boolean hasNext) {
        if (mIvPlayNext == null) {
            return;
        }
        mIvPlayNext.setEnabled(hasNext);
        // A missing next item keeps the button visible but disabled and dimmed to 35% opacity.
        mIvPlayNext.setAlpha(hasNext ? 1f : 0.35f);
    }

    @Override
    public void showTopShareView(boolean show) {
        if (mIvShare == null) {
            return;
        }
        if (show) {
            mIvShare.setVisibility(VISIBLE);
        } else {
            mIvShare.setVisibility(GONE);
        }
    }

    @Override
    public void setIntercept(boolean intercept) {
        if (mTouchEventHandler != null) {
            mTouchEventHandler.setIntercept(intercept);
        }
    }

    /**
     * These flags remember what callers asked for, so an orientation change can apply them again
     * when returning to portrait.
     */
    private boolean mShowMoreBtn = false;
    private boolean mShowShareBtn = true;
    private boolean mShowBackBtn = true;
    private boolean mShowMuteBtn = false;
    private boolean mShouldShowNextBtn = true;

    @Override
    public void shouldShowNextBtn(boolean should) {
        mShouldShowNextBtn = should;
    }

    @Override
    public void showMoreBtn(boolean needToShow) {
        if (mIvMore == null) {
            return;
        }
        mShowMoreBtn = needToShow;
        // Even when requested, the more button is shown only in portrait.
        if (mShowMoreBtn && mIsPortrait) {
            mIvMore.setVisibility(VISIBLE);
        } else {
            mIvMore.setVisibility(GONE);
        }
    }

    private boolean mUseOutsideEndingBitmap = false;
    protected Bitmap mOuterSettedEndingBitMap;
    @Override
    public void setOutsideEndingBitmap(boolean isSet, Bitmap bitmap) {
        // Turning the outside ending image on requires a bitmap; passing false with any bitmap is
        // accepted.
        if (isSet && bitmap == null) {
            throw new IllegalArgumentException("bitmap cannot be null when isSet true!");
        }
        mUseOutsideEndingBitmap = isSet;
        mOuterSettedEndingBitMap = bitmap;
    }

    @Override
    public void setMuteBtn(boolean needToShow, boolean default_) {
        if (mIvMute == null) {
            return;
        }
        mIvMute.setTag(default_);
        mShowMuteBtn = needToShow;
        if (mShowMuteBtn && mIsPortrait) {
            mIvMute.setVisibility(VISIBLE);
            mIvMute.setImageResource(default_ ? R.drawable.video_ic_mute : R.drawable.video_ic_sound);
        } else {
            mIvMute.setVisibility(GONE);
        }
    }

    /**
     * Set in start() when the URI has no scheme or a file scheme. Local videos show full secondary
     * progress instead of the buffer level.
     */
    protected boolean mIsLocalVideo;

    @Override
    public void showPortraitShareView(boolean show) {
        if (mHandler == null){
            return;
        }

        if (show) {
            goToPortraitShareState();
            show();
        } else {
            if(goToNormalState(false)) {
                showOnce();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                // The play/pause key only animates the button and shows the panel; it does not
                // toggle the player here.
                updatePlayButton(false);
                show();
                if (mBtnPlay != null) {
                    mBtnPlay.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // Starts the player directly, without start()'s audio-focus request and state changes,
            // then registers the interrupt listener.
            if (uniqueDown && mVideoView != null && !mVideoView.isPlaying()) {
                mVideoView.start();
                mExternalEnvironmentListener.addListener(mExternalEnvironmentListenerCallback);
                mExternalEnvironmentListener.register();
                updatePlayButton(true);
                show();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mVideoView != null && mVideoView.isPlaying()) {
                pause();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu and back keys are consumed when the activity is not landscape, after the
            // activity is pinned to portrait. In landscape they return false and are not consumed.
            Activity activity = (Activity) getContext();
            if (!VideoUtils.isLandscape(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            } else {
                return false;
            }
        } else if (!mIsInterceptBackUpBtn && keyCode == KeyEvent.KEYCODE_BACK) {
            Activity activity = (Activity) getContext();
            if (!VideoUtils.isLandscape(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            } else {
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show();
        return false;
    }

    protected TextView mTvChangeResolution;
    protected ImageView mBtnSwitchOrientation;
    protected ChooseResolutionDialog mChooseResolutionDialog;
    protected GuidePopupWindow mGuideWindow;

    @Override
    public void customOnConfigurationChanged(Configuration newConfigure) {
        VideoLogger.i(TAG, "customOnConfigurationChanged invoked, newConfigure.orientation:" + newConfigure.orientation);
        Boolean isPortrait = newConfigure.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait.booleanValue() == mIsPortrait) {
            return;
        }
        mIsPortrait = isPortrait;

        // This calls the framework's FrameLayout handling directly, not the empty override in this
        // class.
        super.onConfigurationChanged(newConfigure);
        // Resizing needs the anchor view's layout params, so without an anchor only the button
        // visibility below is updated.
        if (mAnchorView != null) {
            setScreenOrientation(!mIsPortrait);

            mTouchEventHandler.stopGesture();

            if (mChooseResolutionDialog != null && mChooseResolutionDialog.isShowing()) {
                mChooseResolutionDialog.dismiss();
            }
        }

        if (mIsPortrait) {
            if (mGuideWindow != null && mGuideWindow.isShowing()) {
                mGuideWindow.dismiss();
            }

            // The state decides whether entering portrait should reveal the panel.
            if (mCurrentState.onEvent(1, this)) {
                show();
            }
            if (mViewHolder.tvTitle != null) mViewHolder.tvTitle.setVisibility(INVISIBLE);
            if (mShowMoreBtn) mIvMore.setVisibility(VISIBLE);
            if (mShowMuteBtn) mIvMute.setVisibility(VISIBLE);
            // The play-audio button always comes back in portrait and is always hidden in
            // landscape, whatever showPlayAudioView last set.
            mIvPlayAudio.setVisibility(VISIBLE);
        } else {
            if (mViewHolder.tvTitle != null) mViewHolder.tvTitle.setVisibility(VISIBLE);
            mIvMore.setVisibility(GONE);
            mIvMute.setVisibility(GONE);
            mIvPlayAudio.setVisibility(GONE);
            // In landscape the guide window, when a subclass enables it, replaces the state-driven
            // show.
            if (shouldShowGuide(getContext())) {
                showGuidWindow();
            } else {
                if (mCurrentState.onEvent(2, this)) {
                    show();
                }
            }
        }
        if (mTouchEventHandler != null) {
            mTouchEventHandler.updateOrientation(mIsPortrait);
        }
    }

    // Orientation changes are handled in customOnConfigurationChanged
    @Override
    protected void onConfigurationChanged(Configuration newConfigure) {
    }

    /**
     * Hook that controls whether the landscape guide window is shown; the default never shows it.
     */
    protected boolean shouldShowGuide(Context context){
        return false;
    }

    /**
     * Creates the guide popup on first use, shows it at the right edge, and posts a dismissal five
     * seconds later.
     */
    protected void showGuidWindow(){
        if (mGuideWindow == null) {
            initGuid();
        }
        if (mGuideWindow != null) mGuideWindow.showAtLocation(this, Gravity.RIGHT, 0, 0);
        // 显示一定时长后，自动消失
        this.postDelayed(new GuideWindowDismissRunnable(this), 5000);
    }

    /**
     * Holds the controller weakly, so the pending five-second post does not keep a strong
     * reference to it.
     */
    static class GuideWindowDismissRunnable implements Runnable {
        private final WeakReference<VideoController> wr;

        public GuideWindowDismissRunnable(VideoController controller) {
            wr = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            if (wr.get() != null && wr.get().mGuideWindow != null) {
                wr.get().mGuideWindow.dismiss();
            }
        }
    }

    private void initGuid() {
        if (mGuideWindow != null) return;
        mGuideWindow = new GuidePopupWindow(getContext());
    }

    @Override
    public void hide() {
        if (!mPrepared) return;

        if (mCurrentState.onEvent(3, this)) {
            updateViewByState();
            return;
        }

        if (!mIsShowing) {
            return;
        }
        if (mRootView != null) {
            removeView(mRootView);
        }
        mIsShowing = false;
        onHidePanel();
    }

    /**
     * Schedules a single HIDE message. Earlier pending messages are not removed here; show()
     * removes them.
     */
    public void hideOnTimeout() {
        if (!mIsShowing || mHandler == null) {
            return;
        }
        // States such as the buy or error panels veto the auto-hide so they stay on screen.
        if (!mCurrentState.canScheduleHide()) {
            return;
        }
        mHandler.sendEmptyMessageDelayed(HIDE, HIDE_TIMEOUT);
    }

    protected View mAnchorView;
    @Override
    public boolean isShowing() {
        return mIsShowing;
    }

    @Override
    public boolean isPortrait() {
        return mIsPortrait;
    }

    @Override
    public void setAnchorView(View view) {
        mAnchorView = view;

        if (mAnchorView instanceof ViewGroup) {
            ViewParent parent = getParent();
            if (parent != null && parent == mAnchorView) {
                return;
            }
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
            ViewGroup.LayoutParams layoutParams;
            layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) mAnchorView).addView(this, layoutParams);
        }

    }

    /**
     * Subclasses may supply their own layout. It must contain the views that init and setEnabled
     * dereference without checks, such as the seek bar, the position label, the title and the
     * inner bottom bar.
     */
    protected int getLayoutId() {
        return R.layout.video_controller;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mTvChangeResolution.setEnabled(enabled);
        mSeekBar.setEnabled(enabled);
        mBtnPlay.setEnabled(enabled);
        mBtnSwitchOrientation.setEnabled(enabled);
        mIvPlayNext.setEnabled(enabled);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl video) {
        mVideoView = video;
    }

    @Override
    public void showOnce() {
        if (mHandler == null){
            return;
        }

        if (!mCurrentState.canShowOnce()) {
            return;
        }

        show();
        hideOnTimeout();
    }
    
    public void showWithProgressBar() {
        mCurrentState.showWithProgressBar();
    }

    @Override
    public void show() {
        if (mHandler == null){
            return;
        }

        mHandler.removeMessages(HIDE);

        mCurrentState.onEvent(4, this);

        updateViewByState();

        onShowPanel();
    }

    @Override
    public void updateViewByState() {
        VideoLogger.i(TAG, "updateViewByState:"+mCurrentState.getClass().getSimpleName());
        mCurrentState.updateViewVisibility(mViewHolder, this);
        if (!mIsShowing) {
            ViewGroup.LayoutParams layoutParams;
            layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mRootView, layoutParams);
            mIsShowing = true;
            if (mHandler != null && mVideoView != null && mVideoView.getDuration() > 0){
                mHandler.removeMessages(UPDATE_PROGRESS);
                mHandler.sendEmptyMessage(UPDATE_PROGRESS);
            }
        }
    }

    private static final int UPDATE_PROGRESS = 2;

    /**
     * Runs on the main looper. It is set to null in onDetachedFromWindow, so the many "mHandler ==
     * null" checks mean the controller has been detached.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HIDE:
                    hide();
                    break;
                // Each progress message schedules the next one a second later, until a drag
                // begins. The loop is restarted by onStopTrackingTouch, setDragging(false),
                // updateViewByState, onPrepared or start.
                case UPDATE_PROGRESS:
                    updateProgress();
                    if (!mIsDragging) {
                        removeMessages(UPDATE_PROGRESS);
                        sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
                    }
                    break;
                case NET_SLOW:
                    onNetSlow();
                    break;
            }
        }
    };

    /**
     * Runs NET_SLOW_TIMEOUT after buffering began or after prepare, unless it was cancelled. At
     * the lowest resolution index nothing happens; otherwise the state may switch, and the
     * refreshed view is kept up by cancelling auto-hide.
     */
    protected void onNetSlow() {
        if (mUserChoosingResolutionIndex == 0){
            return;
        }
        boolean change = mCurrentState.onEvent(0, this);
        if (change && mHandler != null) {
            mHandler.removeMessages(HIDE);

            updateViewByState();
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {

        if (mHandler == null){
            return false;
        }

        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                if(mCurrentState.onEvent(6, this)) {
                    showOnce();
                }
                mLastBufferingStartMillisecond = System.currentTimeMillis();
                mHandler.sendEmptyMessageDelayed(NET_SLOW, NET_SLOW_TIMEOUT);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                if(mCurrentState.onEvent(7, this)) {
                    showOnce();
                }
                onBlock(System.currentTimeMillis() - mLastBufferingStartMillisecond);
                mHandler.removeMessages(NET_SLOW);
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                hideOnTimeout();
                onRendingStart(System.currentTimeMillis() - mPrepareStartTime);
                mHandler.removeMessages(NET_SLOW);
                break;
            default:
                break;
        }
        return false;
    }

    private long mPrepareStartTime;
    private long mLastBufferingStartMillisecond;
    /**
     * Set by onPrepared and cleared when start() loads a new URI. hide and changeResolution do
     * nothing until it is true.
     */
    private boolean mPrepared = false;

    @Override
    public void onPrepared(IMediaPlayer mp) {
        mPrepared = true;
        if (mVideoView == null || mHandler == null){
            return;
        }
        mVideoView.changeResolution(mUserChoosingResolutionIndex);
        mHandler.sendEmptyMessageDelayed(NET_SLOW, NET_SLOW_TIMEOUT);
        mVideoView.seekTo(mCurrentPosition);
        long duration = mVideoView.getDuration();
        setEnabled(true);
        if (mTvDuration != null) {
            mTvDuration.setText(VideoUtils.formatDuration(duration));
        }

        updatePlayButton(true);

        mHandler.removeMessages(UPDATE_PROGRESS);
        mHandler.sendEmptyMessage(UPDATE_PROGRESS);
    }

    /**
     * Hook that receives how long, in milliseconds, a buffering stall lasted.
     */
    protected void onBlock(long duration) {

    }

    /**
     * Hook that receives the milliseconds from start() preparing the URI to the first rendered
     * frame.
     */
    protected void onRendingStart(long duration) {

    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        VideoLogger.i(TAG, "Error: " + what + ("," + extra));
        mIsStartingOrPlaying = false;
        if (mVideoView == null || mHandler == null){
            return true;
        }
        int position = mVideoView.getCurrentPosition();
        if (position > 0) {
            mCurrentPosition = position;
        }
        mHandler.removeMessages(UPDATE_PROGRESS);
        Activity activity = (Activity) getContext();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mPlayStateListener != null) {
            mPlayStateListener.onError(mVideoSource.url, position, mVideoView.getDuration());
        }
        mTouchEventHandler.stopGesture();
        showError();
        mVideoView.release(false);

        return true;
    }

    @Override
    public void changeResolution(int index) {
        if (mVideoView == null) {
            return;
        }
        if (index == mUserChoosingResolutionIndex) {
            return;
        }
        mUserChoosingResolutionIndex = index;
        saveDefaultResolutionIndex(mUserChoosingResolutionIndex);
        updateUserChooseResolutionViewContent(mUserChoosingResolutionIndex);
        if (mUserChoosingResolutionIndex == mPlayingResolutionIndex) {
            if (mPrepared) {
                mVideoView.changeResolution(mUserChoosingResolutionIndex);
                showResolutionChanged();
            }
        } else {
            if (mPrepared) {
                mVideoView.changeResolution(mUserChoosingResolutionIndex);
                showChangingResolutionView();
            }
        }
    }

    /**
     * Hook applied to the captured final frame at completion; by default the bitmap is returned
     * unchanged.
     */
    protected Bitmap blur(Bitmap bitmap) {
        return bitmap;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        VideoLogger.i(TAG, "invoke: onCompletion");
        mIsStartingOrPlaying = false;

        if (mVideoView == null) {
            return;
        }


        if (mLyricView != null) mLyricView.setVisibility(INVISIBLE);
        updatePlayButton(false);
        Bitmap bitmap;
        if (mUseOutsideEndingBitmap && mOuterSettedEndingBitMap != null) {
            bitmap = mOuterSettedEndingBitMap;
        } else {
            bitmap = mVideoView.captureBitmap();

            if (bitmap != null) {
                bitmap = blur(bitmap);
            }
        }

        if (mCaptureView == null) {
            initCaptureView();
        }
        if (mCaptureView != null){
            mCaptureView.setScaleType(ImageView.ScaleType.FIT_XY);
            mCaptureView.setImageBitmap(bitmap);
            // Debug builds paint the capture view black as well.
            if (Constants.isDebug) {
                mCaptureView.setBackgroundColor(Color.parseColor("#000000"));
            }
        }

        Activity activity = (Activity) getContext();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mPlayStateListener != null) {
            mPlayStateListener.onComplete(mVideoSource.url, mVideoView.getDuration());
        }
        mTouchEventHandler.stopGesture();
        mVideoView.release(false);
        abandonAudioFocus();
        if (!isPortrait() && mUseOutsideEndingBitmap) {
            show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        abandonAudioFocus();
        unregisterListeners();
        super.onDetachedFromWindow();
    }

    private boolean mAudioFocusGained=false;
    /**
     * Gaining focus resumes through start() and losing it, for good or briefly, pauses. Other
     * focus changes are only logged.
     */
    private AudioManager.OnAudioFocusChangeListener mAfChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            VideoLogger.i(TAG, "onAudioFocusChange: " + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                mAudioFocusGained=true;
                start();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                mAudioFocusGained=false;
                pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                mAudioFocusGained=false;
                pause();
            }
        }
    };

    /**
     * Before attach, mAudioManager is null and the previous flag is returned unchanged; it starts
     * false.
     */
    private boolean requestAudioFocus() {
        if (mAudioManager != null) {
            int result = mAudioManager.requestAudioFocus(mAfChangeListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mAudioFocusGained = result ==
                    AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            VideoLogger.i(TAG, "granted" + mAudioFocusGained);
        }
        return mAudioFocusGained;
    }

    private void abandonAudioFocus() {
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAfChangeListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void start() {
        if (mHandler == null || mIsStartingOrPlaying
                || (mVideoView != null && mVideoView.isPlaying())) {
            return;
        }
        goToNormalState(false);

        if (mViewHolder.loading == null && mVideoView != null) {
            mViewHolder.loading = createLoadingView();
            mVideoView.setLoadingView(mViewHolder.loading);
        }
        if (mVideoSource == null || mVideoSource.url == null) {
            showError();
            return;
        }
        mIsStartingOrPlaying = true;

        // Registers this controller for network callbacks; unregisterListeners removes it.
        ProxyManager.Holder.instance.addNetworkListener(this);
        // A duration of -1 is taken to mean no media is loaded yet. Only then is the URI parsed
        // and prepared, with the state reset to loading and the chosen resolution set before
        // setVideoURI.
        if (mVideoView.getDuration() == -1) {
            mPrepareStartTime = System.currentTimeMillis();
            mPrepared = false;
            Uri uri = Uri.parse(mVideoSource.url);
            String scheme = uri.getScheme();
            mIsLocalVideo = TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file");
            if (mIsLocalVideo) {
                mSeekBar.setSecondaryProgress(mSeekBar.getMax());
            }

            mCurrentState = mStateFactory.getLoadingState(this);
            mVideoView.setDefaultResolution(mUserChoosingResolutionIndex);
            mVideoView.setVideoURI(uri);
        }
        // Without audio focus the media is still loaded, but the player is not started and no
        // interrupt listener is registered.
        if (requestAudioFocus()) {
            mVideoView.start();
            mExternalEnvironmentListener.addListener(mExternalEnvironmentListenerCallback);
            mExternalEnvironmentListener.register();
        }
        // The button shows the playing icon only once the duration is known.
        updatePlayButton(mVideoView.getDuration() > 0);

        updateUserChooseResolutionViewVisibility(!mIsPortrait);
        if (mVideoView.getDuration() > 0){
            mHandler.removeMessages(UPDATE_PROGRESS);
            mHandler.sendEmptyMessage(UPDATE_PROGRESS);
        }
        // Clears the paused or ending frame so it does not sit over the resumed video.
        if (mCaptureView != null) {
            mCaptureView.setImageBitmap(null);
            if (Constants.isDebug) {
                mCaptureView.setBackground(null);
            }
        }
        show();
        Activity activity = (Activity) getContext();
        // Keeps the screen on during playback. pause, stop, onError and onCompletion clear the
        // flag again.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mPlayStateListener != null) {
            mPlayStateListener.onStart(mVideoSource.url);
        }
    }

    @Override
    public void pause() {
        pause(false);
    }

    /**
     * Does nothing if the player cannot pause. The current frame is captured into the capture view
     * (FIT_CENTER), the listener gets the position and duration, and the screen-on flag and audio
     * focus are released.
     */
    public void pause(boolean isPauseByUser) {
        VideoLogger.i(TAG, "invoke: pause");
        if (mVideoView == null || !mVideoView.canPause()) {
            return;
        }

        mIsStartingOrPlaying = false;
        mIsPauseByUser = isPauseByUser;

        mVideoView.pause();
        updatePlayButton(false);
        updateUserChooseResolutionViewVisibility(!mIsPortrait);
        show();

        mCaptureBitmap = mVideoView.captureBitmap();
        if (mCaptureBitmap != null) {
            if (mCaptureView == null) {
                initCaptureView();
            }
            mCaptureView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mCaptureView.setImageBitmap(mCaptureBitmap);
        }
        if (mPlayStateListener != null) {
            mPlayStateListener.onPause(mVideoSource.url, mVideoView.getCurrentPosition(), mVideoView.getDuration());
        }
        Activity activity = (Activity) getContext();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        abandonAudioFocus();
    }

    @Override
    public void restart() {
        mCurrentPosition = 0;
        start();
    }

    /**
     * Added at index 0, below the panel and the lyric view, with addViewInLayout so no layout
     * request is made. With touch intercept on, the parent is told not to intercept between down
     * and up; the listener returns false so the events still continue.
     */
    private void initCaptureView() {
        if (mCaptureView != null) {
            return;
        }
        mCaptureView = new ImageView(getContext());

        if (mTouchEventHandler.isIntercept()) {
            mCaptureView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        }

                        case MotionEvent.ACTION_UP: {
                            getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        }

                        default:
                            break;
                    }
                    return false;
                }
            });
        }

        FrameLayout.LayoutParams layoutParams;
        layoutParams = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addViewInLayout(mCaptureView, 0, layoutParams);
    }

    protected void onPlayClick() {

    }

    protected void onPlayNextBtnClick() {

    }
    protected void onPlayAudioBtnClick() {

    }

    protected void onPauseClick() {

    }

    private void unregisterListeners(){
        mExternalEnvironmentListener.removeListener(mExternalEnvironmentListenerCallback);
        mExternalEnvironmentListener.unregister();
        ProxyManager.Holder.instance.removeNetworkListener(this);
    }

    @Override
    public void stop() {
        VideoLogger.i(TAG, "invoke: stop");
        if (!mIsStartingOrPlaying) {
            return;
        }
        mIsStartingOrPlaying = false;
        if (mVideoView == null || mHandler == null){
            return;
        }

        //释放监听耳机拔出后需要暂停音频的监听器
        unregisterListeners();
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            updatePlayButton(false);
            mHandler.removeMessages(UPDATE_PROGRESS);
        }
        mVideoView.release(false);
        Activity activity = (Activity) getContext();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mPlayStateListener != null) {
            mPlayStateListener.onStop(mVideoSource.url, mVideoView.getCurrentPosition(), mVideoView.getDuration());
        }
    }

    protected VideoSource mVideoSource;

    @Override
    public void setVideoSource(VideoSource videoSource) {
        mCurrentPosition = 0;

        mVideoSource = videoSource;

        updateUserChooseResolutionViewVisibility(!mIsPortrait);

        if (TextUtils.isEmpty(videoSource.url)) {
            showError();
            return;
        }
        ProxyManager.Holder.instance.setMobileAllowed(false);

        if (!TextUtils.isEmpty(mVideoSource.title) && mViewHolder.tvTitle != null) {
            mViewHolder.tvTitle.setText(mVideoSource.title);
        }
        if (mVideoView != null) {
            mVideoView.release(false);
        }

        if (mVideoSource.resolutions == null) {
            mUserChoosingResolutionIndex = 0;
        } else if (mUserChoosingResolutionIndex >= mVideoSource.resolutions.size()) {
            mUserChoosingResolutionIndex = mVideoSource.resolutions.size() - 1;
        }
        mPlayingResolutionIndex  = mUserChoosingResolutionIndex;
        updateUserChooseResolutionViewContent(mPlayingResolutionIndex);
    }

    @Override
    public boolean goToNormalState(boolean force) {
        if (!mCurrentState.canGoToNormalState() && !force) {
            return false;
        }
        mCurrentState = mStateFactory.getNormalState(this);
        return true;
    }

    @Override
    public void goToBuyState() {
        mCurrentState  = mStateFactory.getBuyState(this, this);
    }

    @Override
    public void goToBuyVipState() {
        mCurrentState  = mStateFactory.getBuyVipState(this, this);
    }

    @Override
    public void goToUseMobileNetworkState() {
        if (mVideoSource == null) {
            return;
        }
        if (mVideoSource.resolutions == null) {
            return;
        }

        if (mVideoSource.resolutions.size() > mUserChoosingResolutionIndex) {
            long[] bytesArray = new long[mVideoSource.resolutions.size()];
            for (int i = 0; i < mVideoSource.resolutions.size(); i++) {
                bytesArray[i] = mVideoSource.resolutions.get(i).timestamp;
            }
            mCurrentState = mStateFactory.getUseMobileNetworkState(this, getContext(), bytesArray);
            removeCallbacks(mGoToNormalTask);
            if (mHandler != null){
                mHandler.removeMessages(HIDE);
            }
        }
    }

    @Override
    public void goToErrorState() {
        mCurrentState = mStateFactory.getErrorState(this);
    }

    @Override
    public void goToNoNetworkState() {
        mCurrentState = mStateFactory.getNoNetworkState(this);
    }

    @Override
    public void goToLoadingState() {
        mCurrentState = mStateFactory.getLoadingState(this);
    }

    @Override
    public void goToChangingResolutionState() {
        String resolution = getResolutionByIndex(mUserChoosingResolutionIndex);
        mCurrentState = mStateFactory.getChangingResolutionState(this, resolution);
    }

    @Override
    public void goToSmoothHintState() {
        // Hint states replace the current one only if it accepts a hint, while the "WithoutHint"
        // variants below switch unconditionally.
        if (mCurrentState.canGoToHintState()) {
            mCurrentState = mStateFactory.getSmoothResolutionState(this);
        }
    }

    @Override
    public void goToSmoothWithoutHintState() {
        mCurrentState = mStateFactory.getSmoothResolutionWithoutHintState(this);
    }

    @Override
    public void goToNextHintWithoutHintState(String title) {
        mCurrentState = mStateFactory.getNextHintStateWithoutHintState(this, title);
    }

    @Override
    public void goToChangingResolutionWithoutHintState() {
        if (mCurrentState.canGoToHintState()) {
            String resolution = getResolutionByIndex(mUserChoosingResolutionIndex);
            mCurrentState = mStateFactory.getChangingResolutionWithoutHintState(this, resolution);
        }
    }

    @Override
    public void goToSyncSoundHintState(int syncType, boolean withDuration) {
        if (mCurrentState.canGoToHintState()) {
            mCurrentState = mStateFactory.getSyncSoundHintState(this, syncType, withDuration);
        }
    }

    @Override
    public void goToSyncSoundHintWithoutHintState(int titleResId) {
        mCurrentState = mStateFactory.getSyncSoundHintWithoutHintState(this, titleResId);
    }

    @Override
    public void goToResolutionChangedState() {
        String resolution = getResolutionByIndex(mUserChoosingResolutionIndex);
        mCurrentState = mStateFactory.getResolutionChangedStated(this,resolution);
    }

    @Override
    public void goToPortraitShareState() {
        mCurrentState = mStateFactory.getPortraitShareState(this, this);
    }

    @Override
    public void goToRestartState() {
        mCurrentState = mStateFactory.getRestartState(this);
    }

    @Override
    public void goToNextHintState(String title) {
        if (mCurrentState.canGoToHintState()) {
            mCurrentState = mStateFactory.getNextHintState(this, title);
        }
    }

    @Override
    public void showShareBtn(boolean needToShow) {
        if (mIvShare == null) {
            return;
        }
        mShowShareBtn = needToShow;
        if (mShowShareBtn && mIsPortrait) {
            mIvShare.setVisibility(VISIBLE);
        } else {
            mIvShare.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setLyric(String lyric) {
        if (mLyricView != null) {
            if (mLyricView.getVisibility() != VISIBLE && !TextUtils.isEmpty(lyric))
                mLyricView.setVisibility(VISIBLE);
            mLyricView.setText(lyric);
        }
    }

    protected void onShareClick() {

    }

    protected void onRetryClick() {

    }

    protected void onMoreClick() {

    }

    protected void onUnMuteClick() {

    }

    protected void onMuteClick() {

    }

    protected void onBackClick() {

    }

    /**
     * Callbacks from the state panels, left empty for subclasses.
     */
    @Override
    public void onBuyClicked() {
    }

    @Override
    public void onBuyVipClicked() {
    }

    @Override
    public void onShareToQQClicked() {
    }

    @Override
    public void onShareToWeiboClicked() {
    }

    @Override
    public void onShareToWeixinClicked() {
    }

    @Override
    public void onShareToWxCircleClicked() {
    }

    @Override
    public void showBackBtn(boolean needToShow) {
        if (mBtnBack == null) {
            return;
        }
        mShowBackBtn = needToShow;
        if (mShowBackBtn && mIsPortrait) {
            mBtnBack.setVisibility(VISIBLE);
        } else {
            mBtnBack.setVisibility(INVISIBLE);
        }
    }

    /**
     * Calls during the 300 ms transition are dropped. SetPlayResourceTask then picks the final
     * icon from the player's real state, so a dropped call still ends with the right icon.
     */
    private boolean mIsInAnimation = false;
    private void updatePlayButton(boolean isPlaying) {
        if (mIsInAnimation) {
            return;
        }
        mIsInAnimation = true;
        // Both transition drawables must be AnimationDrawable, or the cast on the next line fails.
        mBtnPlay.setImageResource(isPlaying ? R.drawable.video_play_to_pause : R.drawable.video_pause_to_play);
        ((AnimationDrawable) mBtnPlay.getDrawable()).start();
        SetPlayResourceTask task = new SetPlayResourceTask(this);
        mBtnPlay.postDelayed(task, 300);
    }

    /**
     * Runs 300 ms after an animation starts and holds the controller weakly. It sets the static
     * play or pause icon and unlocks updatePlayButton.
     */
    static class SetPlayResourceTask implements Runnable{
        private WeakReference<VideoController> mRef;
        SetPlayResourceTask(VideoController controller){
            mRef = new WeakReference<>(controller);
        }

        @Override
        public void run() {
            VideoController controller = mRef.get();
            if (controller == null) {
                return;
            }
            if (controller.mVideoView != null && controller.mVideoView.isPlaying()) {
                controller.mBtnPlay.setImageResource(R.drawable.video_player_btn_pause_00);
            } else {
                controller.mBtnPlay.setImageResource(R.drawable.video_player_btn_play_00);
            }
            controller.mIsInAnimation = false;
        }
    }

    public void hideProgressBar() {
    }
    private static final int NET_SLOW_TIMEOUT = 5000;
    private static final int NET_SLOW = 3;

    /**
     * Maps position to per-mille: 30000 ms of 120000 ms gives progress 250. A zero duration stops
     * here, before the division.
     */
    private void updateProgress() {
        if (mIsDragging) {
            return;
        }
        if (mVideoView == null) {
            return;
        }

        long position = mVideoView.getCurrentPosition();
        long duration = mVideoView.getDuration();
        if (duration == 0) {
            return;
        }

        int progress = (int) (1000L * position / duration);
        mSeekBar.setProgress(progress);
        if (!mIsLocalVideo) {
            // Buffer percentage is scaled by 10 to the bar's per-mille range, so 40% gives 400.
            // Local files keep the full secondary progress set in start().
            mSeekBar.setSecondaryProgress(mVideoView.getBufferPercentage() * 10);
        }

        mTvCurrentPosition.setText(VideoUtils.formatDuration(position));
        // In the last 20 seconds onEnding fires on every tick instead of the state event. For
        // example, 101000 ms of 120000 ms leaves 19000 ms, so the hook fires.
        if (duration - position < 20 * 1000) {
            onEnding();
        } else {
            if (mCurrentState.onEvent(9,this)) {
                updateViewByState();
            }
        }
        onProgress(position, duration);
    }

    protected void onProgress(long position, long duration) {
    }

    /**
     * A volume of 0 sets the muted icon and tag, and a positive volume the sound icon. Negative
     * values leave both unchanged.
     */
    public void updateMuteOrSoundUI(int volume) {
        if (mIvMute == null) {
            return;
        }
        if (volume == 0) {
            mIvMute.setImageResource(R.drawable.video_ic_mute);
            mIvMute.setTag(true);
        } else if (volume > 0) {
            mIvMute.setImageResource(R.drawable.video_ic_sound);
            mIvMute.setTag(false);
        }
    }

    /**
     * The button shows in landscape when a subclass allows it and the source has resolutions. A
     * portrait video in portrait fullscreen shows it even when those conditions fail.
     */
    private void updateUserChooseResolutionViewVisibility(boolean landscape) {
        if (!isChangeResolutionVisible()
                || !landscape
                || mVideoSource == null
                || mVideoSource.resolutions == null
                || mVideoSource.resolutions.size() <= 0) {
            if (!isPortraitFull || !isVideoPortrait) {
                mTvChangeResolution.setVisibility(GONE);
                return;
            }
        }
        mTvChangeResolution.setVisibility(VISIBLE);
    }

    protected boolean isChangeResolutionVisible() {
        return true;
    }

    private void updateSwitchOrientationButton(boolean landscape) {
        mBtnSwitchOrientation.setVisibility(landscape ? GONE : VISIBLE);
    }

    /**
     * When the next button is disabled by shouldShowNextBtn, its visibility is left as it was.
     */
    private void updatePlayNextBtn(boolean landscape) {
        if (mShouldShowNextBtn) {
            mIvPlayNext.setVisibility(landscape ? VISIBLE : GONE);
        }
    }

    /**
     * Chooses between the error and no-network states by current connectivity. Auto-hide is
     * cancelled so the panel stays, and the loading spinner is hidden.
     */
    private void showError() {
        if (mHandler == null){
            return;
        }

        if (NetworkUtils2.isNetworkAvailable()) {
            goToErrorState();
        } else {
            goToNoNetworkState();
        }
        mHandler.removeMessages(HIDE);
        updateViewByState();
        if (mViewHolder.loading != null) {
            mViewHolder.loading.setVisibility(INVISIBLE);
        }
    }

    /**
     * The cast is unchecked; a view of another type fails with ClassCastException where the result
     * is assigned. A missing id returns null without a listener.
     */
    protected <T extends View> T getViewAndSetClick(View root, int id) {
        View view = root.findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
        return (T) view;
    }

    protected void onHighResolutionClick() {

    }

    protected void onNormalResolutionClick() {
    }

    public void onPlayNextClick() {
    }

    /**
     * Entering landscape saves the current height for the way back. The anchor then takes the
     * shorter screen side: 1080x2340 gives a height of 1080. Fullscreen is toggled only when back
     * is not intercepted. The anchor's layout params are changed in place, so mAnchorView must
     * already have them.
     */
    private void setScreenOrientation(boolean landscape) {
        showOnce();
        Context context = getContext();
        if (landscape) {
            mPortraitHeight = getMeasuredHeight();
        }

        Activity activity = (Activity) context;
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (landscape) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }
        }
        if (!mIsInterceptBackUpBtn) {
            VideoUtils.setFullscreen(activity, landscape);
        }

        ViewGroup.LayoutParams layoutParams = mAnchorView.getLayoutParams();

        if (!landscape) {
            layoutParams.height = mPortraitHeight;
        } else {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            layoutParams.height = screenWidth >= screenHeight ? screenHeight : screenWidth;
            VideoLogger.i(TAG, "screen height: " + layoutParams.height);
        }

        updateUserChooseResolutionViewVisibility(landscape);
        updateSwitchOrientationButton(landscape);
        updatePlayNextBtn(landscape);
    }

    /**
     * Default spinner that start() hands to the player once; subclasses may return another view.
     */
    protected View createLoadingView() {
        ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
        bar.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.video_progressbar_loading));
        return bar;
    }

    protected IVideoPlayStatusListener mPlayStateListener;
    private AudioInterruptMonitor mExternalEnvironmentListener;


    @Override
    public void setPlayStateListener(IVideoPlayStatusListener listener) {
        mPlayStateListener = listener;
    }

    @Override
    public void setAllowUseMobileNetwork(boolean allow) {
        ProxyManager.Holder.instance.setMobileAllowed(allow);
        if (allow) {
            start();
        }
    }

    // Pause playback when the headset is unplugged, the phone rings or goes off hook, or an alarm goes off
    private AudioInterruptMonitor.Listener mExternalEnvironmentListenerCallback = new AudioInterruptMonitor.Listener() {
        @Override
        public void onHeadsetStateChanged(boolean headsetPlugged) {
            if (!headsetPlugged) {
                pause();
            }
        }

        @Override
        public void onPhoneRinging() {
            pause();
        }

        @Override
        public void onPhoneOffHook() {
            pause();
        }

        @Override
        public void onAlarmAlert() {
            pause();
        }
    };

    public boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    /**
     * Caps the seek one second before the end: with a 60000 ms duration, any larger position
     * becomes 59000.
     */
    public void seekTo(long position) {
        if (mVideoView == null) {
            return;
        }
        position = Math.min(mVideoView.getDuration() - 1000, position);
        mVideoView.seekTo(position);
    }
    /**
     * seek 到指定的位置
     * @param position
     */
    @Override
    public void seekToPosition(int position) {
        if(mVideoView == null){
            return;
        }
        mCurrentPosition = position;
        mVideoView.seekTo(mCurrentPosition);
    }

    /**
     * Clamps the position to the range from 0 to the duration, then moves the bar and label
     * without seeking. Example: 45000 ms of 90000 ms with max 1000 gives progress 500.
     */
    public void updatePosition(long position) {
        if (mVideoView == null) {
            return;
        }
        if (position < 0) {
            position = 0;
        }
        long duration = mVideoView.getDuration();

        position = Math.min(position, duration);

        int progress = (int) (mSeekBar.getMax() * position / duration);

        mSeekBar.setProgress(progress);

        if (mTvCurrentPosition != null) {
            CharSequence time = VideoUtils.formatDuration(position);
            mTvCurrentPosition.setText(time);
        }
    }

    public long getDuration() {
        if (mVideoView != null) {
            return mVideoView.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (mVideoView != null) {
            return mVideoView.getCurrentPosition();
        }
        return 0;
    }

    public double getNetSpeed() {
        if (mVideoView != null){
            return mVideoView.getNetSpeed();
        }
        return 0;
    }


    /**
     * Ending a drag restarts the progress loop after one second, but only while the panel is
     * showing; mHandler must still be set.
     */
    public void setDragging(boolean isDragging) {
        mIsDragging = isDragging;
        if (!mIsDragging && mIsShowing) {
            mHandler.removeMessages(UPDATE_PROGRESS);
            mHandler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
        }
    }

    /**
     * True once the player reports a positive duration, which start() and onPrepared also use as a
     * sign that media is loaded.
     */
    public boolean isReady() {
        return mVideoView != null && mVideoView.getDuration() > 0;
    }

    @Override
    public boolean isPauseByUser() {
        return mIsPauseByUser;
    }

    public void onVolumeChanged(int volume) {
    }

    @Override
    public void onResolutionChanged(int newResolutionIndex, int totalResolution) {
        if (mVideoView != null) {
            int resolution = mVideoView.getResolution();
            if (resolution == mPlayingResolutionIndex) {
                return;
            }
            mPlayingResolutionIndex = resolution;
        }
        showResolutionChanged();
    }

    /**
     * Shows the changed hint briefly. Five seconds later the state gets event 5 and may ask for
     * another brief show; the handler check skips that after detach.
     */
    private void showResolutionChanged () {
        goToResolutionChangedState();
        showOnce();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mHandler == null) {
                    return;
                }
                if (mCurrentState.onEvent(5,VideoController.this)) {
                    showOnce();
                }
            }
        }, 5000);
    }

    /**
     * Display labels for resolution indexes 0, 1 and 2, chosen by index or by width.
     */
    private static final String RESOLUTION_SMOOTH = "流畅";
    private static final String RESOLUTION_HIGH = "高清";
    private static final String RESOLUTION_HIGH_PLUS = "超清";

    /**
     * The dialog's selection is synced only when both the player and the dialog already exist.
     */
    private void updateUserChooseResolutionViewContent(int resolutionIndex) {
        if (mTvChangeResolution != null) {
            mTvChangeResolution.setText(getResolutionByIndex(resolutionIndex));
        }
        if (mVideoView != null && mChooseResolutionDialog != null) {
            mChooseResolutionDialog.setSelectedIndex(resolutionIndex);
        }
    }

    /**
     * Unlike the hint states, this stays up, since any pending auto-hide is cancelled.
     */
    private void showChangingResolutionView() {
        if (mHandler == null) {
            return;
        }
        String resolution = getResolutionByIndex(mUserChoosingResolutionIndex);
        mCurrentState = mStateFactory.getChangingResolutionState(this, resolution);
        mHandler.removeMessages(HIDE);
        updateViewByState();
    }

    /**
     * Any index other than 0 to 2 yields the literal "error".
     */
    private String getResolutionByIndex(int index) {
        String resolution;
        switch (index) {
            case 0:
                resolution = RESOLUTION_SMOOTH;
                break;
            case 1:
                resolution = RESOLUTION_HIGH;
                break;
            case 2:
                resolution = RESOLUTION_HIGH_PLUS;
                break;
            default:
                resolution = "error";
        }
        return resolution;
    }

    /**
     * The width cut-offs are inclusive: 640 gives RESOLUTION_SMOOTH, 1280 gives RESOLUTION_HIGH
     * and 1920 gives RESOLUTION_HIGH_PLUS.
     */
    private String getResolutionByWidth(int width) {
        String resolution;
        if (width <= 640) {
            resolution = RESOLUTION_SMOOTH;
        } else if (width <= 1280) {
            resolution = RESOLUTION_HIGH;
        } else {
            resolution = RESOLUTION_HIGH_PLUS;
        }
        return resolution;
    }

    @Override
    public void showSyncHintView(int titleResId, boolean withDuration) {
        if (mCurrentState.canGoToHintState()) {
            show();
            goToSyncSoundHintState(titleResId, withDuration);
            updateViewByState();
            postDelayed(mGoToNormalTask, 5000);
        }
    }

    @Override
    public void showNextHint(String title) {
        if (mCurrentState.canGoToHintState()) {
            show();
            goToNextHintState(title);
            updateViewByState();
        }
    }

    /**
     * Forces the normal state even if the current state would veto it, then schedules auto-hide.
     */
    private Runnable mGoToNormalTask = new Runnable() {
        @Override
        public void run() {
            goToNormalState(true);
            updateViewByState();
            hideOnTimeout();
        }
    };

    @Override
    public void onRequestAllowMobileNetwork() {
        if (mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isUsingFreeFlow()) {
                    showToast("免流量播放");
                    setAllowUseMobileNetwork(true);
                } else {
                    pause();
                    if (mViewHolder.loading != null) {
                        mViewHolder.loading.setVisibility(INVISIBLE);
                    }
                    goToUseMobileNetworkState();
                    show();
                }
            }
        });
    }

    @Override
    public void setStateFactory(IControllerStateFactory stateFactory) {
        mStateFactory = stateFactory;
    }

    protected void onFullScreenClick() {
    }

    @Override
    public void setTitle(String title) {
        if (mViewHolder.tvTitle != null) {
            mViewHolder.tvTitle.setText(title);
        }
    }

    /**
     * The state may absorb the tap and change what is shown. Otherwise a tap toggles the panel,
     * and showing it this way schedules auto-hide.
     */
    public void onSingleTapConfirmed(MotionEvent ev) {
        if (mCurrentState.onEvent(8, this)) {
            updateViewByState();
            return;
        }
        if (isShowing()) {
            hide();
        } else {
            showOnce();
        }
    }

    /**
     * Hook that persists a resolution the user chose; changeResolution calls it.
     */
    protected void saveDefaultResolutionIndex(int index) {

    }

    /**
     * Hook called on every progress tick while less than 20 seconds remain.
     */
    protected void onEnding() {
    }

    @Override
    public void setVideoPortrait(boolean videoPortrait) {
        isVideoPortrait = videoPortrait;
    }

    @Override
    public void setFullScreen(boolean isPortraitFull, boolean needSetResolution) {
        this.isPortraitFull = isPortraitFull;
        mBtnSwitchOrientation.setImageResource(isPortraitFull ? R.drawable.video_ic_zoom_out : R.drawable.video_ic_zoom_in);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewHolder.innerBottomBar.getLayoutParams();
        FrameLayout.LayoutParams bottomContainerHint = null;
        if (mViewHolder.bottomHintContainer != null) {
            bottomContainerHint = (FrameLayout.LayoutParams) mViewHolder.bottomHintContainer.getLayoutParams();
        }
        if (isPortraitFull) {
            layoutParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 44f);
            if (bottomContainerHint != null) {
                bottomContainerHint.bottomMargin = DisplayUtils.dpToPx(getContext(), 150f);
                bottomContainerHint.leftMargin = DisplayUtils.dpToPx(getContext(), 12f);
            }
            mTvChangeResolution.setVisibility(VISIBLE);
            mIvPlayAudio.setVisibility(GONE);
        } else {
            layoutParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 4f);
            if (bottomContainerHint != null) {
                bottomContainerHint.bottomMargin = DisplayUtils.dpToPx(getContext(), 16f);
                bottomContainerHint.leftMargin = DisplayUtils.dpToPx(getContext(), 8f);
            }
            mTvChangeResolution.setVisibility(GONE);
            mIvPlayAudio.setVisibility(VISIBLE);
        }
        mViewHolder.innerBottomBar.setLayoutParams(layoutParams);
        if (bottomContainerHint != null)
            mViewHolder.bottomHintContainer.setLayoutParams(bottomContainerHint);

        if (mGuideWindow != null) {
            mGuideWindow.dismiss();
        }
        if (mChooseResolutionDialog != null && mChooseResolutionDialog.isShowing()) {
            mChooseResolutionDialog.dismiss();
        }
    }

    /**
     * Hook called after the panel is removed, the counterpart of onShowPanel.
     */
    protected void onHidePanel() {
    }

    /**
     * Hook for short messages such as the free-flow notice; by default nothing is shown.
     */
    protected void showToast(String content) {
    }
}
