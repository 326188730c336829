/*
 * Turns stored JSON back into CPU monitoring records: it accepts type "apm" with subtype "cpu" or
 * "busy_thread" and parses the text with Gson into Upload or BusyThread.
 */
package com.ximalaya.ting.android.cpumonitor;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.cpumonitor.model.BusyThread;
import com.ximalaya.ting.android.cpumonitor.model.Upload;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class CpuAntiSerializer implements IAntiSerializer {
    /**
     * Both strings must match exactly; a null type or subtype returns false.
     */
    @Override
    public final boolean canHandleType(String str, String str2) {
        AppMethodBeat.i(9492);
        if ("apm".equals(str)) {
            if ("cpu".equals(str2) || "busy_thread".equals(str2)) {
                AppMethodBeat.o(9492);
                return true;
            }
            AppMethodBeat.o(9492);
            return false;
        }
        AppMethodBeat.o(9492);
        return false;
    }

    /**
     * Checks the type pair again, so an unsupported pair returns null instead of throwing; str3 is
     * the JSON text. Malformed JSON is printed and also gives null, so callers must handle null
     * both for bad input and for unknown types.
     */
    @Override
    public final AbsStatData antiSerialize(String str, String str2, String str3) {
        Upload upload;
        BusyThread busyThread;
        AppMethodBeat.i(9493);
        if (!canHandleType(str, str2)) {
            AppMethodBeat.o(9493);
            return null;
        } else if ("cpu".equals(str2)) {
            try {
                upload = new Gson().fromJson(str3, Upload.class);
            } catch (Exception e) {
                e.printStackTrace();
                upload = null;
            }
            AppMethodBeat.o(9493);
            return upload;
        } else if ("busy_thread".equals(str2)) {
            try {
                busyThread = new Gson().fromJson(str3, BusyThread.class);
            } catch (Exception e2) {
                e2.printStackTrace();
                busyThread = null;
            }
            AppMethodBeat.o(9493);
            return busyThread;
        } else {
            AppMethodBeat.o(9493);
            return null;
        }
    }
}
