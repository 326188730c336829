/*
 * Rebuilds a stat object from JSON logged under module "apm" and data type "networkerror" by
 * parsing it with Gson as NetworkErrorAntiModel; any other module/type pair, and any exception
 * thrown while parsing, yields null.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkerror;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;

public final class NetworkErrorAntiSerializer implements IAntiSerializer {

    @Override
    public boolean canHandleType(String logModule, String dataType) {
        if (!"apm".equals(logModule)) {
            return false;
        }

        return "networkerror".equals(dataType);
    }

    @Override
    public AbsStatData antiSerialize(String logModule, String dataType, String json) {
        if (!canHandleType(logModule, dataType)) {
            return null;
        }

        try {
            Gson gson = new Gson();
            return gson.fromJson(json, NetworkErrorAntiModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
