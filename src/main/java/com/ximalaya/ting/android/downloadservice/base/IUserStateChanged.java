/*
 * userLogout passes the leaving uid and whether to clear identity data; userChange passes the new
 * uid and an autoStart flag.
 */
package com.ximalaya.ting.android.downloadservice.base;

/**
 * Told when the user logs out or another user logs in, so the downloads follow the user.
 */
public interface IUserStateChanged {

    void userLogout(long uid, boolean clearUserIdentifyData);

    void userChange(long uid, boolean autoStart);
}
