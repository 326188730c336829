/*
 * Int constants 1 to 4, where each call to values() returns a new clone of the array, so the
 * static array cannot be altered from outside.
 */
package com.ss.android.socialbase.downloader.d;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class Stage {
    public static final int FIRST = 1;
    public static final int SECOND = 2;
    public static final int THIRD = 3;
    public static final int FOURTH = 4;
    private static final int[] ALL_VALUES = new int[]{FIRST, SECOND, THIRD, FOURTH};

    public static int[] values() {
        AppMethodBeat.i(24435);
        int[] copy = ALL_VALUES.clone();
        AppMethodBeat.o(24435);
        return copy;
    }

    protected Stage() {
    }
}
