/*
 * A FrameLayout that draws its children normally and then writes a debug trace entry each time it
 * finishes a draw pass.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmtrace.net.TraceLog;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class TopContainerView extends FrameLayout {
    protected TopContainerView(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        AppMethodBeat.i(5773);
        // The super call comes first, so the log entry is written only after all children have
        // been drawn.
        super.dispatchDraw(canvas);
        TraceLog.debug("TopContainerView", "绘制完成 -------");
        AppMethodBeat.o(5773);
    }
}
