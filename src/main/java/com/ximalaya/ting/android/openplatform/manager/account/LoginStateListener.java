/*
 * Callback contract for login, logout and user-info changes, registered and removed through the
 * account service's listener methods.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;

public interface LoginStateListener {
    void onLogin(LoginInfoModelNew loginInfoModelNew);

    void onLogout();

    void onUserInfoUpdated(LoginInfoModelNew loginInfoModelNew);
}
