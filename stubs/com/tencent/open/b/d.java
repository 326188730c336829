// Stand-in for the QQ SDK's event report (the QQ SDK is not on Maven Central): a() the reporter,
// a(...) records one check event; the report goes to logcat, no server is called.
package com.tencent.open.b;

import android.util.Log;

public class d {
    private static final d instance = new d();

    public static d a() {
        return instance;
    }

    public static void a(int result, String event, String code, String appId, String type, long time, String detail) {
        Log.i("openSDK_LOG.Report", event + " result=" + result + " code=" + code + " appid=" + appId
                + " type=" + type + " time=" + time + " " + detail);
    }
}
