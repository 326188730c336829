/*
 * Reads the current screen size in pixels from the application's display metrics, fetching them
 * afresh on every call.
 */
package com.ximalaya.ting.android.xmriskdatacollector.util;

import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class ScreenUtils {

    /**
     * Width and height follow the current orientation, so the two values swap when the device
     * rotates.
     */
    public static int getScreenWidth() {
        DisplayMetrics metrics = SystemUtils.getApplication().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = SystemUtils.getApplication().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }
}
