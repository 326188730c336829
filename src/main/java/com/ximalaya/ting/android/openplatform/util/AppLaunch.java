/*
 * Prepares per-launch state. It clears sessionStarted, loads the "is_first_active" flag from
 * shared preferences, then reads the channel through DeviceUtil.getChannel and hands it to
 * DeviceActivator and SecureStorage under the key "xm_clip_for_play".
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.openplatform.manager.activation.DeviceActivator;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class AppLaunch {

    public static Boolean firstActiveCache = null;
    public static boolean isFirstActive = false;
    public static boolean sessionStarted = false;

    public static void initSession(Context context) {
        AppMethodBeat.i(40360);
        sessionStarted = false;
        // Once the flag is true it is never re-read, so later calls keep it true whatever is
        // stored. An absent key reads as true.
        if (!isFirstActive) {
            isFirstActive = SharedPreferencesUtil.getInstance(context).getBoolean("is_first_active", true);
        }
        // The resolved name (the preinstall/APK channel) is both set on DeviceActivator and
        // persisted.
        String companyName = DeviceUtil.getChannel(context);
        DeviceActivator.getInstance().companyName = companyName;
        SecureStorage.getInstance(context).putEncryptedString("xm_clip_for_play", companyName);
        AppMethodBeat.o(40360);
    }
}
