/*
 * Blurs a bitmap in four steps. It copies the pixels into an array, then averages each pixel with
 * its neighbours within radius, first along rows and then along columns. It shifts every colour
 * channel by lightness and writes the result into a new ARGB_8888 bitmap. The input bitmap is only
 * read.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Blurs bitmaps in plain Java: a box blur over the pixels (horizontal then vertical pass), then
 * the lightness is added to each colour channel.
 */
public final class BlurUtils {
    public static final int DEFAULT_RADIUS = 10;
    public static final int DEFAULT_LIGHTNESS = -20;
    public static final int DEFAULT_MODE = DEFAULT_LIGHTNESS;

    private BlurUtils() {
    }

    public static Bitmap blur(Context context, Bitmap bitmap) {
        return blur(context, bitmap, DEFAULT_RADIUS, DEFAULT_LIGHTNESS);
    }

    /**
     * Returns a new blurred bitmap, or null when there is nothing to blur.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius, int lightness) {
        // A recycled or zero-sized bitmap can't be read, so null is returned instead of throwing.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // A negative radius becomes 0, and then each pass copies the pixels unchanged, since every
        // window holds one pixel.
        int r = Math.max(0, radius);
        // Two buffers take turns: the row pass reads pixels and writes tmp, and the column pass
        // reads tmp and writes back into pixels.
        int[] tmp = new int[w * h];
        boxPass(pixels, tmp, w, h, r, true);
        boxPass(tmp, pixels, w, h, r, false);
        if (lightness != 0) {
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                // Example: lightness -20 turns a red of 15 into 0 (clamped from -5) and a red of
                // 200 into 180; alpha keeps its value.
                pixels[i] = Color.argb(Color.alpha(p), clamp(Color.red(p) + lightness),
                        clamp(Color.green(p) + lightness), clamp(Color.blue(p) + lightness));
            }
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            // The cost grows with radius, since each output pixel sums up to 2r+1 inputs in each
            // pass.
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is cut at the edges, so fewer pixels are averaged near a border and n
                // counts them, always at least 1. Example: radius 10 at i = 0 averages indices 0
                // to 10, which is 11 pixels.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int p = horizontal ? in[line * w + k] : in[k * w + line];
                    a += Color.alpha(p);
                    red += Color.red(p);
                    g += Color.green(p);
                    b += Color.blue(p);
                    n++;
                }
                int idx = horizontal ? line * w + i : i * w + line;
                // Integer division truncates, so the averages round down.
                out[idx] = Color.argb(a / n, red / n, g / n, b / n);
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
