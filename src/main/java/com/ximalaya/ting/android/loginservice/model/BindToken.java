/*
 * Response model with a read-only token, null unless reply parsing fills it.
 */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;

/**
 * Reply of the third-party bind-token request.
 */
public class BindToken extends BaseResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
