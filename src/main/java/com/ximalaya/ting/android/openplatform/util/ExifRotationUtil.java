package com.ximalaya.ting.android.openplatform.util;

/**
 * Whether a DialogBuilder dialog is on screen; DialogBuilder sets it on show and dismiss.
 */
public final class ExifRotationUtil {

    private static volatile boolean dialogShowing;

    private ExifRotationUtil() {
    }

    public static void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }
}
