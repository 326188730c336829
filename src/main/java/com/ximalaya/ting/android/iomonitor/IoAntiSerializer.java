/*
 * Turns stored JSON records back into IO issue objects. canHandleType accepts only the appKey
 * "apm" with one of four issue types. After the same check, antiSerialize picks the Gson target
 * class by type: main-thread IO, small buffer, repeated read or leak. Anything rejected yields
 * null.
 */
package com.ximalaya.ting.android.iomonitor;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.iomonitor.model.IOLeakIssue;
import com.ximalaya.ting.android.iomonitor.model.IOMainThreadIssue;
import com.ximalaya.ting.android.iomonitor.model.IORepeatReadIssue;
import com.ximalaya.ting.android.iomonitor.model.IOSmallBufferIssue;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class IoAntiSerializer implements IAntiSerializer {

    @Override
    public final boolean canHandleType(String appKey, String issueType) {
        AppMethodBeat.i(5273);
        // Calling equals on the literal makes a null appKey simply fail the check.
        if (!"apm".equals(appKey)) {
            AppMethodBeat.o(5273);
            return false;
        }
        // This list must match the switch cases in antiSerialize: a type added only here decodes
        // as null, and one added only to the switch is rejected.
        if (!"io_main_thread".equals(issueType)
                && !"io_small_buffer".equals(issueType)
                && !"io_repeat_read".equals(issueType)
                && !"io_leak".equals(issueType)) {
            AppMethodBeat.o(5273);
            return false;
        }
        AppMethodBeat.o(5273);
        return true;
    }

    @Override
    public final AbsStatData antiSerialize(String appKey, String issueType, String json) {
        AppMethodBeat.i(5274);
        // The check also keeps a null issueType away from the string switch, which would throw
        // NullPointerException.
        if (!canHandleType(appKey, issueType)) {
            AppMethodBeat.o(5274);
            return null;
        }

        Gson gson = new Gson();
        AbsStatData absStatData = null;
        switch (issueType) {
            case "io_main_thread":
                // Malformed JSON makes Gson throw JsonSyntaxException, which is not caught here.
                absStatData = gson.fromJson(json, IOMainThreadIssue.class);
                break;

            case "io_small_buffer":
                absStatData = gson.fromJson(json, IOSmallBufferIssue.class);
                break;

            case "io_repeat_read":
                absStatData = gson.fromJson(json, IORepeatReadIssue.class);
                break;

            case "io_leak":
                absStatData = gson.fromJson(json, IOLeakIssue.class);
                break;
            default:
        }
        AppMethodBeat.o(5274);
        return absStatData;
    }

}
