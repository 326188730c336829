/*
 * Connects Flutter payment calls to the PayProvider service. The calls start a payment, list
 * supported pay types, sign parameters, and check whether a given app package is installed. handle
 * maps the method name to an index. Each case then replies directly, except commonPay, whose reply
 * comes later through handlePayResult when the provider calls back.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.ximalaya.android.sleeping.flutter.channels.AbstractChannelHandler;
import com.ximalaya.ting.android.openplatform.manager.pay.PayProvider;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.pay.PayResult;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PayPlugin extends AbstractChannelHandler {

    @Override
    public final List<String> methodNames() {
        AppMethodBeat.i(714);
        ArrayList arrayList = new ArrayList();
        arrayList.add("commonPay");
        arrayList.add("getSupportPayType");
        arrayList.add("getPaySignature");
        arrayList.add("isWXAppInstalled");
        AppMethodBeat.o(714);
        return arrayList;
    }

    /**
     * The provider is looked up from ServiceManager on each call rather than held in a field.
     */
    private static PayProvider getPayManager() {
        AppMethodBeat.i(715);
        PayProvider payProvider = ServiceManager.Holder.getInstance().getService(PayProvider.class);
        AppMethodBeat.o(715);
        return payProvider;
    }

    @Override
    public final void handle(PluginRegistry.Registrar registrar, MethodCall methodCall, MethodChannel.Result result) {
        AppMethodBeat.i(716);
        final Object obj = methodCall.arguments;
        int i;
        switch (methodCall.method) {
            case "commonPay":
                i = 0;
                break;
            case "isWXAppInstalled":
                i = 3;
                break;
            case "getSupportPayType":
                i = 1;
                break;
            case "getPaySignature":
                i = 2;
                break;
            default:
                i = -1;
                break;
        }
        boolean z = false;
        switch (i) {
            case 0:
                Activity activity = registrar.activity();
                String str = (String) obj;
                // The argument is the payment string. The lambda forwards the provider's result,
                // so the Flutter call completes only when the payment flow reports back.
                getPayManager().pay(activity, str, payResult -> handlePayResult(result, payResult));
                break;
            case 1:
                result.success(getPayManager().getPaySupportInfo());
                break;
            case 2:
                Map map = (Map) obj;
                // The argument map goes to signParams, and its return value is sent back
                // unchanged.
                result.success(getPayManager().signParams(map));
                break;
            case 3:
                try {
                    // NameNotFoundException means the package is not installed. It is caught and
                    // answered as false, so a missing package gives a normal reply rather than an
                    // error.
                    PackageManager packageManager = registrar.activity().getPackageManager();
                    if (packageManager.getPackageInfo("com.tencent.mm", 64) != null) {
                        z = true;
                    }
                    result.success(Boolean.valueOf(z));
                } catch (PackageManager.NameNotFoundException unused) {
                    result.success(Boolean.valueOf(false));
                    break;
                }
                break;
            default:
                result.notImplemented();
                break;
        }
        AppMethodBeat.o(716);
    }

    /**
     * Code 0 means success, and only the message is sent. Any other code becomes the error code
     * string: code -2, for example, gives error("-2", message, null).
     */
    private static void handlePayResult(MethodChannel.Result result, PayResult payResult) {
        AppMethodBeat.i(717);
        if (payResult.code == 0) {
            result.success(payResult.message);
        } else {
            result.error(String.valueOf(payResult.code), payResult.message, null);
        }
        AppMethodBeat.o(717);
    }
}
