/*
 * Starts signing an automatic-renewal agreement through Alipay or WeChat from a hybrid page.
 * handlePage first checks that params and type are present, then branches on type. The aliPay path
 * decodes the URL-encoded params and opens the Alipay app on a gateway URL. The wxPay path sends a
 * WeChat business-webview request and registers a WeixinPayCallback that later opens a return URL
 * in the page. Each path reports through a PayCallback that turns code 1 into success and anything
 * else into code -1 with the message, so success means the external app was launched, not that
 * signing has finished.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.LoginRegister;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.util.AppInfo;
import com.ximalaya.ting.android.routeservice.service.pay.PayResult;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.CallbackRegistry;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class AutoRenewAction extends PageJsAction {
    @Override
    public final void handlePage(HybridPage hybridPage, JSONObject args, JsAction.Callback callback, Component component, String str) {
        AppMethodBeat.i(40227);
        // The superclass runs before validation, and args is read directly afterwards, so it must
        // be non-null.
        super.handlePage(hybridPage, args, callback, component, str);
        String params = args.optString("params");
        String type = args.optString("type");
        // An empty or missing params or type is rejected with code -1 before any app is checked or
        // launched.
        if (TextUtils.isEmpty(params) || TextUtils.isEmpty(type)) {
            callback.invoke(NativeResponse.withCode(-1L, "参数错误"));
            AppMethodBeat.o(40227);
            return;
        }
        // Used by the aliPay path: code 1 becomes success, and any other code is posted to the
        // crash reporter as a caught exception and returned as code -1 with the result message.
        PayService.PayCallback aliPayCallback = new PayService.PayCallback() {
            @Override
            public final void onPayResult(PayResult payResult) {
                AppMethodBeat.i(39628);
                if (payResult == null || payResult.code != 1) {
                    CrashReport.postCatchedException(new Exception("签约自动续费(支付宝)ERROR：" + payResult.message));
                    callback.invoke(NativeResponse.withCode(-1L, payResult.message));
                } else {
                    callback.invoke(NativeResponse.success());
                }
                AppMethodBeat.o(39628);
            }
        };
        if ("aliPay".equals(type)) {
            try {
                // Without the Alipay package installed, the page receives ret -1000 inside a JSON
                // string carried as the error message.
                if (!AppInfo.isPackageInstalled(OpenPlatform.getApplication(), "com.eg.android.AlipayGphone")) {
                    JSONObject errorJson = new JSONObject();
                    errorJson.put("ret", -1000);
                    errorJson.put("msg", "请先安装支付宝app");
                    PayResult result = new PayResult();
                    result.code = -1;
                    result.message = errorJson.toString();
                    aliPayCallback.onPayResult(result);
                } else {
                    // The aliPay params arrive URL-encoded, unlike the wxPay params, which are
                    // parsed as they are; decode and parse failures reach the catch below and
                    // surface as code -1 with the exception message.
                    JSONObject decoded = new JSONObject(URLDecoder.decode(params, "utf-8"));
                    if (decoded.has("params")) {
                        JSONObject payParams = decoded.getJSONObject("params");
                        if (payParams != null && payParams.has("payInfo")) {
                            // payInfo becomes the query of the Alipay gateway URL, and that whole
                            // URL is encoded again so it fits as the single url parameter of the
                            // alipays deep link.
                            Uri parse = Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode("https://openapi.alipay.com/gateway.do?" + payParams.optString("payInfo"), "UTF-8"));
                            Activity currentActivity = OpenPlatform.getCurrentActivity();
                            // Success is reported only after startActivity returns without
                            // throwing.
                            if (currentActivity != null) {
                                currentActivity.startActivity(new Intent("android.intent.action.VIEW", parse));
                                PayResult result = new PayResult();
                                result.code = 1;
                                result.message = "前往第三方签约中";
                                aliPayCallback.onPayResult(result);
                            }
                        }
                    } else {
                        PayResult result = new PayResult();
                        result.code = -1;
                        result.message = "参数错误";
                        aliPayCallback.onPayResult(result);
                    }
                }
            } catch (Exception e) {
                PayResult result = new PayResult();
                result.code = -1;
                result.message = e.getMessage();
                aliPayCallback.onPayResult(result);
            }
        } else if ("wxPay".equals(type)) {
            // Unlike the Alipay callback, this one posts nothing to the crash reporter, and it
            // sends an empty message for a null result.
            PayService.PayCallback wxPayCallback = new PayService.PayCallback() {
                @Override
                public final void onPayResult(PayResult payResult) {
                    AppMethodBeat.i(40134);
                    if (payResult == null || payResult.code != 1) {
                        callback.invoke(NativeResponse.withCode(-1L, payResult == null ? "" : payResult.message));
                        AppMethodBeat.o(40134);
                        return;
                    }
                    callback.invoke(NativeResponse.success());
                    AppMethodBeat.o(40134);
                }
            };
            try {
                // Missing WeChat gives result code -1000 with ret -1 in the JSON message, the
                // reverse of the Alipay case; each early return in this path also closes the
                // method trace with the outer id.
                if (!AppInfo.isPackageInstalled(OpenPlatform.getApplication(), "com.tencent.mm")) {
                    JSONObject errorJson = new JSONObject();
                    errorJson.put("ret", -1);
                    errorJson.put("msg", "请先安装微信app");
                    PayResult result = new PayResult();
                    result.code = -1000;
                    result.message = errorJson.toString();
                    wxPayCallback.onPayResult(result);
                    AppMethodBeat.o(40227);
                    return;
                }
                // A missing inner params object leaves payParams null, so the next call throws,
                // and the catch turns that into code -1.
                JSONObject payParams = new JSONObject(params).optJSONObject("params");
                String preEntrustWebId = payParams.optString("preTrustWebId");
                payParams.optString("payInfo");
                String returnUrl = payParams.optString("returnUrl");
                // An empty returnUrl falls back to the configured base URL plus
                // "vip/alipay/callback"; a supplied one must be an http or https URL with a host,
                // otherwise the request fails with code -1.
                if (TextUtils.isEmpty(returnUrl)) {
                    UrlConfig.getInstance();
                    returnUrl = UrlConfig.getBaseUrl() + "vip/alipay/callback";
                } else if (!isWebUrl(returnUrl)) {
                    PayResult result = new PayResult();
                    result.code = -1;
                    result.message = "参数错误";
                    wxPayCallback.onPayResult(result);
                    AppMethodBeat.o(40227);
                    return;
                }
                // The request asks WeChat to open its business webview for the pre-entrust web id;
                // the same "7" is used as the request transaction and is passed to the
                // WeixinPayCallback constructor.
                IWXAPI wxApi = WXAPIFactory.createWXAPI(hybridPage.getActivity(), LoginRegister.weixinPayAppId, false);
                WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
                req.businessType = 12;
                HashMap<String, String> queryInfo = new HashMap<>();
                queryInfo.put("pre_entrustweb_id", preEntrustWebId);
                req.queryInfo = queryInfo;
                req.transaction = "7";
                // Registered before the request is sent, so the callback is in place before WeChat
                // can reply; it later opens returnUrl in this page.
                CallbackRegistry.getInstance().register(new WeixinPayCallback(this, "7", hybridPage, returnUrl));
                wxApi.openWXApp();
                wxApi.sendReq(req);
                PayResult result = new PayResult();
                result.code = 1;
                result.message = "前往第三方签约中";
                wxPayCallback.onPayResult(result);
            } catch (Exception e2) {
                PayResult result = new PayResult();
                result.code = -1;
                result.message = e2.getMessage();
                wxPayCallback.onPayResult(result);
            }
        } else {
            // Any other type is rejected with code -1 naming the type; the match with aliPay and
            // wxPay is case-sensitive.
            callback.invoke(NativeResponse.withCode(-1L, "不支持支付type：" + type));
        }
        AppMethodBeat.o(40227);
    }

    private static boolean isWebUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }
}
