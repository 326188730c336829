/*
 * Rebuilds startup upload items from stored JSON. Only module "apm" with type "startup" is
 * accepted; any other pair returns null, and so does a failed StartUpUploadItem.fromJson.
 */
package com.ximalaya.ting.android.apm.startup;

import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;

public final class StartUpAntiSerializer implements IAntiSerializer {
    @Override
    public final boolean canHandleType(String moduleName, String type) {
        if (!ApmStartUpModule.APM_MODULE_NAME.equals(moduleName)) return false;
        return ApmStartUpModule.START_UP_MODULE_NAME.equals(type);
    }

    @Override
    public final AbsStatData antiSerialize(String moduleName, String type, String data) {
        if (!canHandleType(moduleName, type)) return null;
        return StartUpUploadItem.fromJson(data);
    }
}
