/*
 * Holds device values in static fields shared by every caller in the process, so each is computed
 * once and reused. Screen size is measured by updateScreenSize and the uuid lazily by getUuid.
 * pixelRatio and appVersion are public and are filled in directly by callers such as
 * DeviceInfoHandler.
 */
package com.ximalaya.ting.android.openplatform.jssdk.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class DeviceInfoCache {
    public static int screenWidth;
    public static int screenHeight;
    public static String pixelRatio;
    public static String appVersion;
    private static String uuid;

    @SuppressLint("NewApi")
    public static void updateScreenSize() {
        AppMethodBeat.i(40770);
        // The method measures only while either dimension is zero, so once both are set the call
        // does nothing and the values stay as first measured.
        if (screenWidth == 0 || screenHeight == 0) {
            WindowManager windowManager = (WindowManager) OpenPlatform.getApplication().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // On API 13 and later Display.getSize fills a Point, and older versions fall back to
            // the deprecated getWidth and getHeight.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                display.getSize(point);
                screenWidth = point.x;
                screenHeight = point.y;
                AppMethodBeat.o(40770);
                return;
            }

            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        AppMethodBeat.o(40770);
    }

    public static String getUuid(){
        AppMethodBeat.i(40771);
        // A null or empty uuid triggers a new lookup, so a lookup that returned empty is tried
        // again on the next call.
        if(TextUtils.isEmpty(uuid)){
            uuid = DeviceUtil.getUuid(OpenPlatform.getApplication());
        }
        AppMethodBeat.o(40771);
        return uuid;
    }

}
