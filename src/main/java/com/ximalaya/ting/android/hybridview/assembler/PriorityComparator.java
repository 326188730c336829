/*
 * Orders Runnables for a priority-ordered queue. Null sorts before any task, plain Runnables sort
 * before PriorityFuture instances, and PriorityFuture instances are ordered by the priority of
 * their task, ascending.
 */
package com.ximalaya.ting.android.hybridview.assembler;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Comparator;

public final class PriorityComparator implements Comparator {

    @Override
    public final int compare(Object aObj, Object bObj) {
        AppMethodBeat.i(32470);
        Runnable a = (Runnable) aObj;
        Runnable b = (Runnable) bObj;
        if (a == null){
            if (b == null){
                AppMethodBeat.o(32470);
                return 0;
            }else{
                AppMethodBeat.o(32470);
                return -1;
            }
        } else if(b == null){
            AppMethodBeat.o(32470);
            return 1;
        }

        // Two non-PriorityFuture runnables compare equal, so their relative order is left to the
        // queue.
        if(!PriorityFuture.class.isInstance(a)){
            if(PriorityFuture.class.isInstance(b)){
                AppMethodBeat.o(32470);
                return -1;
            }else {
                AppMethodBeat.o(32470);
                return 0;
            }
        }else if (!PriorityFuture.class.isInstance(b)){
            AppMethodBeat.o(32470);
            return 1;
        }

        int aPriority = ((PriorityFuture) a).task.getPriority();
        int bPriority = ((PriorityFuture) b).task.getPriority();

        // Lower priority values sort first: priorities 3 and 5 give -1, so a queue that takes the
        // least element first runs the task with priority 3 first.
        if(aPriority > bPriority){
            AppMethodBeat.o(32470);
            return 1;
        }else if (aPriority<bPriority){
            AppMethodBeat.o(32470);
            return -1;
        }
        AppMethodBeat.o(32470);
        return 0;

    }
}
