/*
 * Runnable that ComponentLoader$3 posts to the main thread for every progress event of a sync. It
 * records its call site and then passes result code 2, with no component or page, to the callback
 * of the ComponentLoader$3 that created it.
 */
package com.ximalaya.ting.android.hybridview.component;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ComponentLoader$3$1
        implements Runnable
{
    private static final JoinPoint.StaticPart RUN_STATIC_PART;
    final  ComponentLoader$3 parent;
    final  int val$progress;
    final  long val$loaded;
    final  long val$totalBytes;

    static
    {
        // Builds the join-point description of run once, when the class loads, so each run only
        // pairs it with the current instance.
        AppMethodBeat.i(32451);
        Factory factory;
        RUN_STATIC_PART = (factory = new Factory("ComponentLoader.java", ComponentLoader$3$1.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.hybridview.component.ComponentLoader$3$1", "", "", "",
                "void"), 226);
        AppMethodBeat.o(32451);
    }

    ComponentLoader$3$1(ComponentLoader$3 parent, int progress, long loaded, long totalBytes)
    {
        this.parent = parent;
        this.val$progress = progress;
        this.val$loaded = loaded;
        this.val$totalBytes = totalBytes;
    }

    @Override
    public void run()
    {
        AppMethodBeat.i(32450);
        JoinPoint joinPoint = Factory.makeJP(RUN_STATIC_PART, this, this);
        // The finally block makes sure the closing AppMethodBeat.o call, with the same number as
        // the opening i call, runs even when the callback throws.
        try
        {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            this.parent.callback.onResult(null, null, 2);
            return;
        }
        finally
        {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(32450);
        }
    }
}
