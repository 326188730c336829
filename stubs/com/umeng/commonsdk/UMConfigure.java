// Stand-in for the Umeng analytics SDK's configuration entry (an outside service): records the
// set-up in memory; nothing is sent anywhere. getOaid stands in for the device's anonymous
// advertising id service: it answers with an id made once on this device and kept in its own
// preferences.
package com.umeng.commonsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.util.UUID;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static String appKey;
    private static String channel;
    private static boolean logEnabled;

    public static synchronized void init(Context context, String key, String appChannel, int deviceType, String pushSecret) {
        appKey = key;
        channel = appChannel;
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static synchronized boolean isInit() {
        return appKey != null;
    }

    public static synchronized String getChannel() {
        return channel;
    }

    public static void getOaid(Context context, OnGetOaidListener listener) {
        if (listener == null) {
            return;
        }
        String oaid = null;
        if (context != null) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences("umeng_oaid_standin", Context.MODE_PRIVATE);
            synchronized (UMConfigure.class) {
                oaid = sp.getString("oaid", null);
                if (oaid == null) {
                    oaid = UUID.randomUUID().toString();
                    sp.edit().putString("oaid", oaid).apply();
                }
            }
        }
        listener.onGetOaid(oaid);
    }
}
