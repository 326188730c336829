/*
 * Rebuilds FlowUploadData from JSON logged under module "apm" and type "flow". antiSerialize
 * checks canHandleType first, then reads only timeStart and timeEnd, so the system and statistics
 * parts are not restored.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public final class FlowAntiSerializer implements IAntiSerializer {

    @Override
    public final boolean canHandleType(String module, String type) {
        AppMethodBeat.i(4898);
        if (!"apm".equals(module)) {
            AppMethodBeat.o(4898);
            return false;
        }

        boolean handle = "flow".equals(type);
        AppMethodBeat.o(4898);
        return handle;
    }

    @Override
    public final AbsStatData antiSerialize(String module, String type, String json) {
        AppMethodBeat.i(4899);
        if (!canHandleType(module, type)) {
            AppMethodBeat.o(4899);
            return null;
        }
        FlowUploadData testData = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            testData = new FlowUploadData();

            testData.timeStart = jsonObject.getLong("timeStart");
            testData.timeEnd = jsonObject.getLong("timeEnd");
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(4899);
        return testData;
    }

}
