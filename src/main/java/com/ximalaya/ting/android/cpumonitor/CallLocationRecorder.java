/*
 * Records, for each thread, the last source location reported by an AspectJ join point, keyed by
 * the kernel thread id from Process.myTid. Each record call overwrites that thread's previous
 * entry, so the map holds only the latest location per thread, not a history. The static instance
 * and getInstance follow the AspectJ aspect pattern and report a failed construction as
 * NoAspectBoundException.
 */
package com.ximalaya.ting.android.cpumonitor;

import android.os.Process;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

import java.util.concurrent.ConcurrentHashMap;

public final class CallLocationRecorder {
    /**
     * Written from many threads, hence a ConcurrentHashMap.
     */
    public static ConcurrentHashMap<Integer, String> locationsByThread;
    public static final CallLocationRecorder INSTANCE;
    /**
     * Throwable raised while building INSTANCE; getInstance passes it on as the cause.
     */
    private static Throwable initError;

    static {
        AppMethodBeat.i(9498);
        locationsByThread = new ConcurrentHashMap<>();
        CallLocationRecorder instance = null;
        try {
            instance = new CallLocationRecorder();
        } catch (Throwable th) {
            initError = th;
        }
        INSTANCE = instance;
        AppMethodBeat.o(9498);
    }

    /**
     * Throws instead of returning null when the static initializer could not build the instance.
     */
    public static CallLocationRecorder getInstance() {
        AppMethodBeat.i(9499);
        if (INSTANCE != null) {
            CallLocationRecorder callLocationRecorder = INSTANCE;
            AppMethodBeat.o(9499);
            return callLocationRecorder;
        }
        NoAspectBoundException exception = new NoAspectBoundException("com.ximalaya.ting.android.cpumonitor.CPUAspect", initError);
        AppMethodBeat.o(9499);
        throw exception;
    }

    /**
     * Stores text such as "callLocation com.example.Foo lineNum : 42" for the calling thread.
     */
    public static void recordCallSite(JoinPoint joinPoint) {
        AppMethodBeat.i(9494);
        locationsByThread.put(Integer.valueOf(Process.myTid()), "callLocation " + joinPoint.getSourceLocation().getWithinType().getName() + " lineNum : " + joinPoint.getSourceLocation().getLine());
        AppMethodBeat.o(9494);
    }

    /**
     * Joins type name and line number with no separator, so com.example.Foo and 42 give
     * "com.example.Foo42"; recordExit and recordError store the same format.
     */
    public static void recordEntry(JoinPoint joinPoint) {
        AppMethodBeat.i(9495);
        locationsByThread.put(Integer.valueOf(Process.myTid()), joinPoint.getSourceLocation().getWithinType().getName() + joinPoint.getSourceLocation().getLine());
        AppMethodBeat.o(9495);
    }

    public static void recordExit(JoinPoint joinPoint) {
        AppMethodBeat.i(9496);
        locationsByThread.put(Integer.valueOf(Process.myTid()), joinPoint.getSourceLocation().getWithinType().getName() + joinPoint.getSourceLocation().getLine());
        AppMethodBeat.o(9496);
    }

    public static void recordError(JoinPoint joinPoint) {
        AppMethodBeat.i(9497);
        locationsByThread.put(Integer.valueOf(Process.myTid()), joinPoint.getSourceLocation().getWithinType().getName() + joinPoint.getSourceLocation().getLine());
        AppMethodBeat.o(9497);
    }
}
