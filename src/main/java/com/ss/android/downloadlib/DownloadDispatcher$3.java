/*
 * Runnable that passes a download's info and a status message to every DownloadEventListener
 * registered with a DownloadDispatcher.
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

class DownloadDispatcher$3 implements Runnable {
    /**
     * Shared static part; each run turns it into a join point recorded with CallLocationRecorder
     * before the loop.
     */
    private static final JoinPoint.StaticPart RUN_STATIC_PART;

    final DownloadDispatcher dispatcher;
    final DownloadInfo downloadInfo;
    final String message;

    static {
        AppMethodBeat.i(20893);
        Factory factory = new Factory("DownloadDispatcher.java", DownloadDispatcher$3.class);
        RUN_STATIC_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ss.android.downloadlib.f$3", "", "", "", "void"), 306);
        AppMethodBeat.o(20893);
    }

    DownloadDispatcher$3(DownloadDispatcher dispatcher, DownloadInfo downloadInfo, String message) {
        this.dispatcher = dispatcher;
        this.downloadInfo = downloadInfo;
        this.message = message;
    }

    @Override
    public void run() {
        AppMethodBeat.i(20892);
        JoinPoint joinPoint = Factory.makeJP(RUN_STATIC_PART, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            // Iteration runs over a snapshot of the copy-on-write list, so listeners registered
            // mid-loop are not called this time.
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
                    listener.onDownloadStatusChanged(downloadInfo, message);
                }
            }
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(20892);
        }
    }
}
