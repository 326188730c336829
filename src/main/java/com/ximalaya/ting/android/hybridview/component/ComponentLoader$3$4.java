/*
 * Runnable posted to the main thread once a sync has succeeded and the requested page was found.
 * It passes code 1 with that component and page to the callback of its ComponentLoader$3. By the
 * time this runs, the component has already been loaded.
 */
package com.ximalaya.ting.android.hybridview.component;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ComponentLoader$3$4
        implements Runnable
{
    private static final JoinPoint.StaticPart RUN_STATIC_PART;
    final  ComponentLoader$3 parent;
    /**
     * The freshly synced component and its page, not the older pair held by the parent.
     */
    final  Component val$component;
    final  CompPage val$page;

    static
    {
        // Built once at class load and paired with the instance on each run.
        AppMethodBeat.i(32453);
        Factory factory;
        RUN_STATIC_PART = (factory = new Factory("ComponentLoader.java", ComponentLoader$3$4.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.hybridview.component.ComponentLoader$3$4", "", "", "",
                "void"), 262);
        AppMethodBeat.o(32453);
    }

    ComponentLoader$3$4(ComponentLoader$3 parent, Component component, CompPage page)
    {
        this.parent = parent;
        this.val$component = component;
        this.val$page = page;
    }

    @Override
    public void run()
    {
        AppMethodBeat.i(32452);
        JoinPoint joinPoint = Factory.makeJP(RUN_STATIC_PART, this, this);
        // finally keeps the closing AppMethodBeat.o call running if onResult throws.
        try
        {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            this.parent.callback.onResult(this.val$component, this.val$page, 1);
            return;
        }
        finally
        {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(32452);
        }
    }
}
