/*
 * Shows a playback position as formatted text plus a percentage bar in the gesture popup from
 * VideoGestureDialog. The constructor stores duration before its first setProgress call, because
 * setProgress clamps to that duration and divides by it.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmplaysdk.video.util.VideoUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ProgressDialog2 extends VideoGestureDialog
{
    private TextView timeText;
    private ProgressBar progressBar;

    /**
     * Public and mutable, so callers can change the upper bound that later setProgress calls clamp
     * to and divide by.
     */
    public long duration;

    public ProgressDialog2(Context context,int position,long duration)
    {
        super(context);
        AppMethodBeat.i(41034);
        timeText=(TextView)getContentView().findViewById(R.id.video_tv_progress);
        progressBar=(ProgressBar)getContentView().findViewById(R.id.video_pb_progress);
        progressBar.setMax(100);
        this.duration=duration;
        setProgress(position);
        AppMethodBeat.o(41034);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.video_progress_dialog;
    }

    public void setProgress(long progress)
    {
        AppMethodBeat.i(41035);
        // Clamps the value to 0..duration, then the bar shows a whole-number percent. For example,
        // progress 45000 with duration 180000 gives 45000*100/180000 = 25. The multiply is done in
        // long arithmetic, so large positions do not overflow before the division.
        if(progress<0)
            progress=0;
        progress=Math.min(progress,duration);
        timeText.setText(VideoUtils.formatDuration(progress));
        int progress1=(int)(progress*100/duration);
        progressBar.setProgress(progress1);
        AppMethodBeat.o(41035);
    }

    /**
     * Hiding uses GONE, so the bar stops taking space and only the time text remains.
     */
    public void setProgressBarHidden(boolean hidden)
    {
        AppMethodBeat.i(41036);
        if(hidden)
            progressBar.setVisibility(View.GONE);
        else
            progressBar.setVisibility(View.VISIBLE);
        AppMethodBeat.o(41036);
    }
}
