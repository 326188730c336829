/*
 * Handles the result of the auth-state request at the start of authorize login. A failed request,
 * an error reply or an empty state goes straight to the caller's AuthResultCallback as a login
 * error. A usable state is stored under a new key with an AuthResultForwarder and handed to
 * AuthLoginTranslucentActivity, which carries the flow on.
 */
package com.ximalaya.ting.authlogin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.model.AuthState;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class AuthStateCallback implements IDataCallBackUseLogin<AuthState> {
    final AuthResultCallback callback;
    final Context context;

    public AuthStateCallback(AuthResultCallback callback, Context context) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onSuccess(AuthState object) {
        AppMethodBeat.i(2093);
        if (object == null) {
            this.callback.onLoginError(605, "请求失败");
            AppMethodBeat.o(2093);
        } else if (TextUtils.isEmpty(object.getState()) || object.getRet() != 0) {
            this.callback.onLoginError(object.getRet(), object.getMsg() != null ? object.getMsg() : "请求失败");
            AppMethodBeat.o(2093);
        } else {
            // The current time in milliseconds becomes the key that the activity later uses to
            // find this forwarder.
            long key = System.currentTimeMillis();
            AuthSessionRegistry.getInstance().pendingCallbacks.put(key, new AuthResultForwarder(key, this.callback));
            Intent intent = new Intent(this.context, AuthLoginTranslucentActivity.class);
            intent.putExtra("authorize_key", key);
            intent.putExtra("auth_state_xm_auth", object.getState());
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, which lets the start work from a context that
            // is not an Activity.
            intent.addFlags(268435456);
            this.context.startActivity(intent);
            AppMethodBeat.o(2093);
        }
    }

    @Override
    public void onError(int code, String msg) {
        AppMethodBeat.i(2092);
        this.callback.onLoginError(code, msg);
        AppMethodBeat.o(2092);
    }

}
