/*
 * Base Runnable for the tasks a GifDrawable posts. run() first records its call site through an
 * AspectJ join point that is built once in the static initializer. It then calls the subclass's
 * doRun(), but only while the drawable's native handle is not recycled. Any Throwable is passed to
 * the default uncaught-exception handler and rethrown.
 */
package pl.droidsonroids.gif;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Wrapper for #doRun that safely ignores events when {@link GifDrawable} is recycled
 */
abstract class SafeRunnable implements Runnable {
    /**
     * This is the drawable whose native handle and state doRun() uses. It is fixed at
     * construction.
     */
    final GifDrawable drawable;

    SafeRunnable(GifDrawable gifDrawable) {
        this.drawable = gifDrawable;
    }

    @Override
    public final void run() {
        JoinPoint joinPoint = Factory.makeJP(runJoinPoint, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            try {
                // Once the native handle is recycled, the task silently does nothing, so late
                // scheduled runs can't touch freed frame data.
                if (!this.drawable.mNativeInfoHandle.isRecycled()) {
                    doRun();
                }
            } catch (Throwable e) {
                // The error is reported here because executors may hold exceptions without
                // reporting them. If no default handler is set, the error is only rethrown.
                Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                if (uncaughtExceptionHandler != null) {
                    uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), e);
                }
                // Rethrowing still lets the caller or executor see the failure after it has been
                // reported.
                throw e;
            }
        } finally {
            // This finally runs on both normal and exceptional exit.
            CallLocationRecorder.getInstance();
        }
    }

    /**
     * Subclasses do their work here. It is called only from run(), after the recycled check.
     */
    abstract void doRun();

    // AspectJ join point describing the execution of run()
    private static final JoinPoint.StaticPart runJoinPoint;

    static {
        Factory factory = new Factory("SafeRunnable.java", SafeRunnable.class);
        // The static part describes the method-execution of the public final run() and is shared
        // by every join point made in run().
        runJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("11", "run", "pl.droidsonroids.gif.SafeRunnable", "", "", "", "void"), 17);
    }
}
