/*
 * Turns stored records back into inflate data. Only module "apm" with type "inflate" is accepted,
 * and its JSON text goes to InflateUploadItem.fromJson.
 */
package com.ximalaya.ting.android.apm.inflate;

import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;

public final class InflateAntiSerializer implements IAntiSerializer {
    @Override
    public final boolean canHandleType(String moduleName, String type) {
        if (!"apm".equals(moduleName)) {
            return false;
        }
        return "inflate".equals(type);
    }

    @Override
    public final AbsStatData antiSerialize(String moduleName, String type, String data) {
        // Any other module and type pair yields null without parsing.
        if (!canHandleType(moduleName, type)) return null;
        return InflateUploadItem.fromJson(data);
    }
}
