/*
 * Gets the screen size and converts dp to px. Both size getters return 1 when the context or
 * window manager is missing. Each method pairs an AppMethodBeat.i call with an AppMethodBeat.o
 * call of the same id on every return path.
 */
package com.ximalaya.ting.android.tool.risk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Screen Util
 *
 */
public class RiskVerifyScreenUtil {

    /**
     * Returns the x of Display.getSize. That is the width of the display area the app may use,
     * which can be smaller than the physical panel.
     */
    public static int getScreenWidth(Context context){
        AppMethodBeat.i(2927);
        if (context == null) {
            AppMethodBeat.o(2927);
            return 1;
        }
        WindowManager windowManager = getWindowManagerForActivity(context);
        if(windowManager == null) {
            AppMethodBeat.o(2927);
            return 1;
        }
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int screenWidth = point.x;
        AppMethodBeat.o(2927);
        return screenWidth;
    }

    public static int getScreenHeight(Context context){
        AppMethodBeat.i(2928);
        if (context == null) {
            AppMethodBeat.o(2928);
            return 1;
        }
        WindowManager windowManager = getWindowManagerForActivity(context);
        if(windowManager == null) {
            AppMethodBeat.o(2928);
            return 1;
        }

        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        int screenHeight = point.y;
        AppMethodBeat.o(2928);
        return screenHeight;
    }

    /**
     * Uses an Activity's own window manager when it has one, and otherwise asks the context for
     * the window service.
     */
    private static WindowManager getWindowManagerForActivity(Context context) {
        AppMethodBeat.i(2929);
        WindowManager windowManager = null;
        if(context instanceof Activity){
            Activity activity = (Activity) context;
            if(activity!=null)
                windowManager = activity.getWindowManager();
        }
        if(windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        AppMethodBeat.o(2929);
        return windowManager;
    }

    /**根据手机的分辨率从 dp 的单位 转成为 px(像素)*/
    public static int dp2px(Context context, float dpValue) {
        AppMethodBeat.i(2930);
        if (context == null) {
            AppMethodBeat.o(2930);
            // With no context, a density of 1.5 is assumed and the result is truncated, not
            // rounded: 3 dp gives 4.5, so 4 px.
            return (int) (dpValue * 1.5);
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5
        // + 0.5 = 5.0, so 5 px.
        int rtn = (int) (dpValue * scale + 0.5f);
        AppMethodBeat.o(2930);
        return rtn;
    }
}
