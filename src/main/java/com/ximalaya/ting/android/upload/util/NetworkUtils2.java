/*
 * Reports whether a network is connected by asking ConnectivityManager through the app context
 * that ObjectUploadManager holds.
 */
package com.ximalaya.ting.android.upload.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ximalaya.ting.android.upload.ObjectUploadManager;

public final class NetworkUtils2 {
    private NetworkUtils2() {
    }

    /** Whether the device has a connected network; true when it cannot be asked. */
    public static boolean isNetworkAvailable() {
        Context context = ObjectUploadManager.appContext;
        // Without a context the answer is true, so callers go ahead as if online.
        if (context == null) {
            return true;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            // With no active network, or with one that is still connecting, the answer is false.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return true;
        }
    }
}
