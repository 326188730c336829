/*
 * Base for the units of work queued on ComponentExecutor. It holds the target component, the
 * callback that receives its results, and a priority number: 2 for DownloadTask and 1 or 2 for
 * PresetTask.
 */
package com.ximalaya.ting.android.hybridview.assembler;

import com.ximalaya.ting.android.hybridview.cache.CacheListener;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.concurrent.Callable;

/**
 * Raw Callable, so ExecutorService.submit accepts any subclass, including a task resubmitted after
 * preemption.
 */
public abstract class ComponentTask<T extends Component> implements Callable {

    protected T component;
    protected int priority;
    protected CacheListener.Callback listener;

    public ComponentTask(T component, CacheListener.Callback listener,int priority) {
        this.component = component;
        this.priority = priority;
        this.listener = listener;
    }
    
    public final T getComponent() {
        return component;
    }

    public final int getPriority() {
        return priority;
    }

}
