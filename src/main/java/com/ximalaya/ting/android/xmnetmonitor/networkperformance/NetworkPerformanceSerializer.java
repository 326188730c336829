/*
 * Rebuilds NetworkPerformanceModel objects from JSON for the APM framework. It claims module "apm"
 * with data type "network" or "network_capture". antiSerialize returns null for any other pair.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkperformance;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class NetworkPerformanceSerializer implements IAntiSerializer {
    public NetworkPerformanceSerializer() {
    }

    @Override
    public final boolean canHandleType(String moduleName, String dataType) {
        AppMethodBeat.i(5007);
        if (!"apm".equals(moduleName)) {
            AppMethodBeat.o(5007);
            return false;
        }

        if (!"network".equals(dataType) && !"network_capture".equals(dataType)) {
            AppMethodBeat.o(5007);
            return false;
        }
        AppMethodBeat.o(5007);
        return true;
    }

    @Override
    public final AbsStatData antiSerialize(String moduleName, String dataType, String json) {
        AppMethodBeat.i(5008);
        if (!this.canHandleType(moduleName, dataType)) {
            AppMethodBeat.o(5008);
            return null;
        }

        NetworkPerformanceModel model = null;

        // Malformed JSON makes Gson throw. The exception is printed and null is returned, the same
        // result as for an unsupported type.
        try {
            model = new Gson().fromJson(json, NetworkPerformanceModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppMethodBeat.o(5008);
        return model;
    }
}
