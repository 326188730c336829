/*
 * Decides once, in the constructor, whether a device key falls inside the sample.
 */
package com.ximalaya.ting.android.xmtrace.model;

import org.json.JSONObject;

/**
 * A sampling rule ({"rate": n, "base": m}): a device is in the sample when its key modulo base is
 * below rate. Missing fields keep every device in (rate = base = 100).
 */
public class SampleTraceData {
    public int rate;
    public int base;
    public boolean inSamplingRange;

    public SampleTraceData(JSONObject json, int key) {
        base = json == null ? 100 : json.optInt("base", 100);
        rate = json == null ? base : json.optInt("rate", base);
        // For example, with base 100 and rate 10, key 12345 gives 45 and is out, while key -7
        // gives 7 and is in. A base of 0 or below puts every device in and avoids dividing by
        // zero.
        inSamplingRange = base <= 0 || Math.abs(key % base) < rate;
    }
}
