/*
 * Checks that CallLocationRecorder keeps one latest location string per thread, keyed by
 * Process.myTid. It also checks that recordCallSite and recordEntry write that string in different
 * formats. The join point is built by hand with AspectJ's Factory, so its class name and line
 * number are fixed.
 */
package com.ximalaya.ting.android.cpumonitor;

import static org.junit.Assert.assertEquals;

import android.os.Process;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallLocationRecorderTest {
    private static final Factory FACTORY = new Factory("CallLocationRecorderTest.java", CallLocationRecorderTest.class);
    /**
     * The last argument, 77, is the source line the join point reports, and both recorded strings
     * end with it.
     */
    private static final JoinPoint.StaticPart RUN = FACTORY.makeSJP("method-execution",
            FACTORY.makeMethodSig("1", "run", "com.ximalaya.ting.android.cpumonitor.CallLocationRecorderTest", "", "", "", "void"), 77);

    @Test
    public void eachThreadKeepsItsLastCallSite() throws Exception {
        // as the woven run() bodies (TrackedFuture, SafeRunnable...) call it
        JoinPoint joinPoint = Factory.makeJP(RUN, this, this);
        CallLocationRecorder.getInstance();
        // Stored as "callLocation", then the declaring type, then "lineNum : 77".
        CallLocationRecorder.recordCallSite(joinPoint);
        assertEquals("callLocation com.ximalaya.ting.android.cpumonitor.CallLocationRecorderTest lineNum : 77",
                CallLocationRecorder.locationsByThread.get(Process.myTid()));

        final int[] otherTid = {0};
        Thread other = new Thread(() -> {
            otherTid[0] = Process.myTid();
            // recordEntry joins the type and the line with no separator.
            CallLocationRecorder.recordEntry(joinPoint);
        });
        other.start();
        other.join();
        assertEquals("com.ximalaya.ting.android.cpumonitor.CallLocationRecorderTest77",
                CallLocationRecorder.locationsByThread.get(otherTid[0]));
        // The main thread's entry is untouched by the other thread's call.
        assertEquals("callLocation com.ximalaya.ting.android.cpumonitor.CallLocationRecorderTest lineNum : 77",
                CallLocationRecorder.locationsByThread.get(Process.myTid()));
    }
}
