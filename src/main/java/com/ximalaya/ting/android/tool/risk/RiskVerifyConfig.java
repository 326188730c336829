package com.ximalaya.ting.android.tool.risk;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Values are copied from the Builder when constructed. Later Builder changes do not affect an
 * existing config.
 */
public class RiskVerifyConfig {
    IOkHttpClientProxy okHttpClientProxy;
    String checkVerifyUrl;
    IDeviceClientProxy deviceClientProxy;
    boolean isOnline;
    boolean isDebug;

    public RiskVerifyConfig(Builder builder) {
        isOnline = builder.isOnline;
        isDebug = builder.isDebug;
        okHttpClientProxy = builder.mOkHttpClientProxy;
        checkVerifyUrl = builder.checkVerifyUrl;
        deviceClientProxy = builder.deviceClientProxy;
    }

    public static final class Builder {
        /** When set, the check URL of a config built without one (a local run points it at its own server). */
        public static volatile String checkVerifyUrlOverride;

        /**
         * Defaults are online on and debug off. The proxies stay null unless set.
         */
        boolean isOnline = true;
        boolean isDebug = false;
        IOkHttpClientProxy mOkHttpClientProxy;
        String checkVerifyUrl;
        IDeviceClientProxy deviceClientProxy;

        public final Builder setOnline(boolean online) {
            isOnline = online;
            return this;
        }

        public final Builder setDebug(boolean debug) {
            isDebug = debug;
            return this;
        }

        public final Builder setOkHttpClientProxy(IOkHttpClientProxy okHttpClientProxy) {
            mOkHttpClientProxy = okHttpClientProxy;
            return this;
        }

        public final Builder setCheckVerifyUrl(String checkVerifyUrl) {
            this.checkVerifyUrl = checkVerifyUrl;
            return this;
        }

        public final Builder setDeviceClientProxy(IDeviceClientProxy deviceClientProxy) {
            this.deviceClientProxy = deviceClientProxy;
            return this;
        }

        public final RiskVerifyConfig build() {
            AppMethodBeat.i(2925);
            // A null or empty URL takes checkVerifyUrlOverride when that is set, else falls back
            // to the production endpoint when isOnline, otherwise
            // to the test endpoint. An explicit URL is kept whatever isOnline is. The fallback is
            // written back into the Builder, so a later setOnline on the same Builder no longer
            // changes the URL.
            if (TextUtils.isEmpty(checkVerifyUrl)) {
                checkVerifyUrl = checkVerifyUrlOverride;
            }
            if (TextUtils.isEmpty(checkVerifyUrl)) {
                if(isOnline) {
                    checkVerifyUrl = "https://mobile.app.example/captcha-web/check/slide/get";
                }else {
                    checkVerifyUrl = "https://ops.test.app.example/captcha-web/check/slide/get";
                }
            }

            RiskVerifyConfig riskVerifyConfig = new RiskVerifyConfig(this);
            AppMethodBeat.o(2925);
            return riskVerifyConfig;
        }

    }

    /**
     * okhttp Client 代理接口
     */
    public interface IOkHttpClientProxy {
        /**
         * 外部可返回自己定制的okHttpClient
         */
        OkHttpClient getOkHttpClient();

        /**
         * 可在继承此接口类的方法中 设置统一的请求头，比如设置cookie等信息
         * @param request 请求构建器
         */
        void addRequestHead(Request.Builder request);

    }

    /**
     * 此处给外部提供能力，提供设备相关的信息
     */
    public interface IDeviceClientProxy {
        String getDeviceId();

        long getUserId();

        String getCookie(String domain);
    }
}
