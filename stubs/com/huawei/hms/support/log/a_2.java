package com.huawei.hms.support.log;

import android.util.Log;

/**
 * Stand-in for the HMS SDK's logger (obfuscated name kept as its callers write it; Huawei
 * repository only, not in the repo): a() logs at info level, d() at error level.
 */
public final class a_2 {
    private a_2() {
    }

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.e(tag, msg);
    }
}
