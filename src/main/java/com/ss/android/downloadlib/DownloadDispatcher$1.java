/*
 * Runnable that reports a download start to every listener held by a DownloadDispatcher, passing
 * on the callback, action and trigger it was built with.
 */
package com.ss.android.downloadlib;

import com.ss.android.download.api.download.DownloadAction;
import com.ss.android.download.api.download.DownloadTrigger;
import com.ss.android.download.api.download.HttpCallback;
import com.ss.android.download.api.download.event.DownloadEventListener;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.SoftReference;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DownloadDispatcher$1 implements Runnable {
    /**
     * Built once in the static initializer; each run makes a join point from it and records the
     * call site before notifying anyone.
     */
    private static final JoinPoint.StaticPart RUN_STATIC_PART;

    final DownloadDispatcher dispatcher;
    final HttpCallback callback;
    final DownloadAction action;
    final DownloadTrigger trigger;

    static {
        AppMethodBeat.i(19056);
        Factory factory = new Factory("DownloadDispatcher.java", DownloadDispatcher$1.class);
        RUN_STATIC_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ss.android.downloadlib.f$1", "", "", "", "void"), 276);
        AppMethodBeat.o(19056);
    }

    public DownloadDispatcher$1(DownloadDispatcher dispatcher, HttpCallback callback, DownloadAction action, DownloadTrigger trigger) {
        this.dispatcher = dispatcher;
        this.callback = callback;
        this.action = action;
        this.trigger = trigger;
    }

    @Override
    public void run() {
        AppMethodBeat.i(19055);
        JoinPoint joinPoint = Factory.makeJP(RUN_STATIC_PART, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            // listeners is a CopyOnWriteArrayList, so the iterator walks a snapshot: listeners
            // added or removed while this loop runs do not affect this pass.
            Iterator<Object> it = dispatcher.listeners.iterator();
            while (it.hasNext()) {
                DownloadEventListener listener = null;

                Object next = it.next();
                if (next instanceof DownloadEventListener) {
                    listener = (DownloadEventListener) next;
                } else if (next instanceof SoftReference) {
                    Object object = ((SoftReference) next).get();
                    if (object instanceof DownloadEventListener) {
                        listener = (DownloadEventListener) object;
                    }
                }

                if (null != listener) {
                    listener.onDownloadStart(callback, action, trigger);
                }
            }
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(19055);
        }
    }
}
