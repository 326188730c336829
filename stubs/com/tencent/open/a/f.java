// Stand-in for the QQ SDK's log (the QQ SDK is not on Maven Central): b debug, c info, d warn,
// e error, to logcat.
package com.tencent.open.a;

import android.util.Log;

public class f {
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
