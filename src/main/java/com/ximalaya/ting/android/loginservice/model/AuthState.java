/*
 * Response model with a read-only state; it stays null unless reply parsing fills it.
 */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;

/**
 * Reply of the auth-state request: the state handed to the authorizing app.
 */
public class AuthState extends BaseResponse {
    private String state;

    public String getState() {
        return state;
    }
}
