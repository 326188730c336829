/*
 * Read-only response model; mobile and key stay null unless reply parsing fills them, and nothing
 * here checks they belong together.
 */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;

/**
 * Reply of the one-key phone-number step: the mobile and key the login step sends.
 */
public class OneKeyLoginModel extends BaseResponse {
    private String mobile;
    private String key;

    public String getMobile() {
        return mobile;
    }

    public String getKey() {
        return key;
    }
}
