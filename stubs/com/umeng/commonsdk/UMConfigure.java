// Stand-in for the Umeng analytics SDK's configuration entry (an outside service): records the
// set-up in memory; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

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
}
