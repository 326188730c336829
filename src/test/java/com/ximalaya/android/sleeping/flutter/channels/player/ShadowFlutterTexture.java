/*
 * Stand-in for the Flutter engine's texture buffers under Robolectric (legacy graphics): the engine
 * gives each SurfaceTexture a buffer of its default buffer size, and a Surface made from it locks a
 * canvas over that buffer, as large as the buffer. Here the buffer is a Bitmap kept per
 * SurfaceTexture. A texture whose buffer size was never set (or is 0) keeps Robolectric's plain
 * canvas.
 * Used per test: @Config(shadows = {ShadowFlutterTexture.class, ShadowFlutterTexture.TextureSurface.class}).
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.ShadowSurfaceTexture;

/**
 * Shadows every SurfaceTexture in a test that lists it. It only records the requested buffer size
 * and holds the bitmap that TextureSurface points each locked canvas at.
 */
@Implements(SurfaceTexture.class)
public class ShadowFlutterTexture extends ShadowSurfaceTexture {
    /**
     * Both stay 0 until setDefaultBufferSize runs, and lockCanvas then leaves Robolectric's canvas
     * untouched.
     */
    private int width;
    private int height;
    /**
     * Made lazily by TextureSurface.lockCanvas and made again whenever the recorded size differs,
     * so a locked canvas always matches the last size set.
     */
    private Bitmap buffer;

    /**
     * Only records the size; the bitmap waits until a canvas is first locked.
     */
    @Implementation
    protected void setDefaultBufferSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implements(Surface.class)
    public static class TextureSurface extends ShadowSurface {
        @Implementation
        @Override
        protected Canvas lockCanvas(Rect dirty) {
            // Robolectric's canvas is kept and only given a new bitmap, so the dirty-rect handling
            // stays the base shadow's.
            Canvas canvas = super.lockCanvas(dirty);
            // A Surface not built from a SurfaceTexture gives null here and keeps the plain
            // canvas.
            SurfaceTexture texture = getSurfaceTexture();
            if (texture != null) {
                ShadowFlutterTexture shadow = Shadow.extract(texture);
                if (shadow.width > 0 && shadow.height > 0) {
                    // For example, a 40x20 bitmap followed by a new size of 20x10 fails the width
                    // check, so a fresh 20x10 ARGB_8888 bitmap replaces it.
                    if (shadow.buffer == null || shadow.buffer.getWidth() != shadow.width
                            || shadow.buffer.getHeight() != shadow.height) {
                        shadow.buffer = Bitmap.createBitmap(shadow.width, shadow.height, Bitmap.Config.ARGB_8888);
                    }
                    canvas.setBitmap(shadow.buffer);
                }
            }
            return canvas;
        }
    }
}
