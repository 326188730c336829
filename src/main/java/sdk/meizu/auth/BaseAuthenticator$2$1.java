/*
 * Reacts to the result of an account login started by the enclosing callback: a successful login
 * reruns the authenticator's login with the enclosing object's saved arguments and state, and a
 * failed one reports a cancel error to the enclosing callback.
 */
package sdk.meizu.auth;

import android.os.RemoteException;

import j.a.a.BaseAuthenticator;
import j.a.a.BaseAuthenticator$2;

import sdk.meizu.auth.callback.AccountLoginCallbackDelegate;

public class BaseAuthenticator$2$1 extends AccountLoginCallbackDelegate {
    public final /* synthetic */ BaseAuthenticator$2 outer;

    public BaseAuthenticator$2$1(BaseAuthenticator$2 outer) {
        super();
        this.outer = outer;
    }

    @Override
    public void loginResultCallback(boolean isLogin) {
        if (isLogin) {
            // On success the login is repeated only while the authenticator's retry count is above
            // zero; at zero nothing further happens and no result is reported.
            if (BaseAuthenticator.getRetryCount(this.outer.authenticator) > 0) {
                BaseAuthenticator.doLogin(this.outer.authenticator, this.outer.first, this.outer.second, this.outer.third, this.outer.callback, BaseAuthenticator.getState(this.outer.authenticator));
            }

        } else {
            try {
                // A declined or failed account login is reported to the caller as an OAuthError
                // with the code cancel.
                this.outer.callback.onError(new OAuthError("cancel"));
            } catch (RemoteException e) {
                // A RemoteException here means the callback could not be reached, so it is only
                // logged and not passed on.
                e.printStackTrace();
            }

        }
    }
}
