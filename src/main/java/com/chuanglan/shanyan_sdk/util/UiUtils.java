/*
 * Shows a short Toast from any thread and converts dp values to pixels. showToast builds the toast
 * task once. It runs the task directly when called on the main thread and otherwise posts it to a
 * Handler on the main looper, so the Toast is always created on the main thread.
 */
package com.chuanglan.shanyan_sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * description: 在主线程弹出 Toast，dp 转 px
 */

public final class UiUtils {

    private static Handler mainHandler;

    private static final JoinPoint.StaticPart toastJoinPoint;

    static {
        AppMethodBeat.i(38491);
        Factory factory = new Factory("<Unknown>", UiUtils.class);
        toastJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "run", "com.chuanglan.shanyan_sdk.utils.c$1", "", "", "", "void"), 0);
        AppMethodBeat.o(38491);
    }

    public static void showToast(final Context context, final String message) {

        AppMethodBeat.i(38043);
        // Every call replaces the static handler with a new one bound to the main looper.
        mainHandler = new Handler(Looper.getMainLooper());

        Runnable toastRunnable = new Runnable() {
            @Override
            public void run() {

                AppMethodBeat.i(38490);
                // The call site is recorded before the toast is shown. The finally block makes the
                // exit markers run even if Toast throws.
                JoinPoint joinPoint = Factory.makeJP(toastJoinPoint, this, this);
                try {
                    CallLocationRecorder.getInstance();
                    CallLocationRecorder.recordCallSite(joinPoint);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                } finally {
                    CallLocationRecorder.getInstance();
                    AppMethodBeat.o(38490);
                }
            }
        };
        // Running inline on the main thread shows the toast at once rather than after messages
        // already queued.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            toastRunnable.run();
        } else {
            mainHandler.post(toastRunnable);
        }
        AppMethodBeat.o(38043);

    }

    public static int dpToPx(Context context, float dpValue) {
        AppMethodBeat.i(38042);
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. At density
        // 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
        int i = (int) (dpValue * scale + 0.5f);
        AppMethodBeat.o(38042);
        return i;
    }
}
