/*
 * A NativeResponse subtype that marks a response as statistics, so code holding a NativeResponse
 * can tell it apart with isStatisticsResponse.
 */
package com.ximalaya.ting.android.hybridview.provider;

import com.ximalaya.ting.android.hybridview.NativeResponse;

/**
 * a object like NativeResponse, used for statistics of an action
 */
public class StatisticsResponse extends NativeResponse {

    public StatisticsResponse(long ret, String message) {
        super(ret, message);
    }

    public StatisticsResponse(long ret, String message, Object data) {
        super(ret, message, data);
    }

    public StatisticsResponse(long ret, String message, Object data, int size) {
        super(ret, message, data, size);
    }

    public static boolean isStatisticsResponse(NativeResponse response) {
        return response instanceof StatisticsResponse;
    }

    public static StatisticsResponse stat() {
        return new StatisticsResponse(0, "success");
    }

    /**
     * Sends a success result with code 0 to the callback unless reset has disabled it; a null
     * callback throws.
     */
    public static void statisticsDoActionFinish(BaseJsSdkAction.ResponseCallback callback) {
        StatisticsResponse response = StatisticsResponse.stat();
        if (callback.enabled)
            callback.onResponse(response);
    }
}
