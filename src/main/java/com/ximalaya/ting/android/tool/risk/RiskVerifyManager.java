/*
 * Runs a risk check for a business point and delivers a token to IRiskVerifyCallback, either
 * directly or after a captcha page. processRiskyVerify needs init to have stored a config with a
 * device proxy. It builds a check URL from bzType, bpId, a session id and uid, and sends it
 * asynchronously with OkHttp. The JSON reply either carries a token, which is passed on as
 * success, or asks for a captcha. In the captcha case the same parameters are appended to a
 * captcha page URL and RiskVerifyDialogFragment is shown on the caller's activity. Every outcome,
 * including the dialog's result, reaches the callback through the shared delivery object.
 */
package com.ximalaya.ting.android.tool.risk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RiskVerifyManager {
    /**
     * Holder idiom: the JVM creates sInstance when getInstance first touches InnerHolder, and
     * class initialization guarantees this happens once across threads.
     */
    static class InnerHolder {
        private static RiskVerifyManager sInstance = new RiskVerifyManager();

        private InnerHolder() {
        }
    }

    private RiskVerifyManager() {

    }

    public static RiskVerifyManager getInstance() {
        AppMethodBeat.i(2959);
        RiskVerifyManager riskVerifyManager = InnerHolder.sInstance;
        AppMethodBeat.o(2959);
        return riskVerifyManager;
    }

    /**
     * Set only by init. processRiskyVerify and the dialog's cookie step both read it, so init must
     * run first.
     */
    private RiskVerifyConfig mRiskVerifyConfig;
    private Context mContext;
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Built around the main-looper Handler. Every success and error in this class is routed
     * through it rather than by calling the caller's callback directly.
     */
    protected static ExecutorDeliveryForRisk delivery = new ExecutorDeliveryForRisk(mHandler);

    public void init(Context context, RiskVerifyConfig riskVerifyConfig) {
        mContext = context;
        mRiskVerifyConfig = riskVerifyConfig;
    }

    /**
     * 处理风控验证
     */
    public void processRiskyVerify(FragmentActivity fragmentActivity, long bpId, final IRiskVerifyCallback callback) {
        AppMethodBeat.i(2960);
        // Same flow with no business type, so neither URL gets a bz_type parameter.
        processRiskyVerify(fragmentActivity, null, bpId, callback);
        AppMethodBeat.o(2960);
    }

    /**
     * 处理风控验证
     */
    public void processRiskyVerify(FragmentActivity fragmentActivity, String bzType, long bpId, final IRiskVerifyCallback callback) {
        AppMethodBeat.i(2961);
        // Both config checks report code 1 through delivery and return before any request is made.
        if (mRiskVerifyConfig == null) {
            Log.e("RiskVerifyManager", "RiskVerifyManager you should init first");
            delivery.postError(1, "RiskVerifyManager you should init first", callback);
            AppMethodBeat.o(2961);
            return;
        }
        if (mRiskVerifyConfig.deviceClientProxy == null) {
            Log.e("RiskVerifyManager", "RiskVerifyManager deviceClientProxy is null");
            delivery.postError(1, "RiskVerifyManager deviceClientProxy is null", callback);
            AppMethodBeat.o(2961);
            return;
        }

        long uid = -1;
        String sessionId;
        if (mRiskVerifyConfig.deviceClientProxy != null) {
            // The session id is the device id with the current epoch milliseconds appended. The
            // same id goes into the check request and later into the captcha URL.
            sessionId = mRiskVerifyConfig.deviceClientProxy.getDeviceId() + System.currentTimeMillis();
            uid = mRiskVerifyConfig.deviceClientProxy.getUserId();
        } else {
            sessionId = UUID.randomUUID().toString() + System.currentTimeMillis();
        }

        String url = getRequestUrl(bzType, bpId, sessionId, uid);
        // These final copies let the anonymous OkHttp callback reuse the exact values that were
        // sent in the check request.
        final long finalUid = uid;
        final String finalSessionId = sessionId;

        // 请求接口
        OkHttpClient okHttpClient = getOkHttpClient();
        Request.Builder aRequestBuilder = new Request.Builder()
                .url(url);
        if (mRiskVerifyConfig.okHttpClientProxy != null) {
            // Lets the host app add its own headers before the request is built.
            mRiskVerifyConfig.okHttpClientProxy.addRequestHead(aRequestBuilder);
        }
        // The weak reference keeps the pending network call from holding the activity. If the
        // activity is collected before the response arrives, showTheVerifyDialog reports an error
        // instead.
        final WeakReference<FragmentActivity> activityWeakReference = new WeakReference<>(fragmentActivity);
        // enqueue returns at once, and the callbacks below run later on an OkHttp thread.
        okHttpClient.newCall(aRequestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppMethodBeat.i(2908);
                // Connection failures, unreadable bodies and non-2xx responses all surface as code
                // 1 with the same message.
                delivery.postError(1, "网络请求出错了", callback);
                AppMethodBeat.o(2908);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                AppMethodBeat.i(2909);
                if (response.isSuccessful()) {
                    String resBodyStr;
                    try {
                        resBodyStr = response.body().string();
                    } catch (IOException e) {
                        delivery.postError(1, "网络请求出错了", callback);
                        // The body is closed here because this path returns before the close at
                        // the end of onResponse.
                        response.body().close();
                        AppMethodBeat.o(2909);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(resBodyStr);
                        // 不需要验证时回传的jwt
                        String jwtToken = jsonObject.optString("token");
                        // 服务端说需要验证，弹出验证框
                        boolean needCaptcha = Boolean.parseBoolean(jsonObject.optString("needCaptcha"));
                        // optString yields an empty string for a missing key, and parseBoolean
                        // accepts only "true" (any case). So an absent or malformed flag means no
                        // captcha, and a missing token is passed on as an empty string.
                        if (needCaptcha) {
                            // 服务端没有下发，使用默认的本地配置在线或者测试
                            String verifyUrl = jsonObject.optString("h5CaptchaUrl");
                            if (TextUtils.isEmpty(verifyUrl)) {
                                if (mRiskVerifyConfig.isOnline) {
                                    // 在线
                                    verifyUrl = "https://static2.test.platform.example/sr012018/captcha-html/1.0.0/dist/index.html";
                                } else {
                                    // 测试
                                    verifyUrl = "http://static2.test.platform.example/yx/captcha-html/1.0.0/dist/index.html";

                                }

                            }
                            // Whichever base URL was chosen, it gets the same bz_type, bpid,
                            // sessionid and uid values as the check request, but with lowercase
                            // names.
                            verifyUrl = getCaptchaUrl(verifyUrl, bzType, bpId, finalSessionId, finalUid);
                            showTheVerifyDialog(activityWeakReference, verifyUrl, callback);
                        } else {
                            // 不需要验证,直接返回成功
                            delivery.postSuccess(callback, jwtToken);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not a JSON object reports code 1 with a parse message.
                        delivery.postError(1, "请求结果解析出错了", callback);
                    }

                } else {
                    delivery.postError(1, "网络请求出错了", callback);
                }
                // Runs after the success, parse-error and non-2xx branches alike.
                response.body().close();
                AppMethodBeat.o(2909);
            }
        });
        AppMethodBeat.o(2961);
    }

    private void showTheVerifyDialog(WeakReference<FragmentActivity> activityWeakReference, String verifyUrl, final IRiskVerifyCallback callback) {
        AppMethodBeat.i(2962);
        // A null reference and a collected activity are both reported as code 1.
        FragmentActivity fragmentActivity = activityWeakReference != null ? activityWeakReference.get() : null;
        if (fragmentActivity == null) {
            delivery.postError(1, "fragmentActivity为空", callback);
            AppMethodBeat.o(2962);
            return;
        }
        if (TextUtils.isEmpty(verifyUrl)) {
            AppMethodBeat.o(2962);
            return;
        }
        // 开个webview对话框，去做验证
        RiskVerifyDialogFragment fragment = RiskVerifyDialogFragment.instance(verifyUrl);
        // The dialog's result is forwarded unchanged through delivery: a success token, or a
        // failure code (1 for a page failure, 2 for a user cancel).
        fragment.setRiskVerifyDialogCallback(new RiskVerifyDialogFragment.IRiskVerifyDialogCallback() {
            @Override
            public void onSuccess(String token) {
                AppMethodBeat.i(2923);
                delivery.postSuccess(callback, token);
                AppMethodBeat.o(2923);
            }

            @Override
            public void onFail(int code, String msg) {
                AppMethodBeat.i(2924);
                delivery.postError(code, msg, callback);
                AppMethodBeat.o(2924);
            }
        });
        fragment.showAllowingStateLoss(fragmentActivity.getSupportFragmentManager(), RiskVerifyDialogFragment.TAG);
        AppMethodBeat.o(2962);
    }

    /**
     * 拼接验证码页面的URL
     *
     * @param sessionId   deviceId + 当前时间
     * @param userId      uid
     */
    private String getCaptchaUrl(String originalUrl, String bzType, long bpId, String sessionId, final long userId) {
        AppMethodBeat.i(2963);
        StringBuilder builder = new StringBuilder();
        String url = originalUrl;
        // Only one trailing slash is dropped, because lastIndexOf finds the final character:
        // "a/b/" becomes "a/b", and "a/b//" becomes "a/b/".
        if (originalUrl.endsWith("/")) {
            url = originalUrl.substring(0, originalUrl.lastIndexOf("/"));
        }
        builder.append(url);
        // Separator rule: append ? when there is no query yet, & when a query exists and does not
        // already end in ? or &, and nothing otherwise.
        if (!url.contains("?")) {
            builder.append("?");
        } else {
            if (!url.endsWith("?") && !url.endsWith("&")) {
                builder.append("&");
            }
        }
        if (!TextUtils.isEmpty(bzType)) {
            builder.append("bz_type=")
                    .append(bzType)
                    .append("&");
        }
        // Example: base "a/b/", bzType "t", bpId 5, sessionId "s", userId 9 gives
        // "a/b?bz_type=t&bpid=5&sessionid=s&uid=9". With an empty bzType and userId -1 it gives
        // "a/b?bpid=5&sessionid=s".
        builder.append("bpid=")
                .append(bpId)
                .append("&")
                .append("sessionid=")
                .append(sessionId);
        if (userId != -1) {
            builder.append("&")
                    .append("uid=")
                    .append(userId);

        }
        AppMethodBeat.o(2963);
        return builder.toString();
    }

    /**
     * Uses the same trim and separator rules as getCaptchaUrl, but parameter names are camel-case,
     * each parameter ends with &, and requestType=xmClient always closes the query. Example:
     * checkVerifyUrl "c/", bpId 5, sessionId "s", uid 9 gives
     * "c?bpId=5&sessionId=s&uid=9&requestType=xmClient".
     */
    private String getRequestUrl(String bzType, long bpId, String sessionId, long uid) {
        AppMethodBeat.i(2964);
        StringBuilder builder = new StringBuilder();
        String checkVerifyUrl = mRiskVerifyConfig.checkVerifyUrl;
        if (mRiskVerifyConfig.checkVerifyUrl != null) {
            if (mRiskVerifyConfig.checkVerifyUrl.endsWith("/")) {
                checkVerifyUrl = mRiskVerifyConfig.checkVerifyUrl.substring(0, mRiskVerifyConfig.checkVerifyUrl.lastIndexOf("/"));
            }
        }
        builder.append(checkVerifyUrl);
        if (!checkVerifyUrl.contains("?")) {
            builder.append("?");
        } else {
            if (!checkVerifyUrl.endsWith("?") && !checkVerifyUrl.endsWith("&")) {
                builder.append("&");
            }
        }
        if (!TextUtils.isEmpty(bzType)) {
            builder.append("bz_type=").append(bzType).append("&");
        }
        builder.append("bpId=").append(bpId).append("&").append("sessionId=").append(sessionId).append("&");
        if (uid != -1) {
            builder.append("uid=").append(uid).append("&");
        }
        builder.append("requestType=xmClient");
        String url = builder.toString();
        AppMethodBeat.o(2964);
        return url;
    }

    private OkHttpClient getOkHttpClient() {
        AppMethodBeat.i(2965);
        OkHttpClient okHttpClient = null;
        // Prefers the host app's client. Otherwise a new default client is built on every call, so
        // nothing is shared between requests.
        if (mRiskVerifyConfig.okHttpClientProxy != null) {
            okHttpClient = mRiskVerifyConfig.okHttpClientProxy.getOkHttpClient();
        }
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().build();
        }
        AppMethodBeat.o(2965);
        return okHttpClient;
    }

    /**
     * Gives RiskVerifyDialogFragment the config for its cookie lookup; it is null until init is
     * called.
     */
    public RiskVerifyConfig getRiskVerifyConfig() {
        return mRiskVerifyConfig;
    }
}
