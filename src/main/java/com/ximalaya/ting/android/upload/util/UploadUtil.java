/*
 * Upload gate that delegates entirely to NetworkUtils2, so it also answers true without a context.
 */
package com.ximalaya.ting.android.upload.util;

public final class UploadUtil {
    private UploadUtil() {
    }

    /** Uploading is possible while the network is. */
    public static boolean isAvailable() {
        return NetworkUtils2.isNetworkAvailable();
    }
}
