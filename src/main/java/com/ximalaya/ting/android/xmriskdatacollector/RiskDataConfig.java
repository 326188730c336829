package com.ximalaya.ting.android.xmriskdatacollector;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Built through Builder. isOpen is not set by the builder; the collector sets it from the stored
 * switch in loadConfig.
 */
public class RiskDataConfig {

    public static final String RISKDATA_URL_UAT = "https://data-collector.uat.example/api/v1/endata";

    public static final String RISKDATA_URL_TEST = "https://data-collector.test.example/api/v1/endata";

    public static final String RISKDATA_URL_ONLINE = "https://data-collector.example/api/v1/endata";

    /**
     * 是否为线上
     */
    public boolean isOnline = true;

    public boolean isDebug = false;

    /**
     * 是否开启上传
     */
    public boolean isOpen;

    /**
     * 封装基础框架的okhttp请求
     */
    public OkHttpClientProxy okHttpClientProxy;

    /**
     * 点击验证码请求的验证码接口
     */
    public String checkVerifyUrl;

    /**
     * 数据回调
     */
    public RiskDataCallback riskDataCallback;

    /**
     * isOpen stays false here until the collector's loadConfig runs.
     */
    public RiskDataConfig(Builder builder) {
        this.isOnline = builder.isOnline;
        this.isDebug = builder.isDebug ;
        this.okHttpClientProxy = builder.okHttpClientProxy;
        this.checkVerifyUrl = builder.checkVerifyUrl;
        this.riskDataCallback = builder.riskDataCallback;
    }

    public static final class Builder {

        boolean isOnline = true;
        boolean isDebug = false;
        OkHttpClientProxy okHttpClientProxy;
        String checkVerifyUrl;
        RiskDataCallback riskDataCallback;

        public final Builder setOnline(boolean online) {
            isOnline = online;
            return this;
        }

        public final Builder setDebug(boolean debug) {
            this.isDebug = debug;
            return this;
        }

        public final Builder setOkHttpClientProxy(OkHttpClientProxy proxy) {
            this.okHttpClientProxy = proxy;
            return this;
        }

        public final Builder setCheckVerifyUrl(String url) {
            this.checkVerifyUrl = url;
            return this;
        }

        public final Builder setRiskDataCallback(RiskDataCallback callback) {
            this.riskDataCallback = callback;
            return this;
        }

        public final RiskDataConfig build() {
            AppMethodBeat.i(2129);
            RiskDataConfig config = new RiskDataConfig(this);
            AppMethodBeat.o(2129);
            return config;
        }
    }

    /**
     * Supplied by the host so that requests go through its own OkHttp client, headers, cookies and
     * server URL.
     */
    public interface OkHttpClientProxy {
        OkHttpClient getOkHttpClient(String url);

        void addRequestHead(Request.Builder requestBuilder);

        String getCookie(String url);

        String getUserAgent();

        String getServerUrl();
    }

    /**
     * Implemented by the host. getConfig values are persisted by updateConfig. When uploadData
     * returns true, the collector skips its own request and database retry for that payload.
     */
    public interface RiskDataCallback {

        /**
         * 加密数据
         */
        String encodeData(String data);

        /**
         * 均需要添加字段
         */
        String getRc6Data(String data);

        /**
         * 解密
         */
        String decodeData(String data);

        /**
         * 获取clickRecord
         */
        Map<String, String> getClickDatas();

        /**
         * 供应商
         */
        String getChannel();

        /**
         * imei
         */
        String getImei();

        /**
         * jni 采集信息
         */
        String getInfoNative();

        /**
         * 频控
         */
        int getConfig(String key, int defaultValue);

        /**
         * 获取定位
         */
        String getLocation();

        /**
         * 获取用户id
         */
        String getUserId();

        /**
         * 设备码
         */
        String getXmDeviceId();

        /**
         * 上传数据
         */
        boolean uploadData(String data);
    }

}
