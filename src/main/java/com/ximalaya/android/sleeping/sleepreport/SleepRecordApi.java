/*
 * Posts a map of sleep-record fields to the sleep audio record endpoint under the configured base
 * URL and hands the response body back to the caller's callback as a plain string.
 */
package com.ximalaya.android.sleeping.sleepreport;

import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public final class SleepRecordApi {
    public static long lastRecordTime;

    public static void uploadSleepRecord(Map<String, String> params, IDataCallBack<String> callBack) {
        AppMethodBeat.i(1529);
        // An empty map returns before any request is built, so the callback is never called in
        // that case.
        if (params.size() == 0) {
            AppMethodBeat.o(1529);
            return;
        }
        // The config instance is fetched and discarded, so the singleton exists before the static
        // base URL is read.
        UrlConfig.getInstance();
        CommonRequestM.basePostRequest(UrlConfig.getBaseUrl() + "head-space-app-explore/sleepAudioRecord", params, callBack, new CommonRequestM.ResponseParser() {

            @Override // com.ximalaya.ting.android.openplatform.request.CommonRequestM.ResponseParser
            public final Object success(String str) throws Exception {
                return str;
            }
        });
        AppMethodBeat.o(1529);
    }
}
