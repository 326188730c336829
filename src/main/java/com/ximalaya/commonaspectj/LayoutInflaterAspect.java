/*
 * Wraps layout inflation as AspectJ around-advice: it times the original call, and when the result
 * is a View inflated from a non-zero integer layout id, it tags the view with that id and reports
 * it to InflateMonitor. A single instance is built during class initialization and served by
 * getInstance.
 */
package com.ximalaya.commonaspectj;

import android.os.SystemClock;
import android.view.View;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 记录布局 inflate 的耗时，并在 View 上标记布局 id
 */
public final class LayoutInflaterAspect {
    String tag = "LayoutInflaterAgent";
    private static Throwable initError;
    public static LayoutInflaterAspect INSTANCE;

    static {
        AppMethodBeat.i(15593);
        try {
            INSTANCE = new LayoutInflaterAspect();
            AppMethodBeat.o(15593);
        } catch (Throwable th) {
            // A failure here leaves INSTANCE null; getInstance then throws NoAspectBoundException
            // carrying this cause.
            initError = th;
            AppMethodBeat.o(15593);
        }
    }

    public static LayoutInflaterAspect getInstance() {
        AppMethodBeat.i(15592);
        LayoutInflaterAspect instance = INSTANCE;
        if (instance != null) {
            AppMethodBeat.o(15592);
            return instance;
        }
        NoAspectBoundException exception = new NoAspectBoundException("com.ximalaya.commonaspectj.LayoutInflaterAgent", initError);
        AppMethodBeat.o(15592);
        throw exception;
    }

    public static Object aroundLayoutInflate(ProceedingJoinPoint joinPoint) throws Throwable {
        AppMethodBeat.i(15591);
        Object result;
        try {
            long uptimeMillis = SystemClock.uptimeMillis();
            result = joinPoint.proceed(joinPoint.getArgs());
            View view = null;
            int layoutId = 0;
            if (result instanceof View) {
                view = (View) result;
                joinPoint.getArgs();
                // Only the first argument is read as the layout id; any other argument shape
                // leaves layoutId at 0.
                if (joinPoint.getArgs().length > 0) {
                    Object obj = joinPoint.getArgs()[0];
                    if (obj instanceof Integer) {
                        layoutId = (Integer) obj;
                    }
                }
            }
            // Both conditions must hold to tag and notify; e.g. a start uptime of 1000 ms and an
            // end of 1012 ms report a cost of 12 ms.
            if (view != null && layoutId != 0) {
                view.setTag(R.id.common_key_mark_inflate_layout_name, Integer.valueOf(layoutId));
                InflateMonitor.notifyInflated(view, layoutId, SystemClock.uptimeMillis() - uptimeMillis);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(15591);
            throw e;
        }
        AppMethodBeat.o(15591);
        return result;
    }
}
