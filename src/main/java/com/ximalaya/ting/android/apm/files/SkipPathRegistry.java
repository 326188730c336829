/*
 * Holds the single process-wide list of path fragments that FileSizeMonitor counts as skipped,
 * created when InstanceHolder first loads.
 */
package com.ximalaya.ting.android.apm.files;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

public final class SkipPathRegistry {
    /**
     * Stays null until collectFileSizes first fills it in.
     */
    List<String> skippedPaths;

    SkipPathRegistry(byte b) {
        this();
    }

    private SkipPathRegistry() {
    }

    static final class InstanceHolder {
        static SkipPathRegistry instance;

        static {
            AppMethodBeat.i(9449);
            instance = new SkipPathRegistry((byte) 0);
            AppMethodBeat.o(9449);
        }
    }
}
