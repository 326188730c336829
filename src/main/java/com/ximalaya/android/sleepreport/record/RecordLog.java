/*
 * Prints a message to the Android error log under a fixed tag, but only once SleepReportContext is
 * marked initialized.
 */
package com.ximalaya.android.sleepreport.record;

import android.util.Log;

import com.ximalaya.android.sleepreport.utils.SleepReportContext;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class RecordLog {
    public static void log(String message) {
        AppMethodBeat.i(15538);
        if (SleepReportContext.initialized) {
            Log.e("Recorder-----LOG", message);
        }
        AppMethodBeat.o(15538);
    }
}
