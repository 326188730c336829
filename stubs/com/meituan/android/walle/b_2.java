/*
 * Stand-in for the Walle channel reader's result (outside library, not served):
 * the channel and the other key/value pairs written next to it in the APK.
 */
package com.meituan.android.walle;

import java.util.Map;

public final class b_2 {
    public final String a;
    public final Map<String, String> b;

    public b_2(String channel, Map<String, String> extraInfo) {
        this.a = channel;
        this.b = extraInfo;
    }
}
