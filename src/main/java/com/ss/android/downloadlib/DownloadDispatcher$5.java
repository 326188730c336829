/*
 * Runnable that notifies every DownloadEventListener registered with a DownloadDispatcher that the
 * given download was paused.
 */
package com.ss.android.downloadlib;

import com.ss.android.download.api.download.event.DownloadEventListener;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.SoftReference;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DownloadDispatcher$5 implements Runnable {
    /**
     * Made once in the static initializer and turned into a new join point on every run.
     */
    private static final JoinPoint.StaticPart RUN_STATIC_PART;

    final DownloadDispatcher dispatcher;
    final DownloadInfo downloadInfo;

    static {
        AppMethodBeat.i(27067);
        Factory factory = new Factory("DownloadDispatcher.java", DownloadDispatcher$5.class);
        RUN_STATIC_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ss.android.downloadlib.f$5", "", "", "", "void"), 336);
        AppMethodBeat.o(27067);
    }

    public DownloadDispatcher$5(DownloadDispatcher dispatcher, DownloadInfo downloadInfo) {
        this.dispatcher = dispatcher;
        this.downloadInfo = downloadInfo;
    }

    @Override
    public void run() {
        AppMethodBeat.i(27066);
        JoinPoint joinPoint = Factory.makeJP(RUN_STATIC_PART, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            // Walks a snapshot of the listener list, so additions or removals during delivery do
            // not change this pass.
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
                    listener.onDownloadPaused(downloadInfo);
                }
            }
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(27066);
        }
    }
}
