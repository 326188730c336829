/*
 * Read-only response model; token, background and captchaType stay null unless reply parsing fills
 * them, and background is kept as text with no decoding here.
 */
package com.ximalaya.ting.android.loginservice.model;

import com.ximalaya.ting.android.loginservice.BaseResponse;

/**
 * Reply of the picture captcha request.
 */
public class BitmapCaptcha extends BaseResponse {
    private String token;
    private String background;
    private String captchaType;

    public String getToken() {
        return token;
    }

    public String getBackground() {
        return background;
    }

    public String getCaptchaType() {
        return captchaType;
    }
}
