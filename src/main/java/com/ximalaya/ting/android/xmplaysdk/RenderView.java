/*
 * Describes a view that draws video frames. It takes video size, sample aspect ratio, rotation and
 * an aspect mode, and reports surface creation, change and destruction to RenderCallback objects.
 * Each callback receives a RenderHolder that can bind the surface to an IMediaPlayer.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface RenderView {

    void addRenderCallback(RenderCallback callback);

    View getView();

    boolean hasValidSurface();

    void removeRenderCallback(RenderCallback callback);

    void setAspectRatio(int aspectRatio);

    void setVideoRotation(int degree);

    void setVideoSampleAspectRatio(int sarNum, int sarDen);

    void setVideoSize(int width, int height);

    public interface RenderCallback {
        void onSurfaceChanged(RenderHolder renderHolder, int width, int height);

        void onSurfaceCreated(RenderHolder renderHolder);

        void onSurfaceDestroyed(RenderHolder renderHolder);
    }

    public interface RenderHolder {
        void bindToPlayer(IMediaPlayer mediaPlayer);

        RenderView getRenderView();
    }

}
