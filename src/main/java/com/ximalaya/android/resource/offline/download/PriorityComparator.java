/*
 * Orders Runnables so that nulls come first, then plain Runnables, then TrackedFuture ones, which
 * are ranked by their task's priority from highest to lowest. The arguments arrive as raw Objects
 * and are cast to Runnable, so any other type throws ClassCastException.
 */
package com.ximalaya.android.resource.offline.download;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Comparator;

public final class PriorityComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        AppMethodBeat.i(1930);
        Runnable runnable = (Runnable) obj;
        Runnable runnable2 = (Runnable) obj2;
        // This is false only when the first is null and the second is not, which returns -1 so the
        // null sorts ahead; two nulls fall through to 0.
        if (runnable != null || runnable2 == null) {
            // This is false only when the second alone is null, which returns 1.
            if (runnable == null || runnable2 != null) {
                // A plain first Runnable ranks ahead of a TrackedFuture (-1) and ties with another
                // plain Runnable (0).
                if (!TrackedFuture.class.isInstance(runnable)) {
                    int i;
                    if (TrackedFuture.class.isInstance(runnable2)) {
                        i = -1;
                    } else {
                        i = 0;
                    }
                    AppMethodBeat.o(1930);
                    return i;
                } else if (TrackedFuture.class.isInstance(runnable2)) {
                    TrackedFuture trackedFuture = (TrackedFuture) runnable;
                    TrackedFuture trackedFuture2 = (TrackedFuture) runnable2;
                    int priority = trackedFuture.task.getPriority();
                    int priority2 = trackedFuture2.task.getPriority();
                    // A higher priority sorts earlier: priorities 5 and 2 give -1, while 2 and 5
                    // give 1.
                    if (priority > priority2) {
                        AppMethodBeat.o(1930);
                        return -1;
                    } else if (priority < priority2) {
                        AppMethodBeat.o(1930);
                        return 1;
                    }
                    AppMethodBeat.o(1930);
                    return 0;
                } else {
                    AppMethodBeat.o(1930);
                    return 1;
                }
            }
            AppMethodBeat.o(1930);
            return 1;
        }
        AppMethodBeat.o(1930);
        return -1;
    }
}
