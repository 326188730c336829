/*
 * Mutable tally of scanned sizes: total and skipped size, a file count and whether any file was
 * seen, printed by toString.
 */
package com.ximalaya.ting.android.apm.files.model;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ApmCountSizeItem {
    public long totalSize = 0;
    public long skippedSize = 0;
    public long fileCount = 0;
    public boolean hasFile = false; //是否包含文件

    @Override
    public final String toString() {
        // Each AppMethodBeat.i call is matched by the o call with the same id before the method
        // returns.
        AppMethodBeat.i(9455);
        String string = "ApmCountSizeItem{"
                + "totalSize=" + totalSize
                + ", skippedSize=" + skippedSize
                + ", fileCount=" + fileCount
                + ", hasFile=" + hasFile
                + '}';
        AppMethodBeat.o(9455);
        return string;
    }
}
