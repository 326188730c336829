/*
 * Sends analytics events: reportEvent first asks isOverseas whether to skip the event. It then
 * turns the string map into JSON object text with toJson and passes that text, with the event
 * name, to EventReporter.onEvent. A single shared instance is created lazily by getInstance under
 * a static lock. Each method brackets its body with AppMethodBeat.i and AppMethodBeat.o using the
 * same number, and every return or throw path calls o before leaving.
 */
package com.huawei.hms.support.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.analytics.sdk.event.EventReporter;
import com.huawei.hms.c.g;
import com.huawei.hms.support.log.a_2;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {
    private static AnalyticsHelper instance;
    private static final Object lock;

    static {
        AppMethodBeat.i(28587);
        lock = new Object();
        AppMethodBeat.o(28587);
    }

    public static AnalyticsHelper getInstance() {
        AnalyticsHelper analyticsHelper;
        AppMethodBeat.i(28583);
        // Creation and read both happen inside the lock, so concurrent first calls all get the
        // same instance.
        synchronized (lock) {
            try {
                if (instance == null) {
                    instance = new AnalyticsHelper();
                }
                analyticsHelper = instance;
            } catch (Throwable th) {
                AppMethodBeat.o(28583);
                throw th;
            }
        }
        AppMethodBeat.o(28583);
        return analyticsHelper;
    }

    public void reportEvent(Context context, String str, Map<String, String> map) {
        AppMethodBeat.i(28584);
        if (isOverseas()) {
            AppMethodBeat.o(28584);
            return;
        }
        String toJson = toJson(map);
        // A null map gives null here, and no event is sent; an empty map gives "{}", which is
        // still sent.
        if (!TextUtils.isEmpty(toJson)) {
            EventReporter.onEvent(context, str, toJson);
        }
        AppMethodBeat.o(28584);
    }

    private String toJson(Map<String, String> map) {
        AppMethodBeat.i(28585);
        if (map == null) {
            AppMethodBeat.o(28585);
            return null;
        }
        JSONObject jSONObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                jSONObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            a_2.d("HiAnalyticsUtil", "AnalyticsHelper create json exception" + e.getMessage());
        }
        String jSONObject2 = jSONObject.toString();
        AppMethodBeat.o(28585);
        return jSONObject2;
    }

    // Events are only reported on China ROMs.
    public boolean isOverseas() {
        AppMethodBeat.i(28586);
        // Returns false, letting reportEvent go ahead, only when g.a() is true; otherwise every
        // event is dropped.
        if (g.a()) {
            AppMethodBeat.o(28586);
            return false;
        }
        a_2.a("HiAnalyticsUtil", "not ChinaROM ");
        AppMethodBeat.o(28586);
        return true;
    }
}
