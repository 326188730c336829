/*
 * Holds shared Weibo SDK state for the bind flow: a one-time SDK install and a cached SsoHandler.
 * The single instance is created by the holder class's static initializer the first time
 * getInstance runs. initWBSDK must run before getSsoHandler returns a handler. release drops the
 * cached handler but leaves the init flag set.
 */
package com.ximalaya.ting.android.loginservice.loginstrategy;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.ximalaya.ting.android.loginservice.ConstantsForLogin;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class XMWBAccessManager {

    private XMWBAccessManager() {
    }

    static class BindWBManagerHolder {
        public static XMWBAccessManager INSTANCE;

        static {
            AppMethodBeat.i(9525);
            INSTANCE = new XMWBAccessManager();
            AppMethodBeat.o(9525);
        }
    }
    
    public static XMWBAccessManager getInstance() {
        return BindWBManagerHolder.INSTANCE;
    }
    
    /**
     * Set to true once and never reset, so the SDK is installed at most once for this singleton.
     */
    private boolean mIsInit;
    private SsoHandler mSsoHandler;

    /**
     * 未调用 initWBSDK 时返回 null
     */
    public SsoHandler getSsoHandler(Activity activity) {
        AppMethodBeat.i(9522);
        if (!mIsInit) {
            AppMethodBeat.o(9522);
            return null;
        }
        // The first activity passed in builds the handler, and later calls reuse it until release,
        // even when they pass a different activity.
        if (mSsoHandler == null) {
            mSsoHandler = new SsoHandler(activity);
        }
        AppMethodBeat.o(9522);
        return mSsoHandler;
    }

    public void initWBSDK(Activity activity) {
        AppMethodBeat.i(9523);
        if (!mIsInit) {
            mIsInit = true;
            // The application context is used for the install, not the activity itself.
            Context context = activity.getApplicationContext();
            // 初始化微博sdk
            WbSdk.install(context, new AuthInfo(context, ConstantsForLogin.SINA_CONSUMER_KEY, ConstantsForLogin.SINA_REDIRECT_URL, ConstantsForLogin.SINA_SCOPE));
        }
        AppMethodBeat.o(9523);
    }

    public void release() {
        if (mSsoHandler != null) {
            mSsoHandler = null;
        }
    }
}
