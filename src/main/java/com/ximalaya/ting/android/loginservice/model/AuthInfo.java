package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;

/**
 * Reply of the auth-info request (the authorization the user can grant).
 */
public class AuthInfo extends BaseResponse {
}
