/*
 * Answers a fixed business id for each login action from a single shared instance: 1 for password
 * login, then 2 to 5 for the SMS sends. The values are constants, so every call gives the same
 * number.
 */
package com.ximalaya.ting.android.loginservice;

/**
 * Business ids under which the login requests ask the risk verifier for a check.
 */
public class LoginBpIdConstants {
    private static final LoginBpIdConstants INSTANCE = new LoginBpIdConstants();

    public static LoginBpIdConstants getInstance() {
        return INSTANCE;
    }

    public long getLoginByPswBpId() {
        return 1;
    }

    public long getSendSmsForLoginBpId() {
        return 2;
    }

    public long getSendSmsForBindBpId() {
        return 3;
    }

    public long getSendSmsForCheckLoginBpId() {
        return 4;
    }

    public long getSendSmsForThirdCheckLoginBpId() {
        return 5;
    }
}
