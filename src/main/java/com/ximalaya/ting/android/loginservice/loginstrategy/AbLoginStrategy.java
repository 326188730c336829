/*
 * login stores the listener before getAuthCode runs, and the subclass later calls loginSuccess or
 * loginFail, which forward to that listener only when one was given. release is an empty hook that
 * subclasses can override to drop what they hold.
 */
package com.ximalaya.ting.android.loginservice.loginstrategy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ximalaya.ting.android.loginservice.XmLoginInfo;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;

/**
 * A third-party login: getAuthCode asks the other app for its authorization and reports it through
 * loginSuccess / loginFail to the listener given to login.
 */
public abstract class AbLoginStrategy {

    public interface ILoginListener {
        void onSuccess(XmLoginInfo info);

        void onFail(LoginFailMsg failMsg);
    }

    /**
     * Replaced on every login call; when it is null, results are silently dropped.
     */
    private ILoginListener listener;

    protected abstract void getAuthCode(Activity activity);

    public void login(Activity activity, ILoginListener listener) {
        this.listener = listener;
        getAuthCode(activity);
    }

    protected void loginSuccess(XmLoginInfo info) {
        if (listener != null) {
            listener.onSuccess(info);
        }
    }

    protected void loginFail(LoginFailMsg failMsg) {
        if (listener != null) {
            listener.onFail(failMsg);
        }
    }

    public void release() {
    }

    /** Whether another app's package is installed on the device. */
    protected boolean appIsInstall(Context context, String packageName) {
        // Presence check only: flag 0 requests no extra package data, and the not-found exception
        // means absent.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
