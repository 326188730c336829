/*
 * Stand-in for the WeChat app as a billing host (it can't be had): a Robolectric shadow of
 * WXAPIFactory that hands out the WeChat SDK's own IWXAPI wrapped in a host. The SDK's own checks
 * stay (no WeChat app is installed, so isWXAppInstalled is false and sign-in and share stop
 * there). A pay request is kept and answered unpaid, as a user who cancelled (errCode -2): the
 * answer is sent, as WeChat does, to the app's <package>.wxapi.WXPayEntryActivity. Any other
 * request goes to the SDK, which finds no WeChat. handleIntent reads such an answer back (the
 * command type and the response's own fields) and hands it to the handler. Only a test's own call
 * to answerNextPay may set another error code, for the next pay request only.
 * (The SDK's implementation class itself can't be instrumented by Robolectric.)
 * Needs, in robolectric.properties: shadows=shadows.ShadowWXApi and
 * instrumentedPackages=com.tencent.mm.opensdk.openapi.WXAPIFactory
 */
package shadows;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.ILog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

@Implements(value = WXAPIFactory.class, isInAndroidSdk = false)
public class ShadowWXApi {
    private static final List<PayReq> payRequests = new ArrayList<>();
    private static Integer nextPayErrCode;

    /** The SDK's own API object (what the factory makes), wrapped in the host. */
    @Implementation
    protected static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature, int launchMode) {
        try {
            Constructor<?> sdkApi = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplV10")
                    .getDeclaredConstructor(Context.class, String.class, boolean.class, int.class);
            sdkApi.setAccessible(true);
            return new Host((IWXAPI) sdkApi.newInstance(context, appId, checkSignature, launchMode), context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static final class Host implements IWXAPI {
        private final IWXAPI sdk;
        private final Context context;

        Host(IWXAPI sdk, Context context) {
            this.sdk = sdk;
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return sdk.registerApp(appId);
        }

        @Override
        public boolean registerApp(String appId, long flags) {
            return sdk.registerApp(appId, flags);
        }

        @Override
        public void unregisterApp() {
            sdk.unregisterApp();
        }

        @Override
        public boolean isWXAppInstalled() {
            return sdk.isWXAppInstalled();
        }

        @Override
        public int getWXAppSupportAPI() {
            return sdk.getWXAppSupportAPI();
        }

        @Override
        public boolean openWXApp() {
            return sdk.openWXApp();
        }

        @Override
        public boolean sendResp(BaseResp resp) {
            return sdk.sendResp(resp);
        }

        @Override
        public void detach() {
            sdk.detach();
        }

        @Override
        public void setLogImpl(ILog log) {
            sdk.setLogImpl(log);
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return sdk.sendReq(req);
            }
            return answerPay((PayReq) req, context);
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // The SDK's handleIntent first checks that the intent came from WeChat and passes
            // WeChat's own requests to onReq. This stub checks no sender, never calls onReq, and
            // hands only the four response types in readAnswer to onResp, which is what lets the
            // answer sent by answerPay through.
            return readAnswer(intent, handler);
        }
    }

    private static boolean answerPay(PayReq payReq, Context context) {
        PayResp resp = new PayResp();
        synchronized (ShadowWXApi.class) {
            payRequests.add(payReq);
            resp.errCode = nextPayErrCode != null ? nextPayErrCode : BaseResp.ErrCode.ERR_USER_CANCEL;
            nextPayErrCode = null;
        }
        resp.errStr = resp.errCode == BaseResp.ErrCode.ERR_OK ? null : "user cancelled";
        resp.transaction = payReq.transaction;
        resp.prepayId = payReq.prepayId;
        resp.extData = payReq.extData;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent answer = new Intent()
                .setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity")
                .putExtras(extras)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(answer);
        return true;
    }

    private static boolean readAnswer(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt("_wxapi_command_type", 0)) {
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                resp = new PayResp(extras);
                break;
            case ConstantsAPI.COMMAND_SENDAUTH:
                resp = new SendAuth.Resp(extras);
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                resp = new SendMessageToWX.Resp(extras);
                break;
            case ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW:
                resp = new WXOpenBusinessWebview.Resp(extras);
                break;
            default:
                return false;
        }
        handler.onResp(resp);
        return true;
    }

    /** The pay requests sent so far, oldest first. */
    public static synchronized List<PayReq> payRequests() {
        return new ArrayList<>(payRequests);
    }

    /** For tests: WeChat's error code for the next pay request. */
    public static synchronized void answerNextPay(int errCode) {
        nextPayErrCode = errCode;
    }

    @Resetter
    public static synchronized void reset() {
        payRequests.clear();
        nextPayErrCode = null;
    }
}
