/*
 * Runs a series of transforms where each step's result becomes the next step's input, and each
 * step moves itself to the thread its mode asks for. create makes the first step with its input,
 * then appends a step and returns it, and start walks back from any step to the head and runs it.
 * After transforming, each step runs its next. Every run is also recorded as a call site through
 * an AspectJ join point.
 */
package com.ss.android.downloadlib.util;

import com.ss.android.downloadlib.DownloadDispatcher;
import com.ss.android.downloadlib.DownloadExecutor;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.SoftReference;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class Chain<P, R> implements Runnable {
    private static final JoinPoint.StaticPart joinPoint;
    /**
     * A soft reference, so a transformer that nothing else holds may be reclaimed before its step
     * runs; the chain then ends at that step.
     */
    private SoftReference<Transformer<P, R>> callbackRef;
    private Chain<R, ?> next;
    /**
     * 0 runs on the main thread, 1 and 2 off it through DownloadExecutor (1 passes false). create
     * uses 2 and then uses 0, so the head works off the main thread and later steps work on it.
     */
    private int mode;
    private Chain<?, P> prev;
    private R result;
    private P input;

    public interface Transformer<PARAM, RESULT> {
        RESULT transform(PARAM param);
    }

    static {
        AppMethodBeat.i(24687);
        Factory factory = new Factory("Chain.java", Chain.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ss.android.downloadlib.h.c", "", "", "", "void"), 77);
        AppMethodBeat.o(24687);
    }

    private Chain(int i, Transformer<P, R> transformer, P p) {
        AppMethodBeat.i(24682);
        this.mode = i;
        this.callbackRef = new SoftReference<>(transformer);
        this.input = p;
        AppMethodBeat.o(24682);
    }

    public static <P, R> Chain<P, R> create(Transformer<P, R> transformer, P p) {
        AppMethodBeat.i(24683);
        Chain<P, R> chain = new Chain<>(2, transformer, p);
        AppMethodBeat.o(24683);
        return chain;
    }

    /**
     * Each call replaces this.next, so calling then twice on the same step keeps only the last.
     * The returned step lets calls be chained, as in create(a, x).then(b).then(c).start().
     */
    public final <NR> Chain<R, NR> then(Transformer<R, NR> transformer) {
        AppMethodBeat.i(24684);
        this.next = new Chain<>(0, transformer, null);
        this.next.prev = this;
        Chain<R, NR> chain = (Chain<R, NR>) this.next;
        AppMethodBeat.o(24684);
        return chain;
    }

    /**
     * Walking the prev links lets start be called on the tail step returned by the last then.
     */
    public final void start() {
        AppMethodBeat.i(24685);
        Chain<?, ?> chain = this;
        while (true) {
            Chain<?, ?> previous = chain.prev;
            if (previous == null) {
                break;
            }
            chain = previous;
        }
        chain.run();
        AppMethodBeat.o(24685);
    }

    @Override
    public void run() {
        AppMethodBeat.i(24686);
        JoinPoint currentJoinPoint = Factory.makeJP(joinPoint, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(currentJoinPoint);
            // Mode 0 runs on the main thread, modes 1 and 2 run off the main thread
            if (this.mode == 0 && !CommonUtils.isMainThread()) {
                // Re-posting this same object means run is entered again on the target thread,
                // where the thread check fails and control reaches the transform branch.
                DownloadDispatcher.getInstance().mainHandler.post(this);
            } else if (this.mode == 1 && CommonUtils.isMainThread()) {
                DownloadExecutor.getInstance().execute(this, false);
            } else if (this.mode == 2 && CommonUtils.isMainThread()) {
                DownloadExecutor.getInstance().execute(this);
            } else {
                // The head keeps its own input. Steps built by then start with null and take the
                // previous result; if that result is null, they get null.
                if (this.input == null && this.prev != null) {
                    this.input = (P) this.prev.result;
                }
                Transformer<P, R> transformer = this.callbackRef.get();
                // If the transformer was reclaimed, no result is stored and the next step is never
                // run.
                if (transformer != null) {
                    this.result = transformer.transform(this.input);
                    if (this.next != null) {
                        // next.run is called on this thread, and the next step's own mode check
                        // then moves it. For example, the head transforms on a worker thread, and
                        // the mode 0 step posts itself to the main handler.
                        this.next.run();
                    }
                }
            }
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(24686);
        }
    }
}
