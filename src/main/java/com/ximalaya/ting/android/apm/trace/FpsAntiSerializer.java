/*
 * Turns a stored FPS record back into an FpsUploadItem with Gson, but only when the type and
 * subtype are the APM and FPS module names. Any other pair gives null, and so does JSON that fails
 * to parse.
 */
package com.ximalaya.ting.android.apm.trace;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;

/** Reads back the "apm"/"fps" records FpsTrace logs. */
public final class FpsAntiSerializer implements IAntiSerializer {
    @Override
    public boolean canHandleType(String type, String subType) {
        return ApmFPSModule.APM_MODULE_NAME.equals(type) && ApmFPSModule.FPS_MODULE_NAME.equals(subType);
    }

    @Override
    public AbsStatData antiSerialize(String type, String subType, String data) {
        if (!canHandleType(type, subType)) {
            return null;
        }
        try {
            return new Gson().fromJson(data, FpsUploadItem.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
