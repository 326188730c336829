/*
 * Statistic record holding a list of network error records, which starts empty rather than null.
 * It opts out of statistics and keeps no serialized form of its own.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkerror;

import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public class NetworkErrorAntiModel extends AbsStatData {
    public List<NetworkErrorModel> net_error_data;

    public NetworkErrorAntiModel() {
        AppMethodBeat.i(4900);
        net_error_data = new ArrayList<>();
        AppMethodBeat.o(4900);

    }

    @Override
    public boolean needStatistic() {
        return false;
    }


    @Override
    public String serialize() {
        return null;
    }

}
