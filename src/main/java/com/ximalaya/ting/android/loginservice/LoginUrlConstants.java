/*
 * Builds every passport URL by joining a shared base with a fixed path, so changing the
 * environment or overriding the base moves all endpoints together. base is read on every call, so
 * changes to passportBaseUrl or environmentId apply to the next URL asked for.
 */
package com.ximalaya.ting.android.loginservice;

/**
 * The passport endpoints. The host follows ConstantsForLogin.environmentId unless passportBaseUrl
 * is set (with a trailing slash), which then serves every environment.
 */
public class LoginUrlConstants {
    /**
     * Checked before environmentId. Any non-null value wins and is used as it is, so it must end
     * with a slash to join cleanly with the paths.
     */
    public static String passportBaseUrl;

    private static final LoginUrlConstants INSTANCE = new LoginUrlConstants();

    public static LoginUrlConstants getInstanse() {
        return INSTANCE;
    }

    private String base() {
        if (passportBaseUrl != null) {
            return passportBaseUrl;
        }
        // Only ids 1 and 6 have their own host; 4 and every other id fall to the test host.
        switch (ConstantsForLogin.environmentId) {
            case 1:
                return "https://passport.example/";
            case 6:
                return "https://passport.uat.example/";
            default:
                return "https://passport.test.example/";
        }
    }

    public String getLoginNone() {
        // Every path is joined without a separator, so each one depends on the base ending in a
        // slash.
        return base() + "mobile/nonce";
    }

    public String oneKeyGetPhoneNumNonce() {
        return base() + "mobile/onekey/nonce";
    }

    public String loginByPsw() {
        return base() + "mobile/login/pwd";
    }

    public String quickLogin() {
        return base() + "mobile/login/quick";
    }

    public String sendSms() {
        return base() + "mobile/sms/send";
    }

    public String verifySms() {
        return base() + "mobile/sms/verify";
    }

    public String bindPhone() {
        return base() + "mobile/bind/phone";
    }

    public String loginValidateMobile() {
        return base() + "mobile/login/validate";
    }

    public String setPwd() {
        return base() + "mobile/pwd/set";
    }

    public String updatePwd() {
        return base() + "mobile/pwd/update";
    }

    public String checkIsLogin() {
        return base() + "mobile/login/check";
    }

    public String getBitmapCaptcha() {
        return base() + "mobile/captcha/get";
    }

    public String checkCaptcha() {
        return base() + "mobile/captcha/check";
    }

    public String authenticationLogin() {
        return base() + "mobile/login/authentication";
    }

    public String oneKeyGetPhoneNumAndKey() {
        return base() + "mobile/onekey/mobile";
    }

    public String oneKeyLogin() {
        return base() + "mobile/login/onekey";
    }

    public String thirdPartyLogin() {
        return base() + "mobile/login/third";
    }

    /**
     * The id becomes a path segment, so getAccessTokenByCode(4) gives the base followed by
     * "mobile/third/4/token".
     */
    public String getAccessTokenByCode(int thirdId) {
        return base() + "mobile/third/" + thirdId + "/token";
    }

    public String accessByToken(int thirdId) {
        return base() + "mobile/third/" + thirdId + "/access";
    }

    public String getBindStatus() {
        return base() + "mobile/bind/status";
    }

    public String bindThird() {
        return base() + "mobile/bind/third";
    }

    public String getBindThirdToken(int thirdId) {
        // Follows the same pattern under the bind path, so 2 gives the base followed by
        // "mobile/bind/third/2/token".
        return base() + "mobile/bind/third/" + thirdId + "/token";
    }

    public String getUnBindThird(int loginInfo) {
        // loginInfo becomes the last path segment, so 1 gives the base followed by
        // "mobile/unbind/third/1".
        return base() + "mobile/unbind/third/" + loginInfo;
    }

    public String changeBindCheckPhone() {
        return base() + "mobile/changebind/check";
    }

    public String changeBind() {
        return base() + "mobile/changebind";
    }

    public String getAuthState() {
        return base() + "mobile/auth/state";
    }

    public String getAuthInfo() {
        return base() + "mobile/auth/info";
    }

    public String getAuthCode() {
        return base() + "mobile/auth/code";
    }

    public String getAuthLogin() {
        return base() + "mobile/auth/login";
    }
}
