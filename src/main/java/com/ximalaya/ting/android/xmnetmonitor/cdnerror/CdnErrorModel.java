/*
 * One aggregated CDN record sent through the module logger. dimensions hold the string values that
 * identify a group (host, protocol, provider, IP type, error type), metrics hold counters as
 * doubles, and dataTime is stamped at submission. The constants are the map keys CdnErrorMonitor
 * uses.
 */
package com.ximalaya.ting.android.xmnetmonitor.cdnerror;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

public class CdnErrorModel extends AbsStatData {

    public static final String HOST = "host";
    public static final String PROTOCOL = "protocol";
    public static final String CDN_PROVIDER = "cdnProvider";
    public static final String IP_TYPE = "ipType";
    public static final String SUCCESS_NUM = "successNum";
    public static final String ERROR_NUM = "errorNum";
    public static final String NUM = "num";
    public static final String ERROR_TYPE = "errorType";


    public Map<String, String> dimensions;
    public Map<String, String> params;
    public Map<String, Double> metrics;

    public long dataTime;

    public CdnErrorModel() {
        AppMethodBeat.i(4895);
        dimensions = new HashMap<>();
        params = new HashMap<>();
        metrics = new HashMap<>();
        AppMethodBeat.o(4895);
    }

    @Override
    public String serialize() {
        AppMethodBeat.i(4896);
        // Gson skips static fields by default, so the key constants do not appear in the JSON; the
        // three maps become nested JSON objects.
        String json = new Gson().toJson(this);
        AppMethodBeat.o(4896);
        return json;
    }

    @Override
    public boolean needStatistic() {
        return false;
    }

    @Override
    public boolean fullSampling() {
        return true;
    }
}
