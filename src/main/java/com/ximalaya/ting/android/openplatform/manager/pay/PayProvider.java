/*
 * Declares the payment service contract: reporting which pay channels are usable as a JSON string,
 * signing request parameters for the logged-in user, and starting a payment whose outcome comes
 * back through a callback.
 */
package com.ximalaya.ting.android.openplatform.manager.pay;

import android.app.Activity;

import com.ximalaya.ting.android.routeservice.base.IService;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;

import java.util.Map;

public interface PayProvider extends IService {
    /**
     * 获取支付相关配置信息
     * @return JSON String
     */
    String getPaySupportInfo();

    /**
     * 对参数做一次签名，签名同时写入参数的signature字段
     * @param paramsKeyValue 需要签名的参数
     * @return signature值，未登录时为null
     */
    String signParams(Map<String, String> paramsKeyValue);

    void pay(Activity activity, String payPartner, PayService.PayCallback callback);
}
