/*
 * Builds a black full-size container that holds one IjkVideoView and wires it to a controller that
 * receives the view's info, prepared, error, completion and resolution callbacks. Construction
 * runs init, which creates the view through createVideoView, then the controller through
 * initVideoController, then loads the native player libraries. Subclasses change behaviour through
 * those hooks, createLibLoader and isNeedResetListener. Public playback commands such as start,
 * pause and seekTo forward to the controller, while position, duration and playing state are read
 * from the view. Detaching from the window releases the view and disables the orientation
 * listener.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmplaysdk.IjkVideoView;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IVideoController;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;
import com.ximalaya.ting.android.xmplaysdk.video.util.VideoUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import tv.danmaku.ijk.media.player.IjkLibLoader;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.VideoLogger;

public class VideoPlayer extends FrameLayout {
   private static final String TAG;
   private OrientationEventListener mInternalOrientationEventListener;
   /**
    * Set from the configuration in customOnConfigurationChanged and from the activity in init.
    */
   private boolean mIsPortrait;
   protected IVideoController mVideoController;
   private IjkVideoView mVideoView;

   static {
      AppMethodBeat.i(41190);
      TAG = VideoPlayer.class.getSimpleName();
      AppMethodBeat.o(41190);
   }

   public VideoPlayer(Context context) throws Throwable {
      super(context);
      AppMethodBeat.i(41160);
      this.init();
      AppMethodBeat.o(41160);
   }

   public VideoPlayer(Context context, AttributeSet attrs) throws Throwable {
      super(context, attrs);
      AppMethodBeat.i(41161);
      this.init();
      AppMethodBeat.o(41161);
   }

   public VideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) throws Throwable {
      super(context, attrs, defStyleAttr);
      AppMethodBeat.i(41162);
      this.init();
      AppMethodBeat.o(41162);
   }

   protected void customOnConfigurationChanged(Configuration configuration) {
      AppMethodBeat.i(41163);
      boolean portrait;
      // 1 is Configuration.ORIENTATION_PORTRAIT; any other orientation counts as not portrait.
      if(configuration.orientation == 1) {
         portrait = true;
      } else {
         portrait = false;
      }

      this.mIsPortrait = portrait;
      // Re-enables the orientation listener after each configuration change; onDetachedFromWindow
      // disables it again and nulls the field.
      this.mInternalOrientationEventListener.enable();
      AppMethodBeat.o(41163);
   }

   /**
    * Override to supply a custom loader; the base returns null, and init passes the result
    * straight to IjkMediaPlayer.loadLibrariesOnce.
    */
   protected IjkLibLoader createLibLoader() {
      return null;
   }

   /**
    * Factory hook called once from init, before the controller exists, so overrides must not rely
    * on mVideoController.
    */
   protected IjkVideoView createVideoView() {
      AppMethodBeat.i(41165);
      VideoView view = new VideoView(this.getContext());
      AppMethodBeat.o(41165);
      return view;
   }

   /**
    * Returns 0 when no view exists instead of throwing.
    */
   public int getCurrentPosition() {
      AppMethodBeat.i(41187);
      int position;
      if(this.mVideoView != null) {
         position = this.mVideoView.getCurrentPosition();
      } else {
         position = 0;
      }

      AppMethodBeat.o(41187);
      return position;
   }

   public int getDuration() {
      AppMethodBeat.i(41188);
      int duration;
      if(this.mVideoView != null) {
         // The view reports a long duration, which is narrowed to int here.
         duration = (int)this.mVideoView.getDuration();
      } else {
         duration = 0;
      }

      AppMethodBeat.o(41188);
      return duration;
   }

   public int getPlayerType() {
      AppMethodBeat.i(41174);
      int playerType = this.mVideoView.getPlayerType();
      AppMethodBeat.o(41174);
      return playerType;
   }

   public IjkVideoView getVideoView() {
      return this.mVideoView;
   }

   /**
    * Order matters: the view must exist before the controller is attached to it as media
    * controller and listener, and both exist before the native libraries load.
    */
   protected void init() throws Throwable {
      AppMethodBeat.i(41166);
      // -16777216 is 0xFF000000, opaque black, so bars around the video are black.
      this.setBackgroundColor(-16777216);
      Context context = this.getContext();
      this.mVideoView = this.createVideoView();
      // -1 is MATCH_PARENT for both width and height, so the video view fills the player.
      this.addView(this.mVideoView, new LayoutParams(-1, -1));
      this.mVideoController = this.initVideoController(context);
      this.mVideoView.setMediaController(this.mVideoController);
      // Subclasses returning false keep whatever info, prepared, error and completion listeners
      // the view already has; the resolution listener below is set in every case.
      if(this.isNeedResetListener()) {
         this.mVideoView.setOnInfoListener(this.mVideoController);
         this.mVideoView.setOnPreparedListener(this.mVideoController);
         this.mVideoView.setOnErrorListener(this.mVideoController);
         this.mVideoView.setOnCompletionListener(this.mVideoController);
      }

      this.mVideoView.setOnResolutionChangeListener(this.mVideoController);

      boolean portrait;
      // The context is cast to Activity, so a player built with any other context throws
      // ClassCastException here.
      if(VideoUtils.isLandscape((Activity)context)) {
         portrait = true;
      } else {
         portrait = false;
      }

      this.mIsPortrait = portrait;
      // The listener's callback is empty; it is only enabled and disabled by the lifecycle
      // methods.
      this.mInternalOrientationEventListener = new OrientationEventListener(context) {
         @Override
         public void onOrientationChanged(int orientation) {
         }
      };

      // A library load failure is logged and swallowed, so construction still completes with a
      // player whose native libraries may be absent.
      try {
         IjkMediaPlayer.loadLibrariesOnce(this.createLibLoader());
      } catch (Throwable e) {
         VideoLogger.e(TAG, "loadLibraries error", e);
         AppMethodBeat.o(41166);
         return;
      }

      AppMethodBeat.o(41166);
   }

   /**
    * Factory hook for the controller; the result is used as media controller and as every listener
    * that init sets.
    */
   protected IVideoController initVideoController(Context context) throws Throwable {
      AppMethodBeat.i(41173);
      VideoController controller = new VideoController(context);
      AppMethodBeat.o(41173);
      return controller;
   }

   /**
    * Override to return false to skip setting the four listeners on the video view.
    */
   protected boolean isNeedResetListener() {
      return true;
   }

   public boolean isPauseByUser() {
      AppMethodBeat.i(41176);
      boolean pauseByUser = this.mVideoController.isPauseByUser();
      AppMethodBeat.o(41176);
      return pauseByUser;
   }

   public boolean isPlaying() {
      AppMethodBeat.i(41172);
      boolean playing;
      if(this.mVideoView != null && this.mVideoView.isPlaying()) {
         playing = true;
      } else {
         playing = false;
      }

      AppMethodBeat.o(41172);
      return playing;
   }

   /**
    * Key events are routed only to the controller; FrameLayout's own dispatch is not called, so
    * child views do not see them through this path.
    */
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      AppMethodBeat.i(41178);
      boolean handled = this.mVideoController.dispatchKeyEvent(event);
      AppMethodBeat.o(41178);
      return handled;
   }

   /**
    * release(true) on the view and nulling the listener happen on each detach; the null check
    * keeps a second detach from touching a cleared listener.
    */
   @Override
   protected void onDetachedFromWindow() {
      AppMethodBeat.i(41164);
      super.onDetachedFromWindow();
      this.mVideoView.release(true);
      if(this.mInternalOrientationEventListener != null) {
         this.mInternalOrientationEventListener.disable();
         this.mInternalOrientationEventListener = null;
      }

      AppMethodBeat.o(41164);
   }

   /**
    * This and the commands below forward to the controller without checking any state of their
    * own.
    */
   public void pause() {
      AppMethodBeat.i(41170);
      this.mVideoController.pause();
      AppMethodBeat.o(41170);
   }

   public void restart() {
      AppMethodBeat.i(41169);
      this.mVideoController.restart();
      AppMethodBeat.o(41169);
   }

   public void seekTo(int position) {
      AppMethodBeat.i(41189);
      this.mVideoController.seekToPosition(position);
      AppMethodBeat.o(41189);
   }

   public void setHasNext(boolean hasNext) {
      AppMethodBeat.i(41184);
      this.mVideoController.setHasNext(hasNext);
      AppMethodBeat.o(41184);
   }

   public void setPlayStateListener(IVideoPlayStatusListener listener) {
      AppMethodBeat.i(41177);
      this.mVideoController.setPlayStateListener(listener);
      AppMethodBeat.o(41177);
   }

   public void setPlayerType(int playerType) {
      AppMethodBeat.i(41175);
      this.mVideoView.setPlayerType(playerType);
      AppMethodBeat.o(41175);
   }

   public void setRenderViewBackground(int color) {
      AppMethodBeat.i(41179);
      this.mVideoView.setRenderViewBackgroundColor(color);
      AppMethodBeat.o(41179);
   }

   public void setVideoPortrait(boolean portrait) {
      AppMethodBeat.i(41186);
      this.mVideoController.setVideoPortrait(portrait);
      AppMethodBeat.o(41186);
   }

   /**
    * Returns this so calls can be chained after construction.
    */
   public VideoPlayer setVideoSource(VideoSource source) {
      AppMethodBeat.i(41167);
      this.mVideoController.setVideoSource(source);
      AppMethodBeat.o(41167);
      return this;
   }

   public void showBuyVipView(boolean show) {
      AppMethodBeat.i(41181);
      this.mVideoController.showBuyVipView(show);
      AppMethodBeat.o(41181);
   }

   public void showBuyView(boolean show) {
      AppMethodBeat.i(41180);
      this.mVideoController.showBuyView(show);
      AppMethodBeat.o(41180);
   }

   public void showPlayAudioView(boolean show) {
      AppMethodBeat.i(41183);
      this.mVideoController.showPlayAudioView(show);
      AppMethodBeat.o(41183);
   }

   public void showPortraitShareView(boolean show) {
      AppMethodBeat.i(41185);
      this.mVideoController.showPortraitShareView(show);
      AppMethodBeat.o(41185);
   }

   public void showRestartView(boolean show) {
      AppMethodBeat.i(41182);
      this.mVideoController.showRestartView(show);
      AppMethodBeat.o(41182);
   }

   public void start() {
      AppMethodBeat.i(41168);
      this.mVideoController.start();
      AppMethodBeat.o(41168);
   }

   public void stop() {
      AppMethodBeat.i(41171);
      this.mVideoController.stop();
      AppMethodBeat.o(41171);
   }
}
