/*
 * Wraps android.util.Log behind one process-wide minimum level; a message is written only when its
 * priority is at or above that level.
 */
package com.ximalaya.ting.android.xmtrace.net;

import android.util.Log;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class TraceLog {
    /**
     * Integer.MAX_VALUE is above every Log priority constant, so nothing is logged until setLevel
     * lowers it.
     */
    private static int level = Integer.MAX_VALUE;

    public static void setLevel(int level) {
        TraceLog.level = level;
    }

    /**
     * Example: after setLevel(Log.WARN), which is 5, only warn (5) and error (6) pass; verbose
     * (2), debug (3) and info (4) are dropped.
     */
    private static boolean isLoggable(int level) {
        return TraceLog.level <= level;
    }

    public static void verbose(String tag, String msg) {
        AppMethodBeat.i(5337);
        if (isLoggable(Log.VERBOSE)) {
            // Only this method passes msg unchanged; the others wrap it in String.valueOf, which
            // turns a null msg into "null".
            Log.v(tag, msg);
        }
        AppMethodBeat.o(5337);
    }

    public static void debug(String tag, String msg) {
        AppMethodBeat.i(5338);
        if (isLoggable(Log.DEBUG)) {

            Log.d(tag, String.valueOf(msg));
        }
        AppMethodBeat.o(5338);
    }

    public static void info(String tag, String msg) {
        AppMethodBeat.i(5339);
        if (isLoggable(Log.INFO)) {

            Log.i(tag, String.valueOf(msg));
        }
        AppMethodBeat.o(5339);
    }

    public static void warn(String tag, String msg) {
        AppMethodBeat.i(5340);
        if (isLoggable(Log.WARN)) {

            Log.w(tag, String.valueOf(msg));
        }
        AppMethodBeat.o(5340);
    }

    public static void error(String tag, String msg) {
        AppMethodBeat.i(5341);
        if (isLoggable(Log.ERROR)) {

            Log.e(tag, String.valueOf(msg));
        }
        AppMethodBeat.o(5341);
    }
}
