/*
 * Runnable that carries a node, a context and a tag, and when run passes the context and tag to
 * node.a.a inside a CpuMonitor bracket. The static block builds the join point metadata once,
 * before any instance exists, so run always has a methodPart to build its JoinPoint from.
 */
package com.huawei.hms.support.log.node;

import android.content.Context;

import com.ximalaya.ting.android.cpumonitor.CpuMonitor;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.runtime.reflect.Factory;

class ContextLogTask implements Runnable {
    private static StaticPart methodPart = null;
    final Context context;
    final a_2.a_3 node;
    final String tag;

    static {
        AppMethodBeat.i(28760);
        initStaticParts();
        AppMethodBeat.o(28760);
    }

    // Static join point metadata for the woven run() method.
    private static void initStaticParts() {
        AppMethodBeat.i(28761);
        Factory factory = new Factory("FileLogNode.java", ContextLogTask.class);
        methodPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.huawei.hms.support.log.a.b", "", "", "", "void"), 191);
        AppMethodBeat.o(28761);
    }

    ContextLogTask(a_2.a_3 writeMode, Context context, String str) {
        this.node = writeMode;
        this.context = context;
        this.tag = str;
    }

    @Override
    public void run() {
        AppMethodBeat.i(28759);
        // A new JoinPoint is built for each run, with this task as both this and target.
        JoinPoint joinPoint = Factory.makeJP(methodPart, this, this);
        try {
            // reset is called before enter and again in finally, so it also runs when the
            // delegated call throws.
            CpuMonitor.reset();
            CpuMonitor.enter(joinPoint);
            this.node.a.a(this.context, this.tag);
        } finally {
            CpuMonitor.reset();
            AppMethodBeat.o(28759);
        }
    }
}
