/*
 * bind is the entry point because it stores the callback before getBindKey runs; a subclass that
 * calls getBindKey on its own leaves the protected forwarders with nothing to call, and they then
 * drop the result silently.
 */
package com.ximalaya.ting.android.loginservice.bindstrategy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;

/**
 * A third-party bind: getBindKey asks the other app for its authorization and reports it through
 * the callback given to bind (onBindInfoCallBack / onBindError forward to it).
 */
public abstract class AbBindStrategy {
    /**
     * Replaced by each bind call, so a second bind redirects any late reply of the first to the
     * new callback.
     */
    private IBindCallBack bindCallBack;

    public abstract void getBindKey(Activity activity, IBindCallBack bindCallBack);

    public void bind(Activity activity, IBindCallBack bindCallBack) {
        this.bindCallBack = bindCallBack;
        getBindKey(activity, bindCallBack);
    }

    protected void onBindInfoCallBack(Map<String, String> params) {
        if (bindCallBack != null) {
            bindCallBack.onBindInfoCallBack(params);
        }
    }

    protected void onBindError(BindFailMsg failMsg) {
        if (bindCallBack != null) {
            bindCallBack.onBindError(failMsg);
        }
    }

    /** Whether another app's package is installed on the device. */
    protected boolean appIsInstall(Context context, String packageName) {
        // Asking for package info with no flags is only a presence check; the not-found exception
        // is the not-installed answer.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
