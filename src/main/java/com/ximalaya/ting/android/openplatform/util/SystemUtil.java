/*
 * Renders the activity's decor view into a new ARGB_8888 bitmap on the calling thread, and the
 * caller owns the returned bitmap.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Screen capture for shares that have no image of their own (ShareHelper, WeChatShareHelper).
 */
public final class SystemUtil {

    private SystemUtil() {
    }

    /** Draws the activity's window content into a bitmap of the window's size (at least 1x1). */
    public static Bitmap captureScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A view not yet laid out has width or height 0, which createBitmap rejects; Math.max
        // turns that case into a blank 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }
}
