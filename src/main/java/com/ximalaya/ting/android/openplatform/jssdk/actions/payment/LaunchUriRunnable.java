/*
 * Opens the return URL of a WeChat auto-renew signing in the hybrid page, run on the UI thread
 * after WeixinPayCallback gets a matching reply. Each run records its call site with the CPU
 * monitor through the static join point before the intent is started.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.payment;

import android.content.Intent;
import android.net.Uri;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class LaunchUriRunnable implements Runnable {
    private static final JoinPoint.StaticPart RUN_STATIC_PART;
    /**
     * Supplies both the page and the URL to open; the runnable keeps no other per-instance state.
     */
    final WeixinPayCallback callback;

    // AspectJ join point describing run() for the CPU monitor
    static {
        AppMethodBeat.i(40516);
        Factory factory = new Factory("AutoRenewAction.java", LaunchUriRunnable.class);
        RUN_STATIC_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.openplatform.jssdk.actions.payment.AutoRenewAction$3$1", "", "", "", "void"), 186);
        AppMethodBeat.o(40516);
    }

    LaunchUriRunnable(WeixinPayCallback weixinPayCallback) {
        this.callback = weixinPayCallback;
    }

    @Override
    public void run() {
        AppMethodBeat.i(40515);
        JoinPoint joinPoint = Factory.makeJP(RUN_STATIC_PART, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            // Launch is skipped when the page has no activity; the intent sets only its data URI
            // and no action.
            if (this.callback.page.getActivity() != null) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(this.callback.url));
                this.callback.page.startActivityForResult(intent);
            }
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(40515);
        }
    }
}
