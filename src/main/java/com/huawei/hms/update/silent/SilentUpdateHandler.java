/*
 * Routes messages for a silent update wizard: handleMessage takes the Bundle in each Message and
 * passes it to one of three wizard methods chosen by the message code, recording entry and
 * bracketing the work with timing marks. The static block prepares the join point metadata first.
 */
package com.huawei.hms.update.silent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class SilentUpdateHandler extends Handler {
    /**
     * Filled once by the static block and reused for every message.
     */
    private static JoinPoint.StaticPart handleMessageStaticPart = null;
    final SilentUpdateWizard wizard;

    static {
        AppMethodBeat.i(28608);
        initStaticParts();
        AppMethodBeat.o(28608);
    }

    // Builds the join point metadata used to monitor handleMessage.
    private static void initStaticParts() {
        AppMethodBeat.i(28609);
        Factory factory = new Factory("SilentUpdateWizard.java", SilentUpdateHandler.class);
        handleMessageStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "handleMessage", "com.huawei.hms.update.e.p", "android.os.Message", "arg0", "", "void"), 464);
        AppMethodBeat.o(28609);
    }

    SilentUpdateHandler(SilentUpdateWizard silentUpdateWizard) {
        this.wizard = silentUpdateWizard;
    }

    @Override
    public void handleMessage(Message message) {
        AppMethodBeat.i(28607);
        JoinPoint joinPoint = Factory.makeJP(handleMessageStaticPart, this, this, message);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordEntry(joinPoint);
            // A non-Bundle obj throws ClassCastException here, and the finally block still runs.
            Bundle bundle = (Bundle) message.obj;
            // Only codes 101 to 103 act; for example what=102 sends the bundle to access$6300, and
            // other codes are ignored.
            switch (message.what) {
                case 101:
                    SilentUpdateWizard.access$6200(this.wizard, bundle);
                    break;
                case 102:
                    SilentUpdateWizard.access$6300(this.wizard, bundle);
                    break;
                case 103:
                    SilentUpdateWizard.access$6400(this.wizard, bundle);
                    break;
                default:
                    break;
            }
        } finally {
            CallLocationRecorder.getInstance();
            // Sitting in finally, this closes the timing mark opened at entry even when a wizard
            // call throws.
            AppMethodBeat.o(28607);
        }
    }
}
