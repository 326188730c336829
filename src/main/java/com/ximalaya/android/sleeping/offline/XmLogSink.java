/*
 * Forwards each offline event report to XmLogger.log, passing its two category strings and message
 * unchanged.
 */
package com.ximalaya.android.sleeping.offline;

import com.ximalaya.android.resource.offline.EventReporter;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class XmLogSink implements EventReporter {

    @Override
    public final void report(String category1, String category2, String message) {
        AppMethodBeat.i(1570);
        XmLogger.log(category1, category2, message);
        AppMethodBeat.o(1570);
    }
}
