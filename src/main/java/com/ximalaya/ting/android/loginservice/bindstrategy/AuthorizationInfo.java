package com.ximalaya.ting.android.loginservice.bindstrategy;

import com.ximalaya.ting.android.loginservice.BaseResponse;

/**
 * Reply of the third-party token requests (requestTokenByCode, accessByToken).
 */
public class AuthorizationInfo extends BaseResponse {
}
