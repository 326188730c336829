/*
 * Process-wide ContextWrapper singleton created lazily around the first Context handed to init or
 * getInstance; contexts passed later are ignored. getCurrentInstance returns null until one of
 * those has run. The public flags initialized and isDebug are never written in this class.
 */
package com.ximalaya.android.sleepreport.utils;

import android.content.Context;
import android.content.ContextWrapper;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class SleepReportContext extends ContextWrapper {

    private static SleepReportContext instance;

    public static boolean initialized = false;

    public static boolean isDebug = false;

    public static void init(Context context) {
        getInstance(context);
    }

    public static SleepReportContext getInstance(Context context) {
        AppMethodBeat.i(15559);
        // Double-checked creation: the lock is taken only while no instance exists, and the inner
        // check stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (SleepReportContext.class) {
                if (instance == null) {
                    instance = new SleepReportContext(context);
                }
            }
        }
        SleepReportContext sleepReportContext = instance;
        AppMethodBeat.o(15559);
        return sleepReportContext;
    }

    public static SleepReportContext getCurrentInstance() {
        return instance;
    }


    /**
     * Wraps the given context as passed, without switching to its application context.
     */
    private SleepReportContext(Context base) {
        super(base);
    }
}
