/*
 * Runs an Alipay payment for an AliPayRequest and reports the outcome to a PayService.PayCallback
 * as a PayResult. pay rejects any other request type at once with code -1. Otherwise it passes the
 * request's pay info to an AsyncTask, whose background step calls the Alipay SDK's PayTask with
 * the stored activity. onPostExecute then maps the SDK status to 0, -2 or -1 on the main thread
 * and calls the callback with orderId "Alipay", the key PayActionManager registers this payment
 * type under.
 */
package com.ximalaya.ting.android.pay.alipay;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ximalaya.ting.android.routeservice.service.pay.PayResult;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class AliPayAction implements PayService {
     /**
      * Activity handed to each PayTask; set only by the constructor.
      */
     Activity activity;

     @Override
     public final void pay(Object iPayRequest, final PayService.PayCallback callback) {
          // Every return path of pay closes this with the matching AppMethodBeat.o call, so a new
          // early return needs one too.
          AppMethodBeat.i(43529);
          AliPayRequest request = iPayRequest instanceof AliPayRequest ? (AliPayRequest) iPayRequest : null;
          if (request == null || !(request instanceof AliPayRequest)) {
               if (callback != null) {
                    PayResult result = new PayResult();
                    result.code = -1;
                    result.message = "支付宝支付IPayRequest必须是AliPayRequest";
                    callback.onPayResult(result);
               }
               AppMethodBeat.o(43529);
               return;
          }

          // This string is the only request data used; it reaches payTask as the first element of
          // the executor argument array.
          final String payInfo = request.getPayInfo();

          new AsyncTask() {

               @Override
               protected Object doInBackground(Object[] objects) {
                    AppMethodBeat.i(43532);
                    AliPayResult result = payTask((String[]) objects);
                    AppMethodBeat.o(43532);
                    return result;
               }

               @Override
               protected void onPostExecute(Object resultObj) {
                    AppMethodBeat.i(43531);
                    AliPayResult result = (AliPayResult) resultObj;
                    int code = -1;
                    // Null means payTask threw. Success needs both a result string containing
                    // &success="true"& and status "9000". Status "6001" gives -2, and "8000" or
                    // any other status keeps -1. For example, status "9000" with an empty result
                    // string still yields -1.
                    if (result == null) {
                         code = -1;
                    } else {
                         String resultStr = result.result;
                         if (!TextUtils.isEmpty(resultStr) && resultStr.contains("&success=\"true\"&") &&
                                 TextUtils.equals(result.resultStatus, "9000")) {
                              code = 0;
                         } else if (TextUtils.equals(result.resultStatus, "6001")) {
                              code = -2;
                         } else if (TextUtils.equals(result.resultStatus, "8000")) {
                              code = -1;
                         }
                    }

                    PayResult payResult = new PayResult();
                    payResult.code = code;
                    // On null the fixed failure text is used; otherwise the SDK memo is passed
                    // through as is.
                    payResult.message = result == null ? "支付失败" : result.memo;
                    payResult.orderId = "Alipay";
                    if (callback != null) {
                         callback.onPayResult(payResult);
                    }
                    AppMethodBeat.o(43531);
               }

               private AliPayResult payTask(String... orderInfo) {
                    AppMethodBeat.i(43530);
                    AliPayResult aliPayResult;
                    try {
                         PayTask alipay = new PayTask(activity);
                         String result = alipay.pay(orderInfo[0], true);
                         aliPayResult = new AliPayResult(result);

                    } catch (Exception e) {
                         // Any SDK exception becomes a null result, which onPostExecute reports as
                         // code -1.
                         e.printStackTrace();
                         aliPayResult = null;
                    }
                    AppMethodBeat.o(43530);
                    return aliPayResult;
               }

          }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{payInfo});
          AppMethodBeat.o(43529);
     }

     public AliPayAction(Activity activity) {
          this.activity = activity;
     }

     @Override
     public final boolean isAvailable() {
          return true;
     }
}
