/*
 * Checks a captured url and body and, when a logger is configured, logs them as a timestamped
 * capture record under the network capture tags.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkcapture;

import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.xmnetmonitor.networkperformance.PerformanceConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class NetworkCaptureReporter {

    /**
     * Report a captured network message.
     *
     * @param url         url
     * @param jsonMessage body
     */
    public static void report(String url, String jsonMessage) {
        AppMethodBeat.i(4982);
        // TextUtils.isEmpty treats null and "" alike, so a missing url or body drops the report
        // silently.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(jsonMessage)) {
            AppMethodBeat.o(4982);
            return;
        }
        // The logger is read on each call, so reports made while it is null are dropped, not
        // queued.
        IModuleLogger logger = PerformanceConfig.getInstance().logger;
        if (logger != null) {
            logger.log("network", "apm", "network_capture", new NetworkCaptureModel(url, jsonMessage));
        }
        AppMethodBeat.o(4982);
    }
}
