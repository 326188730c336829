/*
 * Adapts an AuthCallback into an AuthCallbackDelegate bound to one BaseAuthenticator, overriding
 * the code, token and error callbacks that the auth flow invokes.
 */
package sdk.meizu.auth;

import android.os.RemoteException;

import j.a.a.BaseAuthenticator;
import j.a.a.a.AuthCallback;

import sdk.meizu.auth.callback.AuthCallbackDelegate;

public class BaseAuthenticator$1 extends AuthCallbackDelegate {
    public final /* synthetic */ BaseAuthenticator authenticator;
    public /* synthetic */ AuthCallback callback;

    public BaseAuthenticator$1(BaseAuthenticator authenticator, AuthCallback delegate, AuthCallback callback) {
        // The superclass receives the delegate callback, while this subclass keeps its own
        // reference to the authenticator.
        super(delegate);
        this.authenticator = authenticator;
    }

    @Override
    public void onGetCode(String code) throws RemoteException {
        throw null;
    }

    @Override
    public void onGetToken(OAuthToken token) throws RemoteException {
        throw null;
    }

    @Override
    public void onError(OAuthError error) throws RemoteException {
        throw null;
    }
}
