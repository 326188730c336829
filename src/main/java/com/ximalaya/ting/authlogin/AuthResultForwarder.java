/*
 * Wraps the caller's AuthResultCallback for one pending authorize request. Each of the four
 * outcomes goes to the wrapped callback first. The entry under requestKey is then removed from
 * AuthSessionRegistry, and the bridge activity is finished if it is still alive.
 */
package com.ximalaya.ting.authlogin;

import android.app.Activity;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.WeakReference;

final class AuthResultForwarder implements AuthResultCallback {
    private AuthResultCallback callback;
    /**
     * Set by AuthLoginTranslucentActivity in onCreate. It is weak so a registry entry does not
     * keep a destroyed activity in memory; while it is null, finishing does nothing.
     */
    WeakReference<Activity> activityRef;
    private long requestKey;

    AuthResultForwarder(long key, AuthResultCallback callback) {
        this.requestKey = key;
        this.callback = callback;
    }

    private void finishActivity() {
        AppMethodBeat.i(2094);
        if (this.activityRef != null) {
            Activity activity = this.activityRef.get();
            if (activity != null) {
                activity.finish();
            }
        }

        AppMethodBeat.o(2094);
    }

    @Override
    public void onLoginSuccess(LoginInfoModelNew model) {
        AppMethodBeat.i(2095);
        // If the wrapped callback throws, the registry entry stays and the activity stays open.
        this.callback.onLoginSuccess(model);
        AuthSessionRegistry.getInstance().removePending(this.requestKey);
        this.finishActivity();
        AppMethodBeat.o(2095);
    }

    @Override
    public void onLoginError(int code, String message) {
        AppMethodBeat.i(2096);
        this.callback.onLoginError(code, message);
        AuthSessionRegistry.getInstance().removePending(this.requestKey);
        this.finishActivity();
        AppMethodBeat.o(2096);
    }

    @Override
    public void onLoginCancel() {
        AppMethodBeat.i(2097);
        this.callback.onLoginCancel();
        AuthSessionRegistry.getInstance().removePending(this.requestKey);
        this.finishActivity();
        AppMethodBeat.o(2097);
    }

    @Override
    public void onLoginAbort() {
        AppMethodBeat.i(2098);
        this.callback.onLoginAbort();
        AuthSessionRegistry.getInstance().removePending(this.requestKey);
        this.finishActivity();
        AppMethodBeat.o(2098);
    }
}
