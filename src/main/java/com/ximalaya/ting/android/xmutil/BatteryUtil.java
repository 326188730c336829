/*
 * Reads battery level and charging state from the sticky ACTION_BATTERY_CHANGED broadcast;
 * registering a null receiver only returns the last sticky intent, so nothing needs unregistering.
 */
package com.ximalaya.ting.android.xmutil;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.annotation.Keep;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

@Keep
public class BatteryUtil {

    /**
     * 获取当前手机电量
     * android.intent.action.BATTERY_CHANGED
     */
    public static int getBatteryLevel(Context context) {
        AppMethodBeat.i(36267);
        if (context == null) {
            AppMethodBeat.o(36267);
            return 0;
        }

        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            AppMethodBeat.o(36267);
            return 0;
        }

        // EXTRA_LEVEL is the raw level, not scaled by EXTRA_SCALE here; a missing extra or a null
        // context gives 0.
        int levelByBroadcast = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        AppMethodBeat.o(36267);
        return levelByBroadcast;
    }

    public static boolean getBatteryPlugged(Context context) {
        AppMethodBeat.i(36268);
        if (context == null) {
            AppMethodBeat.o(36268);
            return false;
        }

        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            AppMethodBeat.o(36268);
            return false;
        }

        // Any non-zero EXTRA_PLUGGED value, whether AC, USB or wireless, counts as plugged, and a
        // missing extra counts as not plugged.
        boolean plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        AppMethodBeat.o(36268);
        return plugged;
    }
}
