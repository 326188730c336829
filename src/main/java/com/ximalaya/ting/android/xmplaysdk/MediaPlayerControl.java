/*
 * Declares what a control view may ask of a video player: start, pause, seek and release;
 * position, duration, buffering and network-speed queries; resolution switching; frame capture;
 * and setup of the URI and the loading view.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

public interface MediaPlayerControl {
    boolean canPause();

    Bitmap captureBitmap();

    void changeResolution(int resolution);

    int getBufferPercentage();

    int getCurrentPosition();

    long getDuration();

    double getNetSpeed();

    int getResolution();

    boolean isPlaying();

    void pause();

    void release(boolean release);

    void seekTo(long position);

    int setDefaultResolution(int resolution);

    void setLoadingView(View view);

    void setVideoURI(Uri uri);

    void start();
}
