/*
 * A single static flag, false until setDebug changes it; FpsTrace reads it through isDebug once
 * per sample window.
 */
package com.ximalaya.ting.android.apm.trace;

/** Process-wide debug switch of the FPS module: FpsTrace logs to logcat while it is on. */
public final class FpsDebugSwitch {
    private static boolean debug;

    private FpsDebugSwitch() {
    }

    public static void setDebug(boolean debug) {
        FpsDebugSwitch.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
