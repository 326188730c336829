/*
 * Int constants 1 to 3; values() clones the shared array so each caller gets its own copy in
 * declaration order.
 */
package com.ss.android.socialbase.downloader.d;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class Scope {
    public static final int FIRST = 1;
    public static final int SECOND = 2;
    public static final int THIRD = 3;
    private static final int[] ALL_VALUES = new int[]{FIRST, SECOND, THIRD};

    public static int[] values() {
        AppMethodBeat.i(18781);
        int[] copy = ALL_VALUES.clone();
        AppMethodBeat.o(18781);
        return copy;
    }

    protected Scope() {
    }
}
