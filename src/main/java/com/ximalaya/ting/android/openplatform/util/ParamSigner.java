/*
 * A process-wide singleton keeps the application context from the first getInstance call, and
 * buildSignParams copies the caller's map into a fresh HashMap and puts the device entries on top
 * of it. sign and from are plain aliases. Only the parameter map is built in this class.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;

import com.ximalaya.ting.android.encryptservice.DeviceTokenUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameter set a request signature is computed over: the caller's parameters plus
 * the device elements (device kind, device token, package). The caller's map is not changed.
 */
public final class ParamSigner {

    private static volatile ParamSigner instance;

    private final Context context;

    private ParamSigner(Context context) {
        this.context = context;
    }

    public static ParamSigner getInstance(Context context) {
        if (instance == null) {
            synchronized (ParamSigner.class) {
                if (instance == null) {
                    // Only the first caller's context counts: later calls get the same instance
                    // whatever they pass, and a null first context leaves deviceId and impl out
                    // for the life of the process.
                    instance = new ParamSigner(context == null ? null : context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static ParamSigner from(Context context) {
        return getInstance(context);
    }

    public Map<String, String> buildSignParams(Map<String, String> params) {
        Map<String, String> signParams = new HashMap<>();
        if (params != null) {
            signParams.putAll(params);
        }
        // Put after the caller's entries, so a caller's own device, deviceId or impl key is
        // overwritten by these values.
        signParams.put("device", "android");
        if (context != null) {
            signParams.put("deviceId", DeviceTokenUtil.getDeviceToken(context));
            signParams.put("impl", context.getPackageName());
        }
        return signParams;
    }

    public Map<String, String> sign(Map<String, String> params) {
        return buildSignParams(params);
    }
}
