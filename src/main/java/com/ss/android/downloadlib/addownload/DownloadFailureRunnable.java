/*
 * A task, built with a security manager and a controller key, that shows a retry toast when run.
 * It then looks up the request for that key through the download dispatcher, notifies each
 * listener of the failure, and finally passes status -4 to the request's callback.
 */
package com.ss.android.downloadlib.addownload;

import com.ss.android.download.api.model.DownloadStatusListener;
import com.ss.android.downloadlib.DownloadDispatcher;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/* Shows a failure toast and tells the controller's listeners that the download failed. */
public class DownloadFailureRunnable implements Runnable {
    private static final JoinPoint.StaticPart methodStaticPart;
    final AdDownloadSecurityManager securityManager;
    final String controllerKey;

    static {
        AppMethodBeat.i(27029);
        Factory factory;
        // Built once per class; each run wraps it with this instance into a join point for
        // recording the call site.
        methodStaticPart = (factory = new Factory("AdDownloadSecurityManager.java", DownloadFailureRunnable.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "run", "com.ss.android.downloadlib.addownload.b$1", "", "", "", "void"), 69);
        AppMethodBeat.o(27029);
    }

    public DownloadFailureRunnable(AdDownloadSecurityManager adDownloadSecurityManager, String controllerKey) {
        this.securityManager = adDownloadSecurityManager;
        this.controllerKey = controllerKey;
    }

    @Override // java.lang.Runnable
    public void run() {
        AppMethodBeat.i(27028);
        JoinPoint joinPoint = Factory.makeJP(methodStaticPart, this, this);
        // The finally block closes the AppMethodBeat bracket even when the method returns early
        // below.
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            AdSettings.getUiFactory().showToast(3, AdSettings.getContext(), null, "下载失败，请重试！", null, 0);
            Request controller = DownloadDispatcher.getInstance().getController(this.controllerKey);
            // With no controller or no listeners the method returns before reaching the callback,
            // so the callback is not told in that case.
            if (controller == null || controller.listeners.size() == 0) {
                return;
            }
            // Listeners are notified before the callback.
            for (DownloadStatusListener listener : DownloadUtils.toList(controller.listeners)) {
                listener.onDownloadFailed();
            }
            if (controller.callback != null) {
                controller.callback.onStatusChanged(-4);
            }
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(27028);
        }
    }
}
