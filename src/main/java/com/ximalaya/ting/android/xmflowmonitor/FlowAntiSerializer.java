/*
 * Turns JSON strings logged under type "apm" and subtype "flow" back into FlowUploadData, reading
 * the three keys that FlowUploadData.serialize writes.
 */
package com.ximalaya.ting.android.xmflowmonitor;

import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;

import org.json.JSONObject;

public final class FlowAntiSerializer implements IAntiSerializer {

    @Override
    public final boolean canHandleType(String type, String subType) {
        if (!"apm".equals(type)) {
            return false;
        }

        return "flow".equals(subType);
    }

    @Override
    public final AbsStatData antiSerialize(String type, String subType, String dataStr) {
        // Unparseable JSON yields null, but a missing key makes getLong throw after statData
        // exists, so a partly filled record is returned with the remaining fields left at zero.
        if (!canHandleType(type, subType)) {
            return null;
        }
        FlowUploadData statData = null;
        try{
            JSONObject jsonObject = new JSONObject(dataStr);

            statData = new FlowUploadData();

            statData.timeStart = jsonObject.getLong("timeStart");
            statData.timeEnd = jsonObject.getLong("timeEnd");
            statData.trafficCost = jsonObject.getLong("trafficCost");
        } catch (Exception e){
            e.printStackTrace();
        }

        return statData;
    }
}
