/*
 * VideoView subclass that measures to fill the space its parent offers rather than the video's own
 * size; key presses and prepared-listener registration are passed straight to VideoView.
 */
package com.chuanglan.shanyan_sdk.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * 自定义VideoView
 *
 */
public class ResizableVideoView extends VideoView {

    public ResizableVideoView(Context context) {
        super(context);
    }

    public ResizableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppMethodBeat.i(38272);
        boolean keyDowns = super.onKeyDown(keyCode, event);
        AppMethodBeat.o(38272);
        return keyDowns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        AppMethodBeat.i(38270);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super.onMeasure still runs, but its size is overwritten here. getDefaultSize(0, spec)
        // gives the spec size for EXACTLY or AT_MOST and 0 for UNSPECIFIED, so an AT_MOST width of
        // 1080 measures 1080 whatever the video's aspect ratio.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        AppMethodBeat.o(38270);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        AppMethodBeat.i(38271);
        super.setOnPreparedListener(l);
        AppMethodBeat.o(38271);
    }
}
