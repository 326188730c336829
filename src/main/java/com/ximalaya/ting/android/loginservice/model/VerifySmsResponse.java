/*
 * Read-only response model; bizKey stays null unless reply parsing fills it, and nothing here
 * checks it.
 */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;

/**
 * Reply of the SMS code check: the bizKey that the next step (login/bind) sends.
 */
public class VerifySmsResponse extends BaseResponse {
    private String bizKey;

    public String getBizKey() {
        return bizKey;
    }
}
