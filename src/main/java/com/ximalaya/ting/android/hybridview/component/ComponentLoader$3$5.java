/*
 * Runnable posted to the main thread when a sync fails. It turns the SyncStatus state into a
 * result code and then decides whether to report that code alone or to fall back to the component
 * and page the caller had before the load. States 2 through 7 map to codes of their own, 4 and 5
 * share one, and any other state becomes 256.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.util.Log;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.hybridview.assembler.SyncStatus;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ComponentLoader$3$5
        implements Runnable
{
    private static final JoinPoint.StaticPart RUN_STATIC_PART;
    final  ComponentLoader$3 parent;
    final  SyncStatus val$syncStatus;

    static
    {
        // Built once at class load and paired with the instance on each run.
        AppMethodBeat.i(32444);
        Factory factory;
        RUN_STATIC_PART = (factory = new Factory("ComponentLoader.java", ComponentLoader$3$5.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.hybridview.component.ComponentLoader$3$5", "", "", "",
                "void"), 272);
        AppMethodBeat.o(32444);
    }

    ComponentLoader$3$5(ComponentLoader$3 parent, SyncStatus syncStatus)
    {
        this.parent = parent;
        this.val$syncStatus = syncStatus;
    }

    @Override
    public void run()
    {
        AppMethodBeat.i(32443);
        JoinPoint joinPoint = Factory.makeJP(RUN_STATIC_PART, this, this);
        try
        {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            int i;
            // Example: state 4 gives 4096 and state 9 falls to the default 256. State 3 gives
            // 16384, which always yields a null result whatever old component is held.
            switch (this.val$syncStatus.getSyncState())
            {
                case 2:
                    i = 1024;
                    break;
                case 3:
                    Log.i("srcomp", "同步失败了，准备重试");
                    i = 16384;
                    break;
                case 4:
                case 5:
                    Log.i("srcomp", "同步失败了");
                    i = 4096;
                    break;
                case 6:
                    i = 64;
                    break;
                case 7:
                    i = 32;
                    break;
                default:
                    i = 256;
                    Log.i("srcomp", "同步失败了 default");
                    break;
            }
            // Unless a retry is pending, fall back to the previous component when its page is still usable
            if ((i != 16384) && (this.parent.component != null) && (this.parent.page != null) && (this.parent.component.hasConfig()) && (this.parent.page.fileExists()))
            {
                this.parent.callback.onResult(this.parent.component, this.parent.page, 32768);
            }
            else
            {
                this.parent.callback.onResult(null, null, i);
            }
        }
        finally
        {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(32443);
        }
    }
}
