/*
 * Turns touches on a VideoController into playback gestures. Each event goes first to an internal
 * GestureDetector, which maps double taps to play or pause and confirmed single taps to the
 * controller; other events drive a drag state machine that adjusts window brightness, music stream
 * volume or playback position, each shown in a popup anchored at the controller's centre.
 * Releasing a position drag seeks, while any release or cancel calls stopGesture to reset state
 * and dismiss popups. The controller's context must be an Activity, because its window is read at
 * construction. updateOrientation and setIntercept adjust behaviour between gestures.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.ximalaya.ting.android.xmplaysdk.video.dialog.BrightnessDialog;
import com.ximalaya.ting.android.xmplaysdk.video.dialog.ProgressDialog2;
import com.ximalaya.ting.android.xmplaysdk.video.dialog.VolumeDialog;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;
import com.ximalaya.ting.android.xmplaysdk.video.util.DisplayUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Drag gesture state machine: 0 idle, 1 brightness, 2 volume, 3 position. The state is chosen once
 * a move passes THRESHOLD and is held until ACTION_UP or ACTION_CANCEL calls stopGesture.
 */
public class VideoTouchEventHandler extends GestureDetector.SimpleOnGestureListener {
   private final int STATE_BRIGHTNESS = 1;
   private final int STATE_IDLE = 0;
   private final int STATE_POSITION = 3;
   private final int STATE_VOLUME = 2;
   /**
    * A move must reach 20 dp on one axis, measured from the press, before a drag state is chosen.
    */
   private final int THRESHOLD;
   /**
    * Moves shorter than 0.5 dp on both axes since the last processed point are ignored.
    */
   private final int TOUCH_SLOP;
   private AudioManager mAudioManager;
   private BrightnessDialog mBrightnessDialog;
   private final Context mContext;
   private final VideoController mVideoController;
   /**
    * The three mDown values and mPosition use -1 to mean no active gesture; stopGesture restores
    * them.
    */
   private float mDownBrightness = -1.0F;
   private int mDownPosition = -1;
   private int mDownVolume = -1;
   /**
    * Reset to the current point when a state is chosen, so a drag's deltas start at zero after the
    * threshold jump.
    */
   private float mDownX;
   private float mDownY;
   private GestureDetector mGestureDetector = new GestureDetector(this);
   /**
    * When true, the parent is asked not to intercept touches between press and release.
    */
   private boolean mIsIntercept = false;
   private boolean mIsPortrait = true;
   /**
    * While idle this stays at the press point, so the threshold is measured from the press, not
    * from the previous move.
    */
   private float mLastX;
   private float mLastY;
   /**
    * Read from the AudioManager on the first volume drag and cached after that.
    */
   private int mMaxVolume = -1;
   private int mPosition = -1;
   private ProgressDialog2 mProgressDialog;
   private int mState = 0;
   private final Window mWindow;
   private VolumeDialog mVolumeDialog;

   public VideoTouchEventHandler(VideoController videoController) {
      AppMethodBeat.i(41198);
      this.mVideoController = videoController;
      this.mContext = videoController.getContext();
      // Throws ClassCastException if the controller's context is not an Activity.
      this.mWindow = ((Activity)this.mContext).getWindow();
      this.THRESHOLD = DisplayUtils.dpToPx(this.mContext, 20.0F);
      this.TOUCH_SLOP = DisplayUtils.dpToPx(this.mContext, 0.5F);
      AppMethodBeat.o(41198);
   }

   private void changeBrightness(float deltaY) {
      AppMethodBeat.i(41200);
      // A negative screenBrightness means the window follows the system setting, so that case and
      // 0 start from 0.5.
      if(this.mDownBrightness <= 0.0F) {
         this.mDownBrightness = 0.5F;
      } else if(this.mDownBrightness < 0.01F) {
         this.mDownBrightness = 0.01F;
      }

      WindowManager.LayoutParams attributes = this.mWindow.getAttributes();
      // A drag across the full controller height changes brightness by 2.0; dragging up half the
      // height from 0.5 gives 1.5, clamped to 1.0.
      float brightness = this.mDownBrightness + -deltaY / (float)this.mVideoController.getHeight() * 2.0F;
      attributes.screenBrightness = brightness;
      if(attributes.screenBrightness > 1.0F) {
         attributes.screenBrightness = 1.0F;
      } else if(attributes.screenBrightness < 0.01F) {
         attributes.screenBrightness = 0.01F;
      }

      this.mWindow.setAttributes(attributes);
      // The dialog receives the value before clamping.
      this.mBrightnessDialog.setBrightness(brightness);
      AppMethodBeat.o(41200);
   }

   /**
    * Each dp of drag is measured from the drag start, so the position is recomputed from
    * mDownPosition every move rather than accumulated.
    */
   private void changeProgress(float deltaX) {
      AppMethodBeat.i(41202);
      // each dp of horizontal drag moves the position by 500 ms
      deltaX = (int)(deltaX / this.mContext.getResources().getDisplayMetrics().density + 0.5F);
      // Example: density 3 and a 31 px drag give (int)(10.33 + 0.5) = 10 dp, so the position moves
      // 5000 ms from its start.
      this.mPosition = this.mDownPosition + (int)((float)deltaX * 500.0F);
      this.mVideoController.updatePosition(this.mPosition);
      if(this.mProgressDialog != null) {
         this.mProgressDialog.setProgress(this.mPosition);
         // In portrait the controller's progress bar is hidden during the drag; in landscape it is
         // shown alongside the dialog.
         if(this.mIsPortrait) {
            this.mVideoController.hideProgressBar();
            AppMethodBeat.o(41202);
            return;
         }

         this.mVideoController.showWithProgressBar();
      }

      AppMethodBeat.o(41202);
   }

   private void changeVolume(float deltaY) {
      AppMethodBeat.i(41201);
      // The cast to int happens before the doubling, so the step is always even: max 15, height
      // 600 and deltaY -100 give (int)2.5 = 2, then 4.
      int volumeDelta = (int)((float)this.mMaxVolume * -deltaY / (float)this.mVideoController.getHeight()) * 2;
      int volume = this.mDownVolume + volumeDelta;
      // Stream 3 is AudioManager.STREAM_MUSIC, and flags 0 set it without the system volume UI.
      this.mAudioManager.setStreamVolume(3, volume, 0);
      // The percent is computed separately from the stream volume: a starting volume of 5 of 15 is
      // 33, and the same drag of -100 px adds (int)16.67 times 2 = 32, giving 65.
      int percent = this.mDownVolume * 100 / this.mMaxVolume + -(int)(deltaY * 100.0F / (float)this.mVideoController.getHeight()) * 2;
      this.mVolumeDialog.setVolume(percent);
      // The controller receives the percent clamped to 0–100, matching what the dialog displays.
      int clampedPercent = percent;
      if(percent < 0) {
         clampedPercent = 0;
      } else {
         clampedPercent = percent;
         if(percent > 100) {
            clampedPercent = 100;
         }
      }

      this.mVideoController.onVolumeChanged(clampedPercent);
      this.mVideoController.updateMuteOrSoundUI(clampedPercent);
      AppMethodBeat.o(41201);
   }

   public boolean isIntercept() {
      return this.mIsIntercept;
   }

   @Override
   public boolean onDoubleTap(MotionEvent event) {
      AppMethodBeat.i(41204);
      // Pausing passes true to the controller and shows the controls; if not playing, the tap
      // starts playback.
      if(this.mVideoController.isPlaying()) {
         this.mVideoController.pause(true);
         this.mVideoController.show();
      } else {
         this.mVideoController.start();
      }

      AppMethodBeat.o(41204);
      return true;
   }

   @Override
   public boolean onSingleTapConfirmed(MotionEvent event) {
      AppMethodBeat.i(41203);
      this.mVideoController.onSingleTapConfirmed(event);
      AppMethodBeat.o(41203);
      return true;
   }

   public boolean onTouchEvent(MotionEvent event) {
      AppMethodBeat.i(41199);
      // Returns false while the controller is not ready, so the event is left for other handlers.
      if(!this.mVideoController.isReady()) {
         AppMethodBeat.o(41199);
         return false;
      } else if(this.mGestureDetector.onTouchEvent(event)) {
         AppMethodBeat.o(41199);
         return true;
      } else {
         switch(event.getAction()) {
         // ACTION_DOWN records the press point that both the threshold and the deltas are measured
         // from.
         case 0:
            this.mDownX = event.getX();
            this.mDownY = event.getY();
            this.mLastX = this.mDownX;
            this.mLastY = this.mDownY;
            if(this.mIsIntercept) {
               this.mVideoController.getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
         // ACTION_UP commits a position drag with a seek and reports the start and end positions
         // before resetting.
         case 1:
            if(this.mState == 3) {
               this.mVideoController.seekTo(this.mPosition);
               this.mVideoController.hideOnTimeout();
               this.mVideoController.setDragging(false);
               this.mVideoController.onSeekComplete(this.mDownPosition, this.mPosition);
            }

            if(this.mIsIntercept) {
               this.mVideoController.getParent().requestDisallowInterceptTouchEvent(false);
            }

            this.stopGesture();
            break;
         // ACTION_CANCEL only ends dragging and resets state.
         case 3:
            // A cancelled drag commits no seek.
            if(this.mState == 3) {
               this.mVideoController.setDragging(false);
            }

            if(this.mIsIntercept) {
               this.mVideoController.getParent().requestDisallowInterceptTouchEvent(false);
            }

            this.stopGesture();
            break;
         // ACTION_MOVE either continues the active gesture or, while idle, checks whether the
         // threshold has been passed.
         case 2:
            float dx = event.getX() - this.mLastX;
            float dy = event.getY() - this.mLastY;
            float absDx = Math.abs(dx);
            float absDy = Math.abs(dy);
            if(this.mIsIntercept) {
               this.mVideoController.getParent().requestDisallowInterceptTouchEvent(true);
            }

            if(absDx < (float)this.TOUCH_SLOP && absDy < (float)this.TOUCH_SLOP) {
               break;
            }

            if(this.mState != 0) {
               // Active gestures use the distance from the point where the state was chosen, not
               // from the last move.
               dx = event.getX() - this.mDownX;
               dy = event.getY() - this.mDownY;
               switch(this.mState) {
               case 1:
                  this.changeBrightness(dy);
                  break;
               case 2:
                  this.changeVolume(dy);
                  break;
               // The position case falls into the default break, which has no effect.
               case 3:
                  this.changeProgress(dx);
               default:
                  break;
               }

               // The last point is only updated during an active gesture.
               this.mLastX = event.getX();
               this.mLastY = event.getY();
               break;
            } else if(absDx >= (float)this.THRESHOLD || absDy >= (float)this.THRESHOLD) {
               // horizontal drag seeks; vertical drag changes brightness on the left half, volume on the right half
               if(absDx > absDy) {
                  this.mState = 3;
                  this.mDownPosition = this.mVideoController.getCurrentPosition();
                  this.mPosition = this.mDownPosition;
                  this.mVideoController.setDragging(true);
                  // Each dialog is built on first use and reused by later gestures.
                  if(this.mProgressDialog == null) {
                     this.mProgressDialog = new ProgressDialog2(this.mContext, this.mDownPosition, this.mVideoController.getDuration());
                     this.mProgressDialog.setProgressBarHidden(this.mIsPortrait);
                  }

                  // The duration is refreshed at each drag start because the dialog object
                  // outlives any single video.
                  this.mProgressDialog.duration = this.mVideoController.getDuration();
                  this.mProgressDialog.showAtAnchorCenter(this.mVideoController);
                  this.mDownX = event.getX();
                  this.mDownY = event.getY();
                  AppMethodBeat.o(41199);
                  return true;
               }

               // The left half is decided by the press point, not the point where the threshold
               // was crossed.
               if(this.mDownX < this.mVideoController.getWidth() / 2) {
                  this.mState = 1;
                  this.mDownBrightness = this.mWindow.getAttributes().screenBrightness;
                  if(this.mBrightnessDialog == null) {
                     this.mBrightnessDialog = new BrightnessDialog(this.mContext, this.mDownBrightness);
                  }

                  this.mBrightnessDialog.showAtAnchorCenter(this.mVideoController);
                  this.mDownX = event.getX();
                  this.mDownY = event.getY();
                  AppMethodBeat.o(41199);
                  return true;
               }

               this.mState = 2;
               if(this.mAudioManager == null) {
                  this.mAudioManager = (AudioManager)this.mContext.getSystemService("audio");
               }

               if(this.mMaxVolume == -1) {
                  this.mMaxVolume = this.mAudioManager.getStreamMaxVolume(3);
               }

               // The starting volume is read again for each gesture, while the maximum stays
               // cached.
               this.mDownVolume = this.mAudioManager.getStreamVolume(3);
               if(this.mVolumeDialog == null) {
                  // The dialog's initial volume comes from the first gesture only; later gestures
                  // rely on changeVolume calling setVolume.
                  this.mVolumeDialog = new VolumeDialog(this.mContext, this.mMaxVolume, this.mDownVolume);
               }

               this.mVolumeDialog.showAtAnchorCenter(this.mVideoController);
               this.mDownX = event.getX();
               this.mDownY = event.getY();
               AppMethodBeat.o(41199);
               return true;
            }
         }

         // Every event that reaches this point is consumed, including idle moves below the
         // threshold.
         AppMethodBeat.o(41199);
         return true;
      }
   }

   public void setIntercept(boolean intercept) {
      this.mIsIntercept = intercept;
   }

   /**
    * Resets the state machine to idle, dismisses every dialog created so far and schedules the
    * controls to hide; it is public so callers can end a gesture early.
    */
   public void stopGesture() {
      AppMethodBeat.i(41205);
      this.mState = 0;
      this.mDownBrightness = -1.0F;
      this.mDownVolume = -1;
      this.mDownPosition = -1;
      this.mPosition = -1;
      if(this.mBrightnessDialog != null) {
         this.mBrightnessDialog.dismiss();
      }

      if(this.mVolumeDialog != null) {
         this.mVolumeDialog.dismiss();
      }

      if(this.mProgressDialog != null) {
         this.mProgressDialog.dismiss();
      }

      this.mVideoController.hideOnTimeout();
      AppMethodBeat.o(41205);
   }

   /**
    * The flag is read by changeProgress and by a progress dialog created later; an existing dialog
    * is updated at once.
    */
   public void updateOrientation(boolean portrait) {
      AppMethodBeat.i(41206);
      this.mIsPortrait = portrait;
      if(this.mProgressDialog == null) {
         AppMethodBeat.o(41206);
      } else {
         this.mProgressDialog.setProgressBarHidden(portrait);
         AppMethodBeat.o(41206);
      }
   }
}
