/*
 * Video render target built on a TextureView. The platform's SurfaceTexture listener methods
 * record the current texture and its size, then pass them on to every registered RenderCallback as
 * created, changed and destroyed events. A callback added while a texture exists is told about it
 * at once. Each event carries a new Holder, which binds a player by wrapping the view's current
 * texture in a Surface. The aspect, sample-ratio and size setters store their values in
 * VideoMeasureHelper and request layout, and onMeasure takes the helper's result.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * RenderView on a TextureView: reports its surface to the callbacks and sizes itself through
 * VideoMeasureHelper.
 */
public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    private final VideoMeasureHelper mMeasureHelper;
    /**
     * Copy-on-write, so a callback can add or remove callbacks while an event loop below iterates,
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<RenderCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Non-null only from onSurfaceTextureAvailable until onSurfaceTextureDestroyed; it backs
     * hasValidSurface and the guard in Holder.bindToPlayer.
     */
    private SurfaceTexture mSurfaceTexture;
    private int mWidth;
    private int mHeight;

    public TextureRenderView(Context context) {
        super(context);
        mMeasureHelper = new VideoMeasureHelper(this);
        setSurfaceTextureListener(this);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean hasValidSurface() {
        return mSurfaceTexture != null;
    }

    @Override
    public void addRenderCallback(RenderCallback callback) {
        mCallbacks.add(callback);
        // A late registrant gets the same created-then-changed pair, with the last recorded size,
        // that earlier registrants got when the texture appeared.
        if (mSurfaceTexture != null) {
            callback.onSurfaceCreated(new Holder());
            callback.onSurfaceChanged(new Holder(), mWidth, mHeight);
        }
    }

    @Override
    public void removeRenderCallback(RenderCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        mMeasureHelper.aspectMode = aspectRatio;
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        mMeasureHelper.videoRotation = degree;
        // The view itself is rotated as well as the helper being told; unlike the other setters,
        // no layout is requested here.
        setRotation(degree);
    }

    @Override
    public void setVideoSampleAspectRatio(int sarNum, int sarDen) {
        mMeasureHelper.setVideoSampleAspectRatio(sarNum, sarDen);
        requestLayout();
    }

    @Override
    public void setVideoSize(int width, int height) {
        mMeasureHelper.setVideoSize(width, height);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureHelper.measure(widthMeasureSpec, heightMeasureSpec);
        // The helper's result fully replaces TextureView's own measuring; super.onMeasure is not
        // called.
        setMeasuredDimension(mMeasureHelper.measuredWidth, mMeasureHelper.measuredHeight);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurfaceTexture = surface;
        mWidth = width;
        mHeight = height;
        for (RenderCallback callback : mCallbacks) {
            callback.onSurfaceCreated(new Holder());
            // For each callback, created always comes before changed, so a callback can rely on
            // having a surface when it gets a size.
            callback.onSurfaceChanged(new Holder(), width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mWidth = width;
        mHeight = height;
        for (RenderCallback callback : mCallbacks) {
            callback.onSurfaceChanged(new Holder(), width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        for (RenderCallback callback : mCallbacks) {
            callback.onSurfaceDestroyed(new Holder());
        }
        // Cleared only after the callbacks ran, so a Holder used inside onSurfaceDestroyed can
        // still reach the old texture.
        mSurfaceTexture = null;
        // Returning true tells the platform it may release the SurfaceTexture once this returns.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Holds no state of its own: it reads mSurfaceTexture at bind time, so a holder kept past
     * destruction binds nothing.
     */
    private final class Holder implements RenderHolder {
        @Override
        public void bindToPlayer(IMediaPlayer mediaPlayer) {
            if (mediaPlayer != null && mSurfaceTexture != null) {
                // Every bind wraps the texture in a new Surface.
                mediaPlayer.setSurface(new Surface(mSurfaceTexture));
            }
        }

        @Override
        public RenderView getRenderView() {
            return TextureRenderView.this;
        }
    }
}
