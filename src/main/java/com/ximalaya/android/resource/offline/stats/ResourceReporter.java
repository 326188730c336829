/*
 * A process-wide reporter that forwards report calls to an EventReporter listener set from
 * outside. When no listener is set, reports are dropped.
 */
package com.ximalaya.android.resource.offline.stats;

import com.ximalaya.android.resource.offline.EventReporter;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ResourceReporter {

    /**
     * Public and assigned by callers. A null value turns report into a no-op.
     */
    public EventReporter listener;

    private ResourceReporter() {}

    /**
     * The single instance is created when ReporterHolder is first initialized.
     */
    public static final class ReporterHolder {
        private static final ResourceReporter instance;

        static {
            AppMethodBeat.i(1973);
            instance = new ResourceReporter();
            AppMethodBeat.o(1973);
        }

        public static ResourceReporter getInstance() {
            return instance;
        }
    }


    public final void report(String key, String value, String status) {
        AppMethodBeat.i(2047);
        if (listener != null) {
            listener.report(key, value, status);
        }
        AppMethodBeat.o(2047);
    }
}
