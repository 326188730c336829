/*
 * Screen and density helpers plus two per-process caches backed by SharedPreferencesUtil. One
 * cache holds a status bar height read by reflection and persisted; the other holds an app start
 * counter that decides whether this is the first launch. Pixel conversions round by adding 0.5
 * before truncating. Most methods return a fixed fallback for a null context instead of failing.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

public final class DisplayUtil extends BaseUtil{
    /**
     * A null context assumes density 1.5. Example: 10dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dp2px(Context context, float dpValue) {
        AppMethodBeat.i(40731);
        if (context == null) {
            AppMethodBeat.o(40731);
            return (int) (dpValue * 1.5);
        }
        float scale = context.getResources().getDisplayMetrics().density;
        AppMethodBeat.o(40731);
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Converts 12sp to pixels with scaledDensity, so the user's font scale counts. A null context
     * gives 18, which is 12 at the 1.5 fallback density. Example: scaledDensity 3 gives 36.5,
     * truncated to 36.
     */
    public static int getDefaultTextSize(Context context) {
        AppMethodBeat.i(40732);
        if (context == null) {
            AppMethodBeat.o(40732);
            return 18;
        }

        float scale = context.getResources().getDisplayMetrics().scaledDensity;

        float dpValue = 12.0f;
        int px = (int) (dpValue * scale + 0.5f);
        AppMethodBeat.o(40732);

        return px;
    }

    /**
     * A non-Activity context prefers the current activity's WindowManager. An Activity context, or
     * no current activity, falls back to the context's WINDOW_SERVICE, so callers must pass a
     * non-null context.
     */
    private static WindowManager getWindowManager(Context context) {
        AppMethodBeat.i(40733);
        WindowManager windowManager = null;
        if (!(context instanceof Activity)) {
            Activity currentActivity = OpenPlatform.getCurrentActivity();
            if (currentActivity != null) {
                windowManager = currentActivity.getWindowManager();
            }
        }

        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        AppMethodBeat.o(40733);
        return windowManager;
    }

    public static int getScreenWidth(Context context) {
        AppMethodBeat.i(40734);
        // Returns 1 rather than 0 when no context or WindowManager is available.
        int screenWidth = 1;
        if (context == null) {
            AppMethodBeat.o(40734);
            return screenWidth;
        }

        WindowManager wm = getWindowManager(context);

        if (wm == null) {
            AppMethodBeat.o(40734);
            return screenWidth;
        }

        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        screenWidth = point.x;

        AppMethodBeat.o(40734);
        return screenWidth;
    }

    /**
     * Uses the same lookup and fallback of 1 as getScreenWidth, but takes the y size.
     */
    public static int getScreenHeight(Context context) {
        AppMethodBeat.i(40735);
        int screenHeight = 1;
        if (context == null) {
            AppMethodBeat.o(40735);
            return screenHeight;
        }

        WindowManager wm = getWindowManager(context);

        if (wm == null) {
            AppMethodBeat.o(40735);
            return screenHeight;
        }

        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        screenHeight = point.y;
        AppMethodBeat.o(40735);
        return screenHeight;
    }

    /**
     * Public cache in which 0 means unknown, so a zero result is looked up again on every call.
     */
    public static int statusBarHeight = 0;
    /**
     * Keeps a found height from being written to preferences more than once per process.
     */
    private static boolean statusBarHeightSaved = false;

    public static int getStatusBarHeight(Context context) {
        AppMethodBeat.i(40736);
        if (context == null) {
            AppMethodBeat.o(40736);
            return 0;
        }

        if (statusBarHeight != 0) {
            int i = statusBarHeight;
            AppMethodBeat.o(40736);
            return i;
        }

        try {
            // Reads the id of the framework's internal status_bar_height dimen by reflection. Any
            // failure leaves the height at 0.
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no value from reflection, falls back to the height persisted by an earlier run, or
        // 0.
        if (statusBarHeight == 0) {
            statusBarHeight = SharedPreferencesUtil.getInstance(context).getInt("status_bar_height", 0);
        } else if (!statusBarHeightSaved) {
            statusBarHeightSaved = true;
            SharedPreferencesUtil.getInstance(context).saveInt("status_bar_height", statusBarHeight);
        }

        int i = statusBarHeight;

        AppMethodBeat.o(40736);
        return i;
    }

    /**
     * Takes bytes per second. Example: 3,145,728 becomes 3072 KB, which is above 1024, giving
     * '3.0MB/s'. 512,000 becomes 500 KB and gives '500.0KB/s'. Exactly 1024 KB stays in KB as
     * '1024.0KB/s'.
     */
    public static String formatSpeed(double byte2Kb){
        AppMethodBeat.i(40737);
        double model_double = 1024;
        byte2Kb /= model_double;
        String rultValue="";
        if(byte2Kb > model_double) {
            double byte2mb = byte2Kb / model_double;
            DecimalFormat df = new DecimalFormat("0.0");
            rultValue = df.format(byte2mb)+"MB/s";
            Logger.e("byteToMb", "1");
        } else {
            DecimalFormat df = new DecimalFormat("0.0");
            rultValue = df.format(byte2Kb)+"KB/s";
            Logger.e("byteToMb", "2");
        }
        Logger.e("byteToMb", rultValue);
        AppMethodBeat.o(40737);
        return rultValue;
    }

    public static boolean firstLaunchChecked = false;

    private static int startCount = 0;

    /**
     * 判断是否是首次安装
     */
    public synchronized static boolean isFirstLaunch(Context context) {
        // Only the first call in a process reads and increments the stored app_start_count. Later
        // calls reuse the cached count, so the answer stays the same for the whole process. For
        // example, a stored 0 returns true and stores 1, and the next process reads 1 and returns
        // false. The method is synchronized, so concurrent first calls count only one start.
        AppMethodBeat.i(40738);
        boolean isFirstLaunch = false;

        if (!firstLaunchChecked) {
            SharedPreferencesUtil sharePref = SharedPreferencesUtil.getInstance(context);
            startCount = sharePref.getInt("app_start_count", 0);
            sharePref.saveInt("app_start_count", startCount + 1);
            firstLaunchChecked = true;
            isFirstLaunch = startCount == 0 ? true : false;
        } else {
            isFirstLaunch = startCount == 0 ? true : false;
        }

        AppMethodBeat.o(40738);
        return isFirstLaunch;
    }

    private static String tag;

}
