/*
 * Shows a volume popup made of an icon and a progress bar fixed to a 0–100 scale; the constructor
 * turns a raw stream volume into a percent, and setVolume takes percents, clamps them and picks
 * the mute icon at zero.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class VolumeDialog extends VideoGestureDialog {
   private ImageView volumeIcon;
   private ProgressBar volumeProgress;

   public VolumeDialog(Context context, int maxVolume, int volume) {
      super(context);
      AppMethodBeat.i(41217);
      this.volumeIcon = (ImageView)this.getContentView().findViewById(R.id.video_iv_volume);
      this.volumeProgress = (ProgressBar)this.getContentView().findViewById(R.id.video_pb_volume);
      this.volumeProgress.setMax(100);
      // Integer math: volume 7 of max 15 gives 700 / 15 = 46 percent; a maxVolume of 0 would throw
      // ArithmeticException.
      this.setVolume(volume * 100 / maxVolume);
      AppMethodBeat.o(41217);
   }

   @Override
   protected final int getLayoutId() {
      return R.layout.video_volume_dialog;
   }

   public final void setVolume(int volume) {
      AppMethodBeat.i(41218);
      // Drag gestures can pass percents below 0 or above 100, so the value is clamped before it
      // drives the icon and bar.
      if(volume < 0) {
         volume = 0;
      } else if(volume > 100) {
         volume = 100;
      }

      int iconRes = R.drawable.video_ic_volume;
      if(volume == 0) {
         iconRes = R.drawable.video_ic_mute;
      }

      this.volumeIcon.setImageResource(iconRes);
      this.volumeProgress.setProgress(volume);
      AppMethodBeat.o(41218);
   }
}
