/*
 * Keeps one LogImp in a volatile field and forwards each static call to it.
 */
package com.ximalaya.ting.android.xmlog.manager;

/**
 * Static front of the log appender: records go to the implementation set by {@link #setLogImp};
 * before that they are dropped.
 */
public class Log {
    public interface LogImp {
        void logD(String tag, String msg);

        void logE(String tag, String msg);

        void appenderFlush(boolean isSync);

        void appenderClose();
    }

    /**
     * volatile, so a setLogImp on one thread is seen by callers on other threads; a null value
     * drops every call.
     */
    private static volatile LogImp logImp;

    public static void setLogImp(LogImp imp) {
        logImp = imp;
    }

    public static void d(String tag, String msg) {
        // The field is read once into a local, so a concurrent setLogImp(null) between the check
        // and the call cannot cause a NullPointerException.
        LogImp imp = logImp;
        if (imp != null) {
            imp.logD(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.logE(tag, msg);
        }
    }

    public static void appenderFlush(boolean isSync) {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderFlush(isSync);
        }
    }

    public static void appenderClose() {
        LogImp imp = logImp;
        if (imp != null) {
            imp.appenderClose();
        }
    }
}
