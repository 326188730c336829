/*
 * Each outcome has its own method: the login model on success, a code and message on error, and no
 * data for a cancel or an abort.
 */
package com.ximalaya.ting.authlogin;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;

/**
 * Outcome of a login through the authorizing app.
 */
public interface AuthResultCallback {
    void onLoginSuccess(LoginInfoModelNew model);

    void onLoginError(int code, String message);

    void onLoginCancel();

    void onLoginAbort();
}
