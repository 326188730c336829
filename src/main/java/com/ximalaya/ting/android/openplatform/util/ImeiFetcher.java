/*
 * Reads the device IMEI through TelephonyManager into DeviceInfo.imei and then clears
 * DeviceInfo.imeiLoading; DeviceInfo.getImei runs it directly or as a background task. Before the
 * read, a join point built from the static part created in the class initializer is passed to
 * CallLocationRecorder.recordCallSite.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

final class ImeiFetcher implements Runnable {
    final Context context;

    ImeiFetcher(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        AppMethodBeat.i(40942);
        JoinPoint joinPoint = Factory.makeJP(traceJoinPoint, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            try {
                // From API 26 getImei is used, below it getDeviceId; any failure, such as a
                // SecurityException without the phone-state permission, leaves imei null so the
                // next getImei call reads synchronously.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    DeviceInfo.imei = tm.getImei();
                } else {
                    DeviceInfo.imei = tm.getDeviceId();
                }
            } catch (Exception e) {
                DeviceInfo.imei = null;
            }
            // Cleared after failed reads too, so a later getImei call can queue a new refresh.
            DeviceInfo.imeiLoading.set(false);
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(40942);
        }
    }

    // Join point describing the execution of run(), used for CPU monitoring
    private static final JoinPoint.StaticPart traceJoinPoint;

    static {
        AppMethodBeat.i(40943);
        Factory factory = new Factory("SerialInfo.java", ImeiFetcher.class);
        traceJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.openplatform.utils.SerialInfo$1", "", "", "", "void"), 170);
        AppMethodBeat.o(40943);
    }
}
