/*
 * Holds mutable static login settings that the host assigns before use and the other login classes
 * read, plus the constant flags SINA, QQ and WEIXIN.
 */
package com.ximalaya.ting.android.loginservice;

/**
 * Settings of the login service: the environment (1 online, 4 test, 6 uat), the third-party
 * app ids and scopes the host app sets, and the third-party ids the passport knows.
 */
public class ConstantsForLogin {
    /**
     * Read by LoginUrlConstants.base each time it builds a URL; 1 and 6 pick their own hosts and
     * any other value picks the test host.
     */
    public static int environmentId = 1;

    public static String WEIXIN_APP_ID = "";
    public static String WEIXIN_SCOPE = "snsapi_userinfo";
    public static String QQ_APP_ID = "";
    public static String QQ_SCOPE = "get_user_info";
    public static String SINA_CONSUMER_KEY = "";
    public static String SINA_REDIRECT_URL = "";
    public static String SINA_SCOPE = "";

    /** Login flags (and passport third-party ids) of the other apps. */
    public static final int SINA = 1;
    public static final int QQ = 2;
    public static final int WEIXIN = 4;

    /** The passport's third-party id for a login flag; -1 for a flag it does not know. */
    public static int getThirdIdByLoginFlag(int loginFlag) {
        // Each known flag maps to itself, so WEIXIN 4 gives 4 and 3 gives -1. LoginService sends
        // the result as the thirdpartyId parameter.
        switch (loginFlag) {
            case SINA:
                return SINA;
            case QQ:
                return QQ;
            case WEIXIN:
                return WEIXIN;
            default:
                return -1;
        }
    }
}
