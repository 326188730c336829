/*
 * Response model with a read-only code; it stays null unless reply parsing fills it.
 */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;

/**
 * Reply of the auth-code request: the code that authLogin exchanges for a login.
 */
public class AuthCode extends BaseResponse {
    private String code;

    public String getCode() {
        return code;
    }
}
