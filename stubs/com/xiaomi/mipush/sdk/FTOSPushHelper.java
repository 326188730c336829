/*
 * Stand-in for MiPush's vivo assemble helper (vendor push service): keeps the vivo token handed
 * up (MiPushClient sends it with the next register result), the need-register flag, and clicks.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

public class FTOSPushHelper {
    static volatile String uploadedToken;
    static volatile boolean needRegister;
    static volatile Map<String, String> lastClickParams;

    public static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void setNeedRegister(boolean need) {
        needRegister = need;
    }

    public static void uploadToken(Context context, String token) {
        uploadedToken = token;
    }

    public static void notifyFTOSNotificationClicked(Context context, Map<String, String> params) {
        lastClickParams = params == null ? null : new HashMap<>(params);
    }
}
