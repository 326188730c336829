package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;

/**
 * Reply of the captcha check.
 */
public class CheckCaptchaModel extends BaseResponse {
}
