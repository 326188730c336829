/*
 * Wraps the future ThreadPoolExecutor builds for a DownloadTask and keeps the task beside it. This
 * lets ComponentExecutor see which component the worker is running, cancel it, and resubmit the
 * same Callable. Every RunnableFuture method goes to the wrapped future. run first records its
 * call site through an AspectJ join point.
 */
package com.ximalaya.ting.android.hybridview.assembler;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PriorityFuture<T> implements RunnableFuture<T> {

    private RunnableFuture<T> delegate;
    /**
     * Package-visible so ComponentExecutor can read the running component and resubmit this task
     * after cancelling.
     */
    ComponentTask task;

    public PriorityFuture(RunnableFuture<T> delegate, ComponentTask task) {
        this.delegate = delegate;
        this.task = task;
    }

    @Override
    public void run() {
        AppMethodBeat.i(32354);
        // The join point is created per run, and the finally block closes the method-beat pair
        // even if the task throws.
        JoinPoint joinPoint = Factory.makeJP(tracePoint, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            delegate.run();
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(32354);
        }
    }

    @Override
    public boolean cancel (boolean mayInterruptIfRunning) {
        AppMethodBeat.i(32355);
        // ComponentExecutor calls this with true, which interrupts the worker if this future is
        // running.
        boolean ret=delegate.cancel(mayInterruptIfRunning);
        AppMethodBeat.o(32355);
        return ret;
    }

    @Override
    public boolean isCancelled () {
        AppMethodBeat.i(32356);
        boolean ret=delegate.isCancelled();
        AppMethodBeat.o(32356);
        return ret;
    }

    @Override
    public boolean isDone () {
        AppMethodBeat.i(32357);
        boolean ret=delegate.isDone();
        AppMethodBeat.o(32357);
        return ret;
    }

    @Override
    public T get () throws InterruptedException, ExecutionException {
        AppMethodBeat.i(32358);
        T ret=delegate.get();
        AppMethodBeat.o(32358);
        return ret;
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        AppMethodBeat.i(32359);
        T ret=delegate.get(timeout, unit);
        AppMethodBeat.o(32359);
        return ret;
    }
    /**
     * Built once, when the class loads, and shared by every run.
     */
    private static final JoinPoint.StaticPart tracePoint;
    static {
        AppMethodBeat.i(32360);
        Factory factory = new Factory("CompPriorityFuture.java", PriorityFuture.class);
        tracePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.hybridview.compmanager.sync.CompPriorityFuture", "", "", "", "void"), 29);
        AppMethodBeat.o(32360);
    }
}
