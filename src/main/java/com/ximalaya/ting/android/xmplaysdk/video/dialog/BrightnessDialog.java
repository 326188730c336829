/*
 * Shows a brightness level as a progress bar in the gesture popup from VideoGestureDialog. The
 * constructor fixes the bar's range at 0 to 1000 and then sends the starting value through
 * setBrightness, so every update uses the same clamping and scaling.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.content.Context;
import android.widget.ProgressBar;

import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class BrightnessDialog extends VideoGestureDialog
{
    private ProgressBar progressBar;

    public BrightnessDialog(Context context,float brightness)
    {
        super(context);
        AppMethodBeat.i(41037);
        progressBar=(ProgressBar)getContentView().findViewById(R.id.video_pb_brightness);
        progressBar.setMax(1000);
        setBrightness(brightness);
        AppMethodBeat.o(41037);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.video_brightness_dialog;
    }

    public void setBrightness(float brightness)
    {
        AppMethodBeat.i(41038);
        // Clamps the value to 0..1 before scaling, so the bar never gets a value outside its
        // range. For example, 0.37 becomes 370 and 1.5 becomes 1000.
        if(brightness<0f)
            brightness=0f;
        else if(brightness>1f)
            brightness=1f;
        int progress=(int)(brightness*1000);
        progressBar.setProgress(progress);
        AppMethodBeat.o(41038);
    }
}
