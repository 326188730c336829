/*
 * Wraps the executor's future for a DownloadTask so the executor can see which task is running
 * through the package-visible task field. All Future methods pass straight through to the
 * delegate. run also records the call site with CallLocationRecorder, using a join point built
 * from the static part prepared once in the static block.
 */
package com.ximalaya.android.resource.offline.download;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TrackedFuture<T> implements RunnableFuture<T> {

    private static final JoinPoint.StaticPart RUN_STATIC_PART;

    /**
     * Read by DownloadExecutor.submit2 to compare the running task's item.
     */
    DownloadTask task;
    private RunnableFuture<T> delegate;

    static {
        AppMethodBeat.i(2075);
        Factory factory = new Factory("<Unknown>", TrackedFuture.class);
        // Built once when the class loads, so each run only has to create the dynamic join point.
        RUN_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "run", "com.ximalaya.android.resource.offline.a.b.e", "", "", "", "void"), 0);
        AppMethodBeat.o(2075);
    }

    public TrackedFuture(RunnableFuture<T> delegate, DownloadTask downloadTask) {
        this.delegate = delegate;
        this.task = downloadTask;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        AppMethodBeat.i(2070);
        boolean cancelled = delegate.cancel(mayInterruptIfRunning);
        AppMethodBeat.o(2070);
        return cancelled;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        AppMethodBeat.i(2073);
        T result = delegate.get();
        AppMethodBeat.o(2073);
        return result;
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        AppMethodBeat.i(2074);
        T result = delegate.get(timeout, unit);
        AppMethodBeat.o(2074);
        return result;
    }

    @Override
    public boolean isCancelled() {
        AppMethodBeat.i(2071);
        boolean cancelled = delegate.isCancelled();
        AppMethodBeat.o(2071);
        return cancelled;
    }

    @Override
    public boolean isDone() {
        AppMethodBeat.i(2072);
        boolean done = delegate.isDone();
        AppMethodBeat.o(2072);
        return done;
    }

    @Override
    public void run() {
        AppMethodBeat.i(2069);
        // CPU 监控埋点
        JoinPoint joinPoint = Factory.makeJP(RUN_STATIC_PART, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            // Runs the wrapped future, which executes the task's call; exceptions from the task
            // are captured in that future, not thrown here.
            delegate.run();
        } finally {
            // Placed in finally so the paired exit call happens on every path.
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(2069);
        }
    }
}
