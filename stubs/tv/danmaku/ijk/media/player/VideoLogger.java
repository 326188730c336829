// Stand-in for the ijkplayer fork's logger (ijkplayer is not served): writes to android.util.Log
// while Constants.isDebug is on.
package tv.danmaku.ijk.media.player;

import android.util.Log;

public final class VideoLogger {
    private VideoLogger() {
    }

    public static void d(String tag, String msg) {
        if (Constants.isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Constants.isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
