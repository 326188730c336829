/*
 * Declares a single method through which an implementer supplies a Bitmap.
 */
package com.ximalaya.android.sleeping.flutter.channels.svg.svgaplayer;

import android.graphics.Bitmap;

public interface BitmapProvider {
    Bitmap toBitmap();
}
