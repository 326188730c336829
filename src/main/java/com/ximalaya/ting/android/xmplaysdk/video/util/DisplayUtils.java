/*
 * Converts density-independent pixels to pixels and reads the default display's width.
 */
package com.ximalaya.ting.android.xmplaysdk.video.util;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.WindowManager;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class DisplayUtils {
    public static int dpToPx(Context context, float dp) {
        AppMethodBeat.i(41271);
        // Unit 1 is dip; the cast truncates, so 3 dp at density 1.5 gives 4.5 and returns 4.
        int px = (int) TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
        AppMethodBeat.o(41271);
        return px;
    }

    public static int getScreenWidth(Context context) {
        AppMethodBeat.i(41272);
        // A missing context or window service yields 1, not 0, so the result is never zero on
        // these paths.
        if (context == null) {
            AppMethodBeat.o(41272);
            return 1;
        }
        WindowManager wm = (WindowManager) context.getSystemService("window");
        if (wm == null) {
            AppMethodBeat.o(41272);
            return 1;
        }
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        int i = size.x;
        AppMethodBeat.o(41272);
        return i;
    }
}
