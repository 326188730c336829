/* Stand-in for the Flutter ad plugin's display helper (com.unionad.plugin), not served anywhere. */
package com.unionad.plugin;

import android.content.Context;

public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
