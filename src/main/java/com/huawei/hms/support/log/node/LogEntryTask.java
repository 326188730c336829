/*
 * Runnable that stores a node with a tag, level, message and detail, and on run passes the last
 * four, in that order, to node.a.a inside a CpuMonitor bracket. The fields are final and set only
 * in the constructor, so the task hands on exactly the values it was created with, whichever
 * thread runs it.
 */
package com.huawei.hms.support.log.node;

import com.ximalaya.ting.android.cpumonitor.CpuMonitor;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.runtime.reflect.Factory;

class LogEntryTask implements Runnable {
    private static StaticPart methodPart = null;
    final String detail;
    final int level;
    final String message;
    final a_2.a_3 node;
    final String tag;

    static {
        AppMethodBeat.i(28670);
        initStaticParts();
        AppMethodBeat.o(28670);
    }

    // Static join point metadata for the woven run() method.
    private static void initStaticParts() {
        AppMethodBeat.i(28671);
        Factory factory = new Factory("FileLogNode.java", LogEntryTask.class);
        methodPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.huawei.hms.support.log.a.c", "", "", "", "void"), 225);
        AppMethodBeat.o(28671);
    }

    /**
     * The argument order is tag, level, message, detail; swapping the two trailing strings here
     * would swap them in the delegated call too.
     */
    LogEntryTask(a_2.a_3 writeMode, String str, int i, String str2, String str3) {
        this.node = writeMode;
        this.tag = str;
        this.level = i;
        this.message = str2;
        this.detail = str3;
    }

    @Override
    public void run() {
        AppMethodBeat.i(28669);
        JoinPoint joinPoint = Factory.makeJP(methodPart, this, this);
        try {
            CpuMonitor.reset();
            // The finally reset runs even if the delegated call throws, and the o call after it
            // always pairs with the i above.
            CpuMonitor.enter(joinPoint);
            this.node.a.a(this.tag, this.level, this.message, this.detail);
        } finally {
            CpuMonitor.reset();
            AppMethodBeat.o(28669);
        }
    }
}
