/*
 * Stores one process-wide Context, set by init and read by getAppContext, which returns null until
 * init has run.
 */
package com.ximalaya.ting.android.iomonitor.util;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the IO canary (set by ApmIOModule).
 */
public final class AppContextHolder {
    private static volatile Context sContext;

    private AppContextHolder() {
    }

    public static void init(Application application) {
        // Prefers the application context and falls back to the Application itself when that is
        // null. The field is volatile, so readers on other threads see the stored value.
        sContext = application.getApplicationContext() != null ? application.getApplicationContext() : application;
    }

    public static Context getAppContext() {
        return sContext;
    }
}
