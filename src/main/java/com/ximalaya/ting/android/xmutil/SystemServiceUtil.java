/*
 * Wraps Context.getSystemService so that a null context or name, or an exception from the lookup,
 * gives null instead of propagating. The typed getters cast that result to their service class,
 * and copyToClipboard builds on the same lookup.
 */
package com.ximalaya.ting.android.xmutil;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

/**
 * System services looked up by name; each getter returns null when the context is null or the
 * lookup fails.
 */
public class SystemServiceUtil {
    public static Object getSystemService(Context context, String name) {
        if (context == null || name == null) {
            return null;
        }
        try {
            return context.getSystemService(name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null lookup result casts to null, so every typed getter returns null on the same inputs as
     * getSystemService.
     */
    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) getSystemService(context, Context.TELEPHONY_SERVICE);
    }

    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) getSystemService(context, Context.WIFI_SERVICE);
    }

    public static WindowManager getWindowManager(Context context) {
        return (WindowManager) getSystemService(context, Context.WINDOW_SERVICE);
    }

    public static CameraManager getCameraManager(Context context) {
        return (CameraManager) getSystemService(context, Context.CAMERA_SERVICE);
    }

    /** Puts the text on the clipboard; false when there is no clipboard or it refuses. */
    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(context, Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        try {
            // The clip carries the text as plain text with a null label; an exception from
            // setPrimaryClip becomes false instead of reaching the caller.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
