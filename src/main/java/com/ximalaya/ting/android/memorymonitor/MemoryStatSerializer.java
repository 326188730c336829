/*
 * Turns logged JSON back into memory statistics objects. Both methods accept only the group "apm"
 * with the four memory subgroups. antiSerialize maps the subgroup to a model class and parses it
 * with Gson, returning null for an unknown subgroup or a parse failure.
 */
package com.ximalaya.ting.android.memorymonitor;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.mm.model.LeakInfo;
import com.ximalaya.ting.android.mm.model.LeakPathInfo;
import com.ximalaya.ting.android.mm.model.MemInfo;
import com.ximalaya.ting.android.mm.model.OomRecord;

public final class MemoryStatSerializer implements IAntiSerializer {

	@Override
	public boolean canHandleType(String group, String subGroup) {
		// TextUtils.equals treats null safely, so a null group just returns false.
		if (!TextUtils.equals(group, "apm")) return false;
		return ("memory_info".equals(subGroup)
				|| "memory_oom".equals(subGroup)
				|| "leak_path".equals(subGroup)
				|| "memory_leak".equals(subGroup));
	}

	@Override
	public AbsStatData antiSerialize(String g, String sg, String msg) {
		if (!"apm".equals(g)) return null;
		Class<? extends AbsStatData> beanClass;
        // sg must not be null: a switch on a null String throws NullPointerException, which is
        // outside the try below.
        switch (sg) {
            case "leak_path":
                beanClass = LeakPathInfo.class;
                break;
            case "memory_info":
                beanClass = MemInfo.class;
                break;
            case "memory_leak":
                beanClass = LeakInfo.class;
                break;
            case "memory_oom":
                beanClass = OomRecord.class;
                break;
            default:
                beanClass = null;
                break;
        }
		if (beanClass == null) return null;
		try {
			Gson gson = new Gson();
			return gson.fromJson(msg, beanClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
