/*
 * Wraps one check in matching AppMethodBeat entry and exit marks and a hand-built AspectJ join
 * point, so CallLocationRecorder records the call site before EncryptUtil is asked for the
 * TracerPid value. The finally block makes sure the exit mark runs even when the check throws.
 */
package com.ximalaya.ting.android.openplatform.util;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Records its call site, then creates an exception whose message is "TracerPid" plus the value
 * whenever forceReport is set or the value is non-zero.
 */
public final class TracerPidCheck implements Runnable {
    /**
     * Built once in the static block and shared by every run.
     */
    private static final JoinPoint.StaticPart tracePoint;
    final boolean forceReport;

    static {
        AppMethodBeat.i(40587);
        Factory factory = new Factory("EncryptProxy.java", TracerPidCheck.class);
        // The trace point uses the EncryptProxy$1 run signature, so recorded call sites appear
        // under that name rather than this class.
        tracePoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.openplatform.utils.EncryptProxy$1", "", "", "", "void"), 95);
        AppMethodBeat.o(40587);
    }

    public TracerPidCheck() {
        // Always false from this constructor, so only a non-zero TracerPid reaches the branch in
        // run.
        this.forceReport = false;
    }

    @Override
    public final void run() {
        AppMethodBeat.i(40586);
        // A fresh JoinPoint per run, with this instance as both the executing object and the
        // target.
        JoinPoint joinPoint = Factory.makeJP(tracePoint, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            OpenPlatform.getApplication();
            EncryptUtil encryptUtil = EncryptUtil.getInstance();
            // native check of the process TracerPid (non-zero when a debugger is attached)
            int tracerPid = encryptUtil.lMgHDQvZlr(encryptUtil.context);
            // With forceReport false, a TracerPid of 0 skips the branch, while any other value,
            // e.g. 1234, gives the message "TracerPid1234".
            if (forceReport || tracerPid != 0) {
                new Exception("TracerPid".concat(String.valueOf(tracerPid)));
            }
        } finally {
            CallLocationRecorder.getInstance();
            // Runs after a normal return and after an exception alike, so every i(40586) mark is
            // paired with o(40586).
            AppMethodBeat.o(40586);
        }
    }
}
