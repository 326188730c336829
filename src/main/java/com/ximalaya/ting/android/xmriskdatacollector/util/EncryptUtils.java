/*
 * Each call reads the callback afresh from the collector's current config, so a config set later
 * takes effect at once. With no config or no callback, the data, null included, passes through
 * unchanged.
 */
package com.ximalaya.ting.android.xmriskdatacollector.util;

import com.ximalaya.ting.android.xmriskdatacollector.RiskDataCollector;
import com.ximalaya.ting.android.xmriskdatacollector.RiskDataConfig;

/**
 * Encodes the payloads kept in the retry database, and decodes them again, through the host's
 * RiskDataCallback. Without a callback the data is kept as it is.
 */
public class EncryptUtils {

    public static String encodeData(String data) {
        RiskDataConfig.RiskDataCallback callback = callback();
        return callback == null ? data : callback.encodeData(data);
    }

    public static String decodeData(String data) {
        RiskDataConfig.RiskDataCallback callback = callback();
        return callback == null ? data : callback.decodeData(data);
    }

    private static RiskDataConfig.RiskDataCallback callback() {
        RiskDataConfig config = RiskDataCollector.getInstance().getRiskDataConfig();
        return config == null ? null : config.riskDataCallback;
    }
}
