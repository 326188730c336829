/*
 * Turns JSON records logged by the slow-method module back into EvilMethodModel objects, and
 * accepts only type "apm" with sub-type "evilmethod".
 */
package com.ximalaya.ting.android.xmevilmethodmonitor;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;

public class EvilMethodAntiSerializer implements IAntiSerializer {
    @Override
    public boolean canHandleType(String type, String subType) {
        if (!"apm".equals(type)) return false;
        if (ApmEvilMethodModule.SUB_TYPE.equals(subType)) return true;
        return false;
    }

    @Override
    public AbsStatData antiSerialize(String type, String subType, String data) {
        // A type pair that does not match returns null before any parsing.
        if (!canHandleType(type, subType)) return null;

        EvilMethodModel model;
        try {
            // Malformed JSON is caught and yields null instead of throwing.
            model = new Gson().fromJson(data, EvilMethodModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }
}
