/*
 * Joins the positive ids of an array into a comma-separated string. For example, {5, 0, 7} gives
 * "5,7", while a null, empty or all-nonpositive array gives an empty string.
 */
package com.ximalaya.android.sleeping.statistics;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class IdListUtil {

    public static String joinIds(long[] ids) {
        AppMethodBeat.i(719);
        StringBuilder msb = new StringBuilder();
        if (null != ids && ids.length > 0) {
            for (long id : ids) {
                if (id > 0) {
                    msb.append(id);
                    msb.append(",");
                }
            }
            if (msb.length() > 0) {
                msb.deleteCharAt(msb.lastIndexOf(","));
            }
        }
        String result = msb.toString();
        AppMethodBeat.o(719);
        return result;
    }
}
