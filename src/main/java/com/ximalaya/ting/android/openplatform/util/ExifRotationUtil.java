/*
 * Holds two unrelated helpers. The dialog flag is volatile, so a write from one thread is seen by
 * reads on others. The rotation lookup opens the file on every call and caches nothing.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Whether a DialogBuilder dialog is on screen; DialogBuilder sets it on show and dismiss. And the
 * rotation an image file's EXIF orientation asks for.
 */
public final class ExifRotationUtil {

    /**
     * Written only through setDialogShowing.
     */
    private static volatile boolean dialogShowing;

    private ExifRotationUtil() {
    }

    public static void setDialogShowing(boolean showing) {
        dialogShowing = showing;
    }

    /** Degrees (0, 90, 180 or 270) to turn the image clockwise; 0 when unknown or unreadable. */
    public static int getRotation(String path) {
        try {
            // A missing tag defaults to ORIENTATION_NORMAL and so gives 0; mirrored and transposed
            // orientations also fall to 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // Only IOException is caught here; any other exception from ExifInterface goes to the
            // caller.
            return 0;
        }
    }
}
