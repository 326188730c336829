/*
 * Runnable that tells each DownloadEventListener in a DownloadDispatcher that a download failed,
 * forwarding the info, exception and message captured when it was built.
 */
package com.ss.android.downloadlib;

import com.ss.android.download.api.download.event.DownloadEventListener;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.SoftReference;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class DownloadDispatcher$2 implements Runnable {
    /**
     * Created once per class load and reused; run builds a fresh join point from it for each
     * call-site record.
     */
    private static final JoinPoint.StaticPart RUN_STATIC_PART;

    /**
     * All four fields are set once in the constructor, and every listener call receives the same
     * values.
     */
    final DownloadDispatcher dispatcher;
    final DownloadInfo downloadInfo;
    final BaseException exception;
    final String message;


    static {
        AppMethodBeat.i(19017);
        Factory factory = new Factory("DownloadDispatcher.java", DownloadDispatcher$2.class);
        RUN_STATIC_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ss.android.downloadlib.f$2", "", "", "", "void"), 291);
        AppMethodBeat.o(19017);
    }

    DownloadDispatcher$2(DownloadDispatcher dispatcher, DownloadInfo downloadInfo, BaseException exception, String message) {
        this.dispatcher = dispatcher;
        this.downloadInfo = downloadInfo;
        this.exception = exception;
        this.message = message;
    }

    @Override
    public void run() {
        AppMethodBeat.i(19016);
        JoinPoint joinPoint = Factory.makeJP(RUN_STATIC_PART, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            // The copy-on-write list yields a snapshot iterator, so listener changes during this
            // loop wait for the next dispatch.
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
                    listener.onDownloadFailed(downloadInfo, exception, message);
                }
            }
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(19016);
        }
    }
}
