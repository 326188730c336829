/*
 * Static logging front end for the downloader that passes messages to android.util.Log only when
 * their priority meets the threshold in level. The threshold numbers match the Log priority
 * constants, from 2 for verbose up to 6 for error. Every method except verbose sends its tag
 * through buildTag first.
 */
package com.ss.android.socialbase.downloader.c;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class DownloadLogger {
    /**
     * The default of 4 lets info, warn and error through and drops debug and verbose until
     * setLevel lowers it.
     */
    private static int level = 4;
    private static LogListener listener;

    public static abstract class LogListener {
    }

    public static void setLevel(int newLevel) {
        level = newLevel;
    }

    /**
     * True for a level of 3 or lower, the same test debug applies before logging.
     */
    public static boolean isDebugEnabled() {
        return level <= 3;
    }

    public static void verbose(String tag, String message) {
        AppMethodBeat.i(22876);
        if (level <= 2) {
            // Verbose hands the caller's tag to Log unchanged, without the Downloader- prefix.
            Log.v(tag, message);
        }
        if (listener != null) {
            buildTag(tag);
        }
        AppMethodBeat.o(22876);
    }

    public static void debugWithDefaultTag(String message) {
        AppMethodBeat.i(22877);
        debug("DownloaderLogger", message);
        AppMethodBeat.o(22877);
    }

    /**
     * Null or empty tags fall back to DownloaderLogger; a tag of Net, for example, becomes
     * Downloader-Net.
     */
    private static String buildTag(String tag) {
        AppMethodBeat.i(22878);
        if (!TextUtils.isEmpty(tag)) {
            tag = "Downloader-".concat(String.valueOf(tag));
            AppMethodBeat.o(22878);
            return tag;
        }
        AppMethodBeat.o(22878);
        return "DownloaderLogger";
    }

    public static void debug(String tag, String message) {
        AppMethodBeat.i(22879);
        // A null message returns before any level check; verbose and errorWithCause have no such
        // check.
        if (message == null) {
            AppMethodBeat.o(22879);
            return;
        }
        if (level <= 3) {
            Log.d(buildTag(tag), message);
        }
        if (listener != null) {
            buildTag(tag);
        }
        AppMethodBeat.o(22879);
    }

    public static void info(String tag, String message) {
        AppMethodBeat.i(22880);
        if (message == null) {
            AppMethodBeat.o(22880);
            return;
        }
        if (level <= 4) {
            Log.i(buildTag(tag), message);
        }
        if (listener != null) {
            buildTag(tag);
        }
        AppMethodBeat.o(22880);
    }

    public static void warn(String tag, String message) {
        AppMethodBeat.i(22881);
        if (message == null) {
            AppMethodBeat.o(22881);
            return;
        }
        if (level <= 5) {
            Log.w(buildTag(tag), message);
        }
        if (listener != null) {
            buildTag(tag);
        }
        AppMethodBeat.o(22881);
    }

    public static void error(String tag, String message) {
        AppMethodBeat.i(22882);
        if (message == null) {
            AppMethodBeat.o(22882);
            return;
        }
        if (level <= 6) {
            Log.e(buildTag(tag), message);
        }
        if (listener != null) {
            buildTag(tag);
        }
        AppMethodBeat.o(22882);
    }

    /**
     * Unlike error, this does not filter a null message, and it passes the throwable to Log so its
     * stack trace is logged with the message.
     */
    public static void errorWithCause(String tag, String message, Throwable throwable) {
        AppMethodBeat.i(22883);
        if (level <= 6) {
            Log.e(buildTag(tag), message, throwable);
        }
        if (listener != null) {
            buildTag(tag);
        }
        AppMethodBeat.o(22883);
    }
}
