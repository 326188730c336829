// Stand-in for the SVGA player library's drawable (a renderer; the library is not served on
// Maven Central): draws the movie's first bitmap over its view box, scaled into the bounds.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class g extends Drawable {
    public final q entity;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public g(q entity) {
        this.entity = entity;
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) entity.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) entity.height;
    }

    @Override
    public void draw(Canvas canvas) {
        if (entity.images.isEmpty()) {
            return;
        }
        // Only the first image is drawn, stretched to the bounds, while the library's drawable
        // composes each frame's sprites.
        Bitmap first = entity.images.values().iterator().next();
        if (first != null) {
            canvas.drawBitmap(first, null, getBounds().isEmpty() ? new Rect(0, 0, getIntrinsicWidth(), getIntrinsicHeight()) : getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
