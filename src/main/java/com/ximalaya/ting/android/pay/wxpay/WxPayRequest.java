/*
 * Immutable holder of the seven WeChat Pay order values. Each is set once in the constructor and
 * read back through its getter, passed through untouched.
 */
package com.ximalaya.ting.android.pay.wxpay;

/**
 * A WeChat Pay order as the server signed it; WxPayAction copies each value into a PayReq.
 */
public class WxPayRequest {
    private final String appid;
    private final String partnerid;
    private final String prepayid;
    private final String noncestr;
    private final String timestamp;
    /**
     * Named packageValue because package is a reserved word in Java; it carries the order's
     * package value.
     */
    private final String packageValue;
    /**
     * The signature over the order values, passed on exactly as received like the rest.
     */
    private final String sign;

    public WxPayRequest(String appid, String partnerid, String prepayid, String noncestr, String timestamp,
                        String packageValue, String sign) {
        this.appid = appid;
        this.partnerid = partnerid;
        this.prepayid = prepayid;
        this.noncestr = noncestr;
        this.timestamp = timestamp;
        this.packageValue = packageValue;
        this.sign = sign;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }
}
