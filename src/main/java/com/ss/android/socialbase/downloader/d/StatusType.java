/*
 * Int constants 1 to 5; values() returns a clone of the backing array in ascending order, so edits
 * to the result never reach the shared copy or later callers.
 */
package com.ss.android.socialbase.downloader.d;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class StatusType {
    public static final int FIRST = 1;
    public static final int SECOND = 2;
    public static final int THIRD = 3;
    public static final int FOURTH = 4;
    public static final int FIFTH = 5;
    private static final int[] ALL_VALUES = new int[]{FIRST, SECOND, THIRD, FOURTH, FIFTH};

    public static int[] values() {
        AppMethodBeat.i(16730);
        int[] copy = ALL_VALUES.clone();
        AppMethodBeat.o(16730);
        return copy;
    }

    protected StatusType() {
    }
}
