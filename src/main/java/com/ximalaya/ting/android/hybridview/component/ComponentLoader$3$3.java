/*
 * Runnable posted to the main thread when a sync succeeds and the component is found but has no
 * page with the requested name. It records its call site and passes result code 8, with no
 * component or page, to the callback of its ComponentLoader$3.
 */
package com.ximalaya.ting.android.hybridview.component;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ComponentLoader$3$3
        implements Runnable
{
    private static final JoinPoint.StaticPart RUN_STATIC_PART;
    final  ComponentLoader$3 parent;

    static
    {
        // Built once at class load and paired with the instance on each run.
        AppMethodBeat.i(32466);
        Factory factory;
        RUN_STATIC_PART = (factory = new Factory("ComponentLoader.java", ComponentLoader$3$3.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.hybridview.component.ComponentLoader$3$3", "", "", "",
                "void"), 252);
        AppMethodBeat.o(32466);
    }

    ComponentLoader$3$3(ComponentLoader$3 parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        AppMethodBeat.i(32465);
        JoinPoint joinPoint = Factory.makeJP(RUN_STATIC_PART, this, this);
        // finally keeps the closing AppMethodBeat.o call running if onResult throws.
        try
        {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            this.parent.callback.onResult(null, null, 8);
            return;
        }
        finally
        {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(32465);
        }
    }
}
