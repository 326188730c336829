/*
 * Builds and sends the account service's login, SMS, binding, password and authorisation requests,
 * each as an asynchronous HTTP call whose JSON reply becomes a model handed to an
 * IDataCallBackUseLogin. Every public request ends in baseRequest, which runs the call on a shared
 * thread pool, sorts the reply by its ret field, and passes outcomes to an ExecutorDeliveryM built
 * on a main-thread Handler. Most write operations chain steps through callbacks: fetch a nonce
 * with getLoginNone, optionally pass a risk check, then add the nonce and a signature over the
 * final parameter map before posting. Some ret values go to an IHandleRequestCode registered
 * through setHandleRequestCode, which is held only weakly and called on the main thread.
 */
package com.ximalaya.ting.android.loginservice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.IRequestData;
import com.ximalaya.ting.android.loginservice.base.LoginException;
import com.ximalaya.ting.android.loginservice.bindstrategy.AuthorizationInfo;
import com.ximalaya.ting.android.loginservice.callback.IRequestCallBack;
import com.ximalaya.ting.android.loginservice.model.AuthCode;
import com.ximalaya.ting.android.loginservice.model.AuthInfo;
import com.ximalaya.ting.android.loginservice.model.AuthState;
import com.ximalaya.ting.android.loginservice.model.BindStatusResult;
import com.ximalaya.ting.android.loginservice.model.BindToken;
import com.ximalaya.ting.android.loginservice.model.BitmapCaptcha;
import com.ximalaya.ting.android.loginservice.model.CheckCaptchaModel;
import com.ximalaya.ting.android.loginservice.model.OneKeyLoginModel;
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse;
import com.ximalaya.ting.android.openplatform.request.ExecutorDeliveryM;
import com.ximalaya.ting.android.tool.risk.IRiskVerifyCallback;
import com.ximalaya.ting.android.tool.risk.RiskVerifyManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Every member is static, so the registered handler, the thread pool, the Handler and the delivery
 * object are shared by all callers in the process, and requests from different screens run on the
 * same pool.
 */
public class LoginRequest {

    /**
     * Fallback message used by both error branches of baseRequest when a failing reply carries no
     * msg field.
     */
    public static final String NET_ERR_CONTENT = "网络请求失败";
    /**
     * Code delivered for any exception other than LoginException, for example a reply body that is
     * not valid JSON or a model parser that throws. It is a mutable static, so assigning it
     * changes the code reported by every later request.
     */
    public static int ERROR_CODE_DEFALUT = 603;//异常处理


    /**
     * Weakly held, so registering a handler does not keep it alive. Once it has been collected,
     * get() returns null and baseRequest treats the handler as absent, which turns every listed
     * ret code other than 0 into a plain error.
     */
    private static WeakReference<IHandleRequestCode> mHandleRequestCode;

    /**
     * Replaces the shared handler for all requests that reach their reply after this call. Passing
     * null or an empty reference removes special handling, so the listed codes other than 0 are
     * reported as errors.
     */
    public static void setHandleRequestCode(WeakReference<IHandleRequestCode> mHandleRequestCode) {
        LoginRequest.mHandleRequestCode = mHandleRequestCode;
    }

    public static final String KEY_IS_ENCRYED = "KEY_IS_ENCRYED_FROM_SDK";

    /*
    短信发送的业务类型
     */
    @IntDef({SEND_SMS_TYPE_FOR_LOGIN, SEND_SMS_TYPE_FOR_EMAIL_BIND_PHONE, SEND_SMS_TYPE_FOR_PHONE_BIND_PHONE, SEND_SMS_TYPE_FOR_LOGIN_BY_PSW, SEND_SMS_TYPE_FOR_THIRD_LOGIN_CHECK})
    public @interface SendSmsType {}

    /**
     * 短信登录
     */
    public static final int SEND_SMS_TYPE_FOR_LOGIN = 1;
    /**
     * 邮箱登录绑定手机号
     */
    public static final int SEND_SMS_TYPE_FOR_EMAIL_BIND_PHONE = 2;
    /**
     * 手机号登录成功后绑定手机号
     */
    public static final int SEND_SMS_TYPE_FOR_PHONE_BIND_PHONE = 3;
    /**
     * 账号密码登录
     */
    public static final int SEND_SMS_TYPE_FOR_LOGIN_BY_PSW = 4;
    /**
     * 第三方绑定手机号或邮箱
     */
    public static final int SEND_SMS_TYPE_FOR_THIRD_LOGIN_CHECK = 5;




    /**
     * 参数转换成json发送post请求
     *
     * @param requestData
     * @param url
     * @param params
     * @param callBack
     * @param successCallBack
     * @param <T>
     */
    public static <T> void basePostRequestParmasToJson(final IRequestData requestData, final String url,
                                                       final Map<String, String> params, final IDataCallBackUseLogin<T> callBack,
                                                       final IRequestCallBack<T> successCallBack) {
        // The verb string must be exactly post, because baseRequest compares it literally to
        // choose postByJson.
        baseRequest(requestData, url, params, callBack, successCallBack, "post");
    }

    public static <T> void baseGetRequest(final IRequestData requestData, final String url,
                                          final Map<String, String> params, final IDataCallBackUseLogin<T> callBack,
                                          final IRequestCallBack<T> successCallBack) {
        // The verb string must be exactly get, matching the literal comparison in baseRequest.
        baseRequest(requestData, url, params, callBack, successCallBack, "get");
    }

    /**
     * Main-thread Handler shared by delivery, by handleRequestCode's posted handler calls and by
     * the risk-check error paths, so those calls run on the UI thread.
     */
    private static Handler mHandle = new Handler(Looper.getMainLooper());
    /**
     * Delivery object that passes success values and (code, message) errors from pool threads to
     * the callbacks by way of mHandle.
     */
    private static ExecutorDeliveryM delivery = new ExecutorDeliveryM(mHandle);

    private static final int KEEP_ALIVE_SECONDS = 30;
    /**
     * Processor count read once when the class loads; it sizes both pool limits below.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is kept within 2..4: with 8 CPUs min(7, 4) = 4; with 2 CPUs min(1, 4) = 1, which
     * max raises to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With the unbounded LinkedBlockingQueue below, ThreadPoolExecutor queues new tasks rather
     * than adding threads past the core size, so running threads stay at the core size.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Unbounded queue; requests that arrive while all core threads are busy wait here in
     * submission order.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<>();
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // Names threads LoginRequest #1, #2 and so on in creation order; the AtomicInteger
            // keeps the numbers unique when threads are created concurrently.
            return new Thread(runnable, "LoginRequest #" + count.getAndIncrement());
        }
    };
    /**
     * Public so other code can submit work to the same pool; it is assigned once in the static
     * block and never replaced.
     */
    public static final ThreadPoolExecutor MY_THREAD_POOL_EXECUTOR;

    static {
        // Built in a static initializer so the executor exists before any request method can run.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                POOL_WORK_QUEUE, THREAD_FACTORY);
        // Lets even core threads end after 30 idle seconds, so the pool holds no threads while
        // there is no login traffic and recreates them on demand.
        executor.allowCoreThreadTimeOut(true);
        MY_THREAD_POOL_EXECUTOR = executor;
    }


    /**
     * Runs the HTTP call on the pool and returns at once. The outcome is either successCallBack's
     * parsed value through delivery.deliverSuccess, or a (code, message) pair through
     * delivery.deliverError. For ret 33009 and 20012 with a live handler, it is instead a call into
     * IHandleRequestCode.
     */
    public static <T> void baseRequest(final IRequestData requestData, final String url,
                                       final Map<String, String> params, final IDataCallBackUseLogin<T> callBack,
                                       final IRequestCallBack<T> successCallBack, final String requestType) {
        // Returns to the caller at once; the network call, JSON parsing and model parsing all
        // happen on a pool thread.
        MY_THREAD_POOL_EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String result = null;
                    // Only the exact strings get and post choose a transport method.
                    if ("get".equals(requestType)) {

                        result = requestData.get(url, params);
                    } else if ("post".equals(requestType)) {
                        result = requestData.postByJson(url, params);
                    }

                    // A body that is not JSON throws here and is reported through the generic
                    // catch with ERROR_CODE_DEFALUT and the exception's message.
                    JSONObject resultObj = new JSONObject(result);
                    // A missing ret counts as -1, which reaches the default branch and is reported
                    // as an error code -1 with the server's msg or NET_ERR_CONTENT.
                    int ret = resultObj.optInt("ret", -1);
                    switch (ret) {
                        case 0:
                        case 20000://被冻结
                        case 20004://没有绑定手机号
                        case 33009:
                        case 20005://二次验证
                        case 20012://密码过期
                            // Precedence reads as (handler registered and alive) or ret == 0. So
                            // ret 0 always continues to handleRequestCode, while 20000, 20004,
                            // 33009, 20005 and 20012 continue only with a live handler; without
                            // one they become an error carrying the server's msg.
                            if (null != mHandleRequestCode && null != mHandleRequestCode.get() || ret == 0) {
                                // handleRequestCode returns true only for 33009 and 20012, which
                                // skips success delivery. For 0, 20000, 20004 and 20005 it returns
                                // false, so the body is still parsed and delivered as success
                                // after any handler call was posted; for example ret 20000 both
                                // posts accountFroze and delivers the parsed model.
                                if (!handleRequestCode(requestData, resultObj, ret, result, url, params, callBack, successCallBack, requestType)) {
                                    // successCallBack may throw, for example when Gson rejects the
                                    // body; that exception is caught below and reaches the
                                    // callback as an error instead of a success.
                                    T data = successCallBack.success(result);
                                    delivery.deliverSuccess(callBack, data, null);
                                }
                            } else {
                                delivery.deliverError(ret, resultObj.optString("msg", NET_ERR_CONTENT), callBack);
                            }
                            break;
                        default:
                            // Any other ret, including -1 for a missing field, becomes an error
                            // with that code and the server's msg, or NET_ERR_CONTENT when msg is
                            // absent.
                            delivery.deliverError(ret, resultObj.optString("msg", NET_ERR_CONTENT), callBack);
                            break;
                    }
                } catch (final LoginException e) {
                    // LoginException carries its own code, which is forwarded unchanged along with
                    // its message.
                    delivery.deliverError(e.getCode(), e.getMessage(), callBack);
                } catch (Exception e) {
                    // The stack trace is printed before the generic error is delivered, so the
                    // original cause still appears in the log.
                    e.printStackTrace();
                    // Every other exception collapses to ERROR_CODE_DEFALUT with the exception's
                    // message, which may be null.
                    delivery.deliverError(ERROR_CODE_DEFALUT, e.getMessage(), callBack);
                }
            }
        });
    }

    /**
     * Runs on the pool thread: reply models are parsed here, and only the handler calls are posted
     * to the main thread. The return value tells baseRequest whether the handler has taken the
     * request over (true) or whether the normal success path should still run (false).
     */
    private static <T> boolean handleRequestCode(final IRequestData requestData, JSONObject resultObj, int ret, String result,
                                                 final String url, final Map<String, String> params, final IDataCallBackUseLogin<T> callBack,
                                                 final IRequestCallBack<T> successCallBack, final String requestType) {
        // The weak reference is checked again because ret 0 reaches this method even with no
        // handler registered; in that case nothing is posted and false is returned.
        if (null != mHandleRequestCode && null != mHandleRequestCode.get()) {
            // Taking a strong local reference keeps the handler alive until the posted Runnables
            // run, even if the weak reference is cleared in between.
            final IHandleRequestCode handleRequestCode = mHandleRequestCode.get();
            if (ret == 20000) {//被冻结
                // An absent msg is passed to accountFroze as an empty string, which optString
                // returns by default.
                final String msg = resultObj.optString("msg");
                mHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        handleRequestCode.accountFroze(msg);
                    }
                });
            } else if (ret == 20004) {//没有绑定手机号
                // Gson parses the body before posting, so a malformed body throws on the pool
                // thread and baseRequest reports it as an error; the handler is then never called.
                final LoginInfoModelNew model = new Gson().fromJson(result, LoginInfoModelNew.class);
                mHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        handleRequestCode.noBindPhone(model);
                    }
                });
            } else if (ret == 33009) {//已绑定
                // The whole reply is parsed into the login model so the handler receives all
                // fields of the already-bound response.
                final LoginInfoModelNew model = new Gson().fromJson(result, LoginInfoModelNew.class);
                mHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Receives every original argument of the request, so the handler can
                        // resend or complete the same request itself with the caller's callbacks.
                        handleRequestCode.alreadyBinded(model, requestData, url, params, callBack, successCallBack, requestType);
                    }
                });
                // Returning true stops baseRequest from delivering a success value; for this code
                // the caller's callback sees only what the handler chooses to do with it.
                return true;
            } else if (ret == 20012) {//密码过期
                // Same pre-parse as the other codes, so a bad body is reported as an error before
                // resetPsw could run.
                final LoginInfoModelNew model = new Gson().fromJson(result, LoginInfoModelNew.class);
                mHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        handleRequestCode.resetPsw(model);
                    }
                });
                // Returning true likewise suppresses success delivery for an expired password,
                // leaving the outcome to resetPsw.
                return true;
            } else if (ret == 20005) {//二次验证
                final LoginInfoModelNew model = new Gson().fromJson(result, LoginInfoModelNew.class);
                mHandle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Returns false afterwards, so the second-verification model is also
                        // delivered to the caller as success.
                        handleRequestCode.gotoVerficate(model);
                    }
                });
            } else {
                // Reached for ret 0. resultObj is the object baseRequest just built, and a
                // toSetPwd value of true posts noSetPswd while success is still delivered by the
                // caller of this method.
                if (null != resultObj && resultObj.optBoolean("toSetPwd", false)) {
                    mHandle.post(new Runnable() {
                        @Override
                        public void run() {
                            handleRequestCode.noSetPswd();
                        }
                    });
                }
            }
        }
        return false;
    }

    /**
     * 第三方获取token
     * @param requestData
     * @param loginWithWhere 登录方式
     * @param params 参数
     * @param callBack
     */
    public static void requestTokenByCode(final IRequestData requestData, final int loginWithWhere, final Map<String, String> params, final IDataCallBackUseLogin<AuthorizationInfo> callBack) {
        // loginWithWhere is mapped to a third-party id, which selects the token endpoint. The
        // params map is posted as given, with no nonce or signature, and the whole reply is parsed
        // into AuthorizationInfo.
        basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().getAccessTokenByCode(ConstantsForLogin.getThirdIdByLoginFlag(loginWithWhere)), params, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            private AuthorizationInfo parseResponse(String result) throws Exception {
                return new Gson().fromJson(result, AuthorizationInfo.class);
            }
        });
    }

    /**
     * 第三方登录
     * @param requestData
     * @param params
     * @param callBack
     */
    public static void thirdPartyLogin(final IRequestData requestData, final Map<String, String> params, final IDataCallBackUseLogin<LoginInfoModelNew> callBack) {
        // Posts params unchanged, without nonce or signature, and parses the reply whole into
        // LoginInfoModelNew.
        basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().thirdPartyLogin(), params, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            private LoginInfoModelNew parseResponse(String result) throws Exception {
                return new Gson().fromJson(result, LoginInfoModelNew.class);
            }
        });
    }

    /**
     * 第三方认证登录
     * @param params
     * @param requestData
     * @param loginFlag 登录标志
     * @param callBack
     */
    public static void accessByToken(final IRequestData requestData, final int loginFlag, final Map<String, String> params, final IDataCallBackUseLogin<AuthorizationInfo> callBack) {
        // Same shape as requestTokenByCode, but the third-party id derived from loginFlag selects
        // the accessByToken endpoint.
        basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().accessByToken(ConstantsForLogin.getThirdIdByLoginFlag(loginFlag)), params, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            private AuthorizationInfo parseResponse(String result) throws Exception {
                return new Gson().fromJson(result, AuthorizationInfo.class);
            }
        });
    }

    /**
     * 账号密码登录：账号、密码加密后，先获取随机串，再经防盗刷验证后请求登录
     */
    public static void loginByPsw(FragmentActivity context,final IRequestData requestData, final Map<String, String> params, final IDataCallBackUseLogin<LoginInfoModelNew> callBack) {
        //---------------begin---------------防篡改-------------
        if (params != null) {
            // LoginHelper.encryPsw rewrites the caller's map in place before any network call, so
            // the values copied into the request map later are the encrypted forms.
            if (params.containsKey("account")) {
                params.put("account", LoginHelper.encryPsw(params.get("account")));
            }
            if (params.containsKey("password")) {
                params.put("password", LoginHelper.encryPsw(params.get("password")));
            }
        }
        //---------------end---------------防篡改-------------

        getLoginNone(requestData, new IDataCallBackUseLogin<String>() {

            @Override
            public void onSuccess(String nonce) {
                // A null or empty nonce means the nonce reply had a ret other than 0 or no nonce
                // field. The caller then gets a ret -1 model through onSuccess rather than
                // onError, so it has to check getRet() on success too.
                if (TextUtils.isEmpty(nonce)) {
                    newErrorLoginInfo(callBack);
                    return;
                }
                //-------------------begin-----------------防盗刷-----------------------
                RiskVerifyManager.getInstance().processRiskyVerify(context, LoginBpIdConstants.getInstance().getLoginByPswBpId(), new IRiskVerifyCallback() {

                    @Override
                    public void onSuccess(String fdsOtp) {
                        request(fdsOtp);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // Error code 2 stops the login and is posted to the main thread as an
                        // error; any other failure code still sends the login, just without an
                        // fdsOtp.
                        if (2 == errCode) {
                            mHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(callBack != null) {
                                        callBack.onError(errCode, errMsg);
                                    }
                                }
                            });
                        } else {
                            // Sending with null means the fdsOtp key is left out of both the body
                            // and the signature.
                            request(null);
                        }
                    }
                    // Builds a new map holding only the keys that should be signed and sent, so
                    // other entries in the caller's map never reach the server.
                    private void request(String fdsOtp) {
                        //-------------------end-----------------防盗刷-----------------------
                        Map<String, String> paramss = new HashMap<String, String>();
                        if (null != params) {
                            paramss.put("account", params.get("account"));
                            paramss.put("password", params.get("password"));
                        }
                        // The nonce captured from the outer callback is shared by both risk-check
                        // outcomes.
                        paramss.put("nonce", nonce);
                        if (!TextUtils.isEmpty(fdsOtp)) {
                            paramss.put("fdsOtp", fdsOtp);//防盗刷
                        }
                        // The signature is computed last, over account, password, nonce and fdsOtp
                        // when present; a key added after this line would be sent but not covered
                        // by the signature.
                        paramss.put("signature", signatureParams(requestData, paramss));
                        // Success is parsed as LoginInfoModelNew, and the special ret codes in
                        // baseRequest apply to this login reply as well.
                        basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().loginByPsw(), paramss, callBack, new IRequestCallBack() {

                            @Override
                            public Object success(String result) throws Exception {
                                return parseResponse(result);
                            }

                            private LoginInfoModelNew parseResponse(String result) throws Exception {
                                return new Gson().fromJson(result, LoginInfoModelNew.class);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }

    //----------------begin--------------防篡改------------------
    private static void newErrorLoginInfo(IDataCallBackUseLogin<LoginInfoModelNew> callBack) {
        if (null != callBack) {
            LoginInfoModelNew resultModelNew = new LoginInfoModelNew();
            resultModelNew.setRet(-1);
            resultModelNew.setMsg("请稍候再试");
            callBack.onSuccess(resultModelNew);
        }
    }
    /**
     * BaseResponse counterpart of newErrorLoginInfo, used by sendSms, setPwd, updatePwd and
     * changeBind when the nonce is missing.
     */
    private static void newErrorBaseResponse(IDataCallBackUseLogin<BaseResponse> callBack) {
        if (null != callBack) {
            BaseResponse resultModelNew = new BaseResponse();
            resultModelNew.setRet(-1);
            resultModelNew.setMsg("请稍候再试");
            callBack.onSuccess(resultModelNew);
        }
    }

    /**
     * SMS-code login: encrypts the mobile in the caller's map, fetches a nonce, then posts the
     * signed mobile, smsKey and nonce.
     */
    public static void loginQuick(final IRequestData requestData, final Map<String, String> params, final IDataCallBackUseLogin<LoginInfoModelNew> callBack) {
        //---------------begin---------------防篡改-------------
        if (params != null) {
            if (params.containsKey("mobile")) {
                params.put("mobile", LoginHelper.encryPsw(params.get("mobile")));
            }
        }
        //---------------end---------------防篡改-------------
        getLoginNone(requestData, new IDataCallBackUseLogin<String>() {

            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    newErrorLoginInfo(callBack);
                    return;
                }
                Map<String, String> paramss = new HashMap<String, String>();
                // Requires a non-null params map, since it is read here without a check.
                paramss.put("mobile", params.get("mobile"));
                paramss.put("smsKey", params.get("smsKey"));
                paramss.put("nonce", nonce);
                // Signature covers mobile, smsKey and nonce, the three keys put just above.
                paramss.put("signature", signatureParams(requestData, paramss));
                basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().quickLogin(), paramss, callBack, new IRequestCallBack() {

                    @Override
                    public Object success(String result) throws Exception {
                        return parseResponse(result);
                    }

                    private LoginInfoModelNew parseResponse(String result) throws Exception {
                        return new Gson().fromJson(result, LoginInfoModelNew.class);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }

    /**
     * 防篡改：获取随机串
     *
     * @param requestData
     * @param callBack
     */
    public static void getLoginNone(IRequestData requestData, final IDataCallBackUseLogin<String> callBack) {
        // GET with no parameters. The callback receives the nonce string when ret is 0 and null
        // otherwise, and every caller treats null and empty the same way.
        baseGetRequest(requestData, LoginUrlConstants.getInstanse().getLoginNone(), null, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            private String parseResponse(String result) throws Exception {
                JSONObject resultObj = new JSONObject(result);
                // optInt defaults to 0 here, unlike the -1 in baseRequest, but a reply without ret
                // has already been turned into an error before this parser runs.
                int ret = resultObj.optInt("ret");
                if (0 == ret) {
                    // A ret-0 reply without a nonce field yields an empty string, which callers
                    // reject like null.
                    return resultObj.optString("nonce");
                }
                return null;
            }
        });
    }

    private static String signatureParams(IRequestData requestData, Map<String, String> params) {
        // The signature is built from the map's contents at call time; the second argument is true
        // for every environmentId other than 1.
        return LoginEncryptUtil.getInstance().createLoginParamSign(requestData.getContext(), ConstantsForLogin.environmentId != 1, params);
    }

    /**
     * 获取短信图片验证码请求
     *
     * @param requestData
     * @param params
     * @param callBack
     */
    @Deprecated
    public static void getBitmapCaptcha(IRequestData requestData, Map<String, String> params, final IDataCallBackUseLogin<BitmapCaptcha> callBack) {
        // addTsToUrl adds the current time as a path segment, so each captcha request goes to a
        // distinct URL.
        baseGetRequest(requestData, addTsToUrl(LoginUrlConstants.getInstanse().getBitmapCaptcha()), params, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            private BitmapCaptcha parseResponse(String result) throws Exception {
                return new Gson().fromJson(result, BitmapCaptcha.class);
            }
        });
    }

    /**
     * 校验短信图片验证码
     *
     * @param requestData
     * @param params
     * @param callBack
     */
    @Deprecated
    public static void checkCaptcha(IRequestData requestData, Map<String, String> params, final IDataCallBackUseLogin<CheckCaptchaModel> callBack) {
        // Same timestamped URL treatment as getBitmapCaptcha, with the caller's params sent as
        // given and the reply parsed into CheckCaptchaModel.
        baseGetRequest(requestData, addTsToUrl(LoginUrlConstants.getInstanse().checkCaptcha()), params, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            private CheckCaptchaModel parseResponse(String result) throws Exception {
                return new Gson().fromJson(result, CheckCaptchaModel.class);
            }
        });
    }

    /**
     * Appends the current millisecond time as a new path segment, adding a slash only when the URL
     * lacks one: both a/b and a/b/ become a/b/ followed by the millis. A null or empty URL is
     * returned unchanged.
     */
    public static String addTsToUrl(String url) {
        if(!TextUtils.isEmpty(url)) {
            if(url.endsWith("/")) {
                url = url + System.currentTimeMillis();
            }else {
                url = url + "/" + System.currentTimeMillis();
            }
        }
        return url;
    }


    /**
     * 第三方绑定状态接口
     * @param params 参数
     * @param callBack IDataCallBackUseLogin
     */
    public static void getBindStatus(IRequestData data, Map<String, String> params, final IDataCallBackUseLogin<BindStatusResult> callBack) {
        // GET with the caller's params unsigned; the whole reply is parsed into BindStatusResult.
        baseGetRequest(data, LoginUrlConstants.getInstanse().getBindStatus(), params, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            private BindStatusResult parseResponse(String result) throws Exception {
                return new Gson().fromJson(result, BindStatusResult.class);
            }
        });
    }

    /**
     * 第三方绑定
     *
     * @param requestData
     * @param params
     * @param callBack
     */
    public static void bind(final IRequestData requestData, final Map<String, String> params, final IDataCallBackUseLogin<BaseResponse> callBack) {
        // Posts the bind request unsigned and without a nonce, parsing the reply into
        // BaseResponse.
        basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().bindThird(), params, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            private BaseResponse parseResponse(String result) throws Exception {
                return new Gson().fromJson(result, BaseResponse.class);
            }
        });
    }


    /**
     * 获取第三方绑定token
     *
     * @param requestData
     * @param loginInfo
     * @param params
     * @param callBack
     */
    public static void getThirdPartyBindToken(final IRequestData requestData, final int loginInfo, final Map<String, String> params, final IDataCallBackUseLogin<BindToken> callBack) {
        // The login flag is mapped to a third-party id in the endpoint, as in requestTokenByCode.
        basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().getBindThirdToken(ConstantsForLogin.getThirdIdByLoginFlag(loginInfo)), params, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            private BindToken parseResponse(String result) throws Exception {
                return new Gson().fromJson(result, BindToken.class);
            }
        });
    }

    /**
     * 解绑第三方
     *
     * @param requestData
     * @param loginInfo
     * @param params
     * @param callBack
     */
    public static void unBindThird(IRequestData requestData, int loginInfo, Map<String, String> params, final IDataCallBackUseLogin<BaseResponse> callBack) {
        // Here loginInfo is passed to the URL builder directly, not through getThirdIdByLoginFlag
        // as in the other third-party calls.
        basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().getUnBindThird(loginInfo), params, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            private BaseResponse parseResponse(String result) throws Exception {
                return new Gson().fromJson(result, BaseResponse.class);
            }
        });
    }


    /**
     * 发送手机短信请求， 需要加上防盗刷验证码
     * type 业务类型
     * 1 = 手机号快速登录；
     * 2 = 邮箱注册绑定手机；
     * 3 = 手机号登录成功后绑定手机；
     * 4 = 账号密码登录,
     * 5 = 三方登录后绑定（手机号/邮箱）场景
     *
     * @param requestData
     * @param params
     * @param callBack
     */
    public static void sendSms(FragmentActivity context, final @SendSmsType int type, final IRequestData requestData, final Map<String, String> params, final IDataCallBackUseLogin<BaseResponse> callBack) {
        //---------------begin---------------防篡改-------------
        //手机号加密再发送
        if (params != null && !params.isEmpty()) {
            // Encrypts and writes back mobile whenever the map is non-empty, changing the caller's
            // map in place; an empty or null map skips this step.
            params.put("mobile", LoginHelper.encryPsw(params.get("mobile")));
        }
        //---------------end---------------防篡改-------------
        getLoginNone(requestData, new IDataCallBackUseLogin<String>() {

            @Override
            public void onSuccess(String nonce) {
                // Missing nonce ends the flow with a ret -1 BaseResponse delivered through
                // onSuccess.
                if (TextUtils.isEmpty(nonce)) {
                    newErrorBaseResponse(callBack);
                    return;
                }
                //-------------------begin-----------------防盗刷-----------------------
                long bpId = 0;
                // The SMS type picks the risk-check business id: types 2 and 3 share the bind id,
                // and a value outside the five constants leaves bpId at 0.
                switch (type) {
                    case SEND_SMS_TYPE_FOR_LOGIN://登录
                        bpId = LoginBpIdConstants.getInstance().getSendSmsForLoginBpId();
                        break;
                    case SEND_SMS_TYPE_FOR_EMAIL_BIND_PHONE://邮箱注册绑定手机
                    case SEND_SMS_TYPE_FOR_PHONE_BIND_PHONE://手机号登录成功后绑定手机
                        bpId = LoginBpIdConstants.getInstance().getSendSmsForBindBpId();
                        break;
                    case SEND_SMS_TYPE_FOR_LOGIN_BY_PSW://密码登录
                        bpId = LoginBpIdConstants.getInstance().getSendSmsForCheckLoginBpId();
                        break;
                    case SEND_SMS_TYPE_FOR_THIRD_LOGIN_CHECK://第三方登录后，绑定（手机号/邮箱）场景
                        bpId = LoginBpIdConstants.getInstance().getSendSmsForThirdCheckLoginBpId();
                        break;
                }
                // The risk check runs with the chosen id before the SMS request is built.
                RiskVerifyManager.getInstance().processRiskyVerify(context, bpId, new IRiskVerifyCallback() {

                    @Override
                    public void onSuccess(String fdsOtp) {
                        request(fdsOtp);
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        // Error code 2 stops the SMS request and posts the error to the main
                        // thread; any other failure still sends it without fdsOtp.
                        if (2 == errCode) {
                            mHandle.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(callBack != null) {
                                        callBack.onError(errCode, errMsg);
                                    }
                                }
                            });
                        } else {
                            request(null);
                        }
                    }
                    // Builds a fresh map so only mobile, sendType, nonce, the optional fdsOtp and
                    // biz are signed and sent.
                    private void request(String fdsOtp) {
                        //-------------------end-----------------防盗刷-----------------------
                        Map<String, String> paramss = new HashMap<String, String>();
                        if (null != params) {
                            paramss.put("mobile", params.get("mobile"));
                            // A caller map without sendType still puts the key, with a null value.
                            paramss.put("sendType", params.get("sendType"));
                        }
                        paramss.put("nonce", nonce);
                        if (!TextUtils.isEmpty(fdsOtp)) {
                            paramss.put("fdsOtp", fdsOtp);
                        }
                        // biz carries the numeric type as text, for example
                        // SEND_SMS_TYPE_FOR_LOGIN_BY_PSW becomes 4, and it is part of the signed
                        // map.
                        paramss.put("biz", "" + type);
                        // Signature is added only after every other key, so it covers all of them.
                        paramss.put("signature", signatureParams(requestData, paramss));
                        basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().sendSms(), paramss, callBack, new IRequestCallBack() {

                            @Override
                            public Object success(String result) throws Exception {
                                return parseResponse(result);
                            }

                            private BaseResponse parseResponse(String result) throws Exception {
                                return new Gson().fromJson(result, BaseResponse.class);
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }

    /**
     * 校验手机号、验证码
     *
     * @param requestData
     * @param params
     * @param callBack
     */
    public static void verifySms(final IRequestData requestData, final Map<String, String> params, final IDataCallBackUseLogin<VerifySmsResponse> callBack) {
        //---------------begin---------------防篡改-------------
        if (params != null) {
            // Mobile is encrypted in the caller's map before the nonce request, as in loginQuick.
            if (params.containsKey("mobile")) {
                params.put("mobile", LoginHelper.encryPsw(params.get("mobile")));
            }
        }
        //---------------end---------------防篡改-------------
        getLoginNone(requestData, new IDataCallBackUseLogin<String>() {

            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    // Missing nonce gives a ret -1 VerifySmsResponse through onSuccess; this
                    // branch calls callBack without a null check, so a non-null callback is
                    // required.
                    VerifySmsResponse temp = new VerifySmsResponse();
                    temp.setRet(-1);
                    temp.setMsg("请稍候再试");
                    callBack.onSuccess(temp);
                    return;
                }
                Map<String, String> paramss = new HashMap<String, String>();
                // params must be non-null here, since mobile and code are read without a check.
                paramss.put("mobile", params.get("mobile"));
                paramss.put("code", params.get("code"));
                paramss.put("nonce", nonce);
                // Signature covers mobile, code and nonce.
                paramss.put("signature", signatureParams(requestData, paramss));
                basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().verifySms(), paramss, callBack, new IRequestCallBack() {

                    @Override
                    public Object success(String result) throws Exception {
                        return parseResponse(result);
                    }

                    private VerifySmsResponse parseResponse(String result) throws Exception {
                        return new Gson().fromJson(result, VerifySmsResponse.class);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }

    /**
     * 绑定手机号
     * @param requestData
     * @param params  参数
     * @param callBack
     */
    public static void bindPhone(final IRequestData requestData, final Map<String, String> params, final IDataCallBackUseLogin<LoginInfoModelNew> callBack) {
        //---------------begin---------------防篡改-------------
        if (params != null) {
            if (params.containsKey("mobile")) {
                params.put("mobile", LoginHelper.encryPsw(params.get("mobile")));
            }
        }
        //---------------end---------------防篡改-------------
        getLoginNone(requestData, new IDataCallBackUseLogin<String>() {

            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    newErrorLoginInfo(callBack);
                    return;
                }
                // Unlike the other signed calls, the caller's own map receives nonce and signature
                // and is sent whole, so every key it holds is signed. A null map skips this and is
                // passed on as null.
                if (null != params) {
                    params.put("nonce", nonce);
                    params.put("signature", signatureParams(requestData, params));
                }
                basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().bindPhone(), params, callBack, new IRequestCallBack() {

                    @Override
                    public Object success(String result) throws Exception {
                        return parseResponse(result);
                    }

                    private LoginInfoModelNew parseResponse(String result) throws Exception {
                        return new Gson().fromJson(result, LoginInfoModelNew.class);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }

    /**
     * 登录验证手机号
     * @param requestData
     * @param params
     * @param callBack
     */
    public static void loginValidateMobile(final IRequestData requestData, final Map<String, String> params, final IDataCallBackUseLogin<LoginInfoModelNew> callBack) {
        // No encryption step here: bizKey and smsKey are copied as given into the signed map.
        getLoginNone(requestData, new IDataCallBackUseLogin<String>() {

            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    newErrorLoginInfo(callBack);
                    return;
                }
                Map<String, String> paramss = new HashMap<String, String>();
                // params must be non-null, as it is read without a check.
                paramss.put("bizKey", params.get("bizKey"));
                paramss.put("smsKey", params.get("smsKey"));
                paramss.put("nonce", nonce);
                paramss.put("signature", signatureParams(requestData, paramss));
                basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().loginValidateMobile(), paramss, callBack, new IRequestCallBack() {

                    @Override
                    public Object success(String result) throws Exception {
                        return parseResponse(result);
                    }

                    private LoginInfoModelNew parseResponse(String result) throws Exception {
                        return new Gson().fromJson(result, LoginInfoModelNew.class);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }

    /**
     * 设置密码
     * @param requestData
     * @param params
     * @param callBack
     */
    public static void setPwd(final IRequestData requestData, final Map<String, String> params, final IDataCallBackUseLogin<BaseResponse> callBack) {
        // The password is copied as given; unlike loginByPsw, this method does not pass it through
        // LoginHelper.encryPsw.
        getLoginNone(requestData, new IDataCallBackUseLogin<String>() {

            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    newErrorBaseResponse(callBack);
                    return;
                }
                Map<String, String> paramss = new HashMap<String, String>();
                // params must be non-null, since password is read without a check.
                paramss.put("password", params.get("password"));
                paramss.put("nonce", nonce);
                paramss.put("signature", signatureParams(requestData, paramss));
                basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().setPwd(), paramss, callBack, new IRequestCallBack() {

                    @Override
                    public Object success(String result) throws Exception {
                        return parseResponse(result);
                    }

                    private BaseResponse parseResponse(String result) throws Exception {
                        return new Gson().fromJson(result, BaseResponse.class);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }

    /**
     * 修改密码请求
     * @param requestData
     * @param params
     * @param callBack
     */
    public static void updatePwd(final IRequestData requestData, final Map<String, String> params, final IDataCallBackUseLogin<BaseResponse> callBack) {
        // Old and new passwords are copied as given into the signed map, with no encryption step
        // in this method.
        getLoginNone(requestData, new IDataCallBackUseLogin<String>() {

            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    newErrorBaseResponse(callBack);
                    return;
                }
                Map<String, String> paramss = new HashMap<String, String>();
                // params must be non-null, since both passwords are read without a check.
                paramss.put("oldPwd", params.get("oldPwd"));
                paramss.put("newPwd", params.get("newPwd"));
                paramss.put("nonce", nonce);
                paramss.put("signature", signatureParams(requestData, paramss));
                basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().updatePwd(), paramss, callBack, new IRequestCallBack() {

                    @Override
                    public Object success(String result) throws Exception {
                        return parseResponse(result);
                    }

                    private BaseResponse parseResponse(String result) throws Exception {
                        return new Gson().fromJson(result, BaseResponse.class);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }
    /**
     * 检查是否处于登录状态
     * true = 已登录，false = 未登录或请求失败
     *
     * @param requestData
     * @param params
     * @param callBack
     */
    public static void checkIsLogin(IRequestData requestData, Map<String, String> params, final IDataCallBackUseLogin<Boolean> callBack) {
        // Appends a slash and the current millis to the base URL directly rather than through
        // addTsToUrl.
        baseGetRequest(requestData, LoginUrlConstants.getInstanse().checkIsLogin() + "/" + System.currentTimeMillis(), params, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            // false covers both a logged-out reply and a ret other than 0 that still reached the
            // success path through a handler.
            private Boolean parseResponse(String result) throws Exception {
                JSONObject resultObj = new JSONObject(result);
                int ret = resultObj.optInt("ret");
                if (0 == ret) {
                    // A missing login field reads as false.
                    return resultObj.optBoolean("login");
                }
                return false;
            }
        });
    }

    /**
     * 运营商统一认证登录
     *
     * @param requestData
     * @param params
     * @param callBack
     */
    @Deprecated
    public static void authenticationLogin(final IRequestData requestData, final Map<String, String> params, final IDataCallBackUseLogin<LoginInfoModelNew> callBack) {
        // Same nonce-then-signed-post pattern; accessCode and mobile are copied as given, with no
        // encryption of the mobile.
        getLoginNone(requestData, new IDataCallBackUseLogin<String>() {

            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    newErrorLoginInfo(callBack);
                    return;
                }
                Map<String, String> paramss = new HashMap<String, String>();
                // params must be non-null, as it is read without a check.
                paramss.put("accessCode", params.get("accessCode"));
                paramss.put("mobile", params.get("mobile"));
                paramss.put("nonce", nonce);
                paramss.put("signature", signatureParams(requestData, paramss));
                basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().authenticationLogin(), paramss, callBack, new IRequestCallBack() {

                    @Override
                    public Object success(String result) throws Exception {
                        return parseResponse(result);
                    }

                    private LoginInfoModelNew parseResponse(String result) throws Exception {
                        return new Gson().fromJson(result, LoginInfoModelNew.class);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }

    /**
     * 验证手机号合法性
     * @param requestData
     * @param params
     * @param callBack
     */
    public static void changeBindCheckPhone(IRequestData requestData, Map<String, String> params, final IDataCallBackUseLogin<BaseResponse> callBack) {
        // GET with the caller's params, unsigned, parsed whole into BaseResponse.
        baseGetRequest(requestData, LoginUrlConstants.getInstanse().changeBindCheckPhone(), params, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            private BaseResponse parseResponse(String result) throws Exception {
                return new Gson().fromJson(result, BaseResponse.class);
            }
        });
    }

    /**
     * 换绑
     * @param requestData
     * @param params
     * @param callBack
     */
    public static void changeBind(final IRequestData requestData, final Map<String, String> params, final IDataCallBackUseLogin<BaseResponse> callBack) {
        // Posts the old and new SMS keys with a nonce and signature; a missing nonce yields the
        // ret -1 BaseResponse.
        getLoginNone(requestData, new IDataCallBackUseLogin<String>() {

            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    newErrorBaseResponse(callBack);
                    return;
                }
                Map<String, String> paramss = new HashMap<String, String>();
                // params must be non-null, as both keys are read without a check.
                paramss.put("oldSmsKey", params.get("oldSmsKey"));
                paramss.put("newSmsKey", params.get("newSmsKey"));
                paramss.put("nonce", nonce);
                paramss.put("signature", signatureParams(requestData, paramss));
                basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().changeBind(), paramss, callBack, new IRequestCallBack() {

                    @Override
                    public Object success(String result) throws Exception {
                        return parseResponse(result);
                    }

                    private BaseResponse parseResponse(String result) throws Exception {
                        return new Gson().fromJson(result, BaseResponse.class);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }



    /**
     * 防篡改：获取一键登录随机串
     *
     * @param requestData
     * @param callBack
     */
    public static void getOneKeyLoginNone(IRequestData requestData, final IDataCallBackUseLogin<String> callBack) {
        // Same parsing as getLoginNone but from the one-key nonce endpoint; the phone-number step
        // uses this nonce, while the final login step uses getLoginNone.
        baseGetRequest(requestData, LoginUrlConstants.getInstanse().oneKeyGetPhoneNumNonce(), null, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            private String parseResponse(String result) throws Exception {
                JSONObject resultObj = new JSONObject(result);
                int ret = resultObj.optInt("ret");
                if (0 == ret) {
                    return resultObj.optString("nonce");
                }
                return null;
            }
        });
    }

    /**
     * 获取手机号与key值
     *
     * @param requestData
     * @param callBack
     */
    public static void oneKeyLoginGetPhoneNum(final IRequestData requestData, final Map<String, String> params, final IDataCallBackUseLogin<OneKeyLoginModel> callBack) {
        getOneKeyLoginNone(requestData, new IDataCallBackUseLogin<String>() {

            @Override
            public void onSuccess(String nonce) {
                // Missing nonce produces a ret -1 OneKeyLoginModel through onSuccess; this branch
                // calls callBack without a null check.
                if (TextUtils.isEmpty(nonce)) {
                    OneKeyLoginModel temp = new OneKeyLoginModel();
                    temp.setRet(-1);
                    temp.setMsg("请稍候再试");
                    callBack.onSuccess(temp);
                    return;
                }
                Map<String, String> paramss = new HashMap<String, String>();
                // Only the token from params is forwarded, so params must be non-null and carry
                // it.
                paramss.put("token", params.get("token"));
                paramss.put("nonce", nonce);
                paramss.put("signature", signatureParams(requestData, paramss));
                // Wraps the caller's callback so that only a model with ret 0 passes through
                // unchanged; a null model or any other ret is replaced by a ret -1 placeholder,
                // still delivered through onSuccess.
                basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().oneKeyGetPhoneNumAndKey(), paramss, new IDataCallBackUseLogin<OneKeyLoginModel>() {

                    @Override
                    public void onSuccess(OneKeyLoginModel loginModel) {
                        if (null != loginModel && loginModel.getRet() == 0) {
                            if (null != callBack) {
                                callBack.onSuccess(loginModel);
                            }
                        } else {
                            OneKeyLoginModel temp = new OneKeyLoginModel();
                            temp.setRet(-1);
                            temp.setMsg("请稍候再试");
                            callBack.onSuccess(temp);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Transport and special-code errors from baseRequest pass straight through
                        // to the caller.
                        if (null != callBack) {
                            callBack.onError(code, message);
                        }
                    }
                }, new IRequestCallBack() {

                    @Override
                    public Object success(String result) throws Exception {
                        return parseResponse(result);
                    }

                    private OneKeyLoginModel parseResponse(String result) throws Exception {
                        return new Gson().fromJson(result, OneKeyLoginModel.class);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }

    /**
     * Final step of one-key login: posts the mobile and key from the phone-number step with a
     * fresh nonce from getLoginNone and a signature over all three.
     */
    public static void oneKeyLoginRequest(final IRequestData requestData, final Map<String, String> params, final IDataCallBackUseLogin<LoginInfoModelNew> callBack) {
        getLoginNone(requestData, new IDataCallBackUseLogin<String>() {

            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    newErrorLoginInfo(callBack);
                    return;
                }
                Map<String, String> paramss = new HashMap<String, String>();
                // params must be non-null, as mobile and key are read without a check.
                paramss.put("mobile", params.get("mobile"));
                paramss.put("key", params.get("key"));
                paramss.put("nonce", nonce);
                paramss.put("signature", signatureParams(requestData, paramss));
                basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().oneKeyLogin(), paramss, callBack, new IRequestCallBack() {

                    @Override
                    public Object success(String result) throws Exception {
                        return parseResponse(result);
                    }

                    private LoginInfoModelNew parseResponse(String result) throws Exception {
                        return new Gson().fromJson(result, LoginInfoModelNew.class);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }

    /**
     * 一键登录请求
     *
     * @param requestData
     * @param params
     * @param callBack
     */
    public static void oneKeyLogin(final IRequestData requestData, Map<String, String> params, final IDataCallBackUseLogin<LoginInfoModelNew> callBack) {
        // Chains two network flows, each with its own nonce: first exchanges the token in params
        // for a mobile and key, then logs in with those values.
        oneKeyLoginGetPhoneNum(requestData, params, new IDataCallBackUseLogin<OneKeyLoginModel>() {

            @Override
            public void onSuccess(final OneKeyLoginModel oneKeyLoginModel) {
                // A null model ends the chain without calling callBack at all.
                if (null != oneKeyLoginModel) {
                    // Anonymous HashMap subclass filled in an instance initializer; it captures
                    // the model and holds only mobile and key.
                    Map<String, String> params1 = new HashMap<String, String>() {
                        {
                            put("mobile", oneKeyLoginModel.getMobile());
                            put("key", oneKeyLoginModel.getKey());
                        }
                    };
                    // The caller's callback receives the login result directly from
                    // oneKeyLoginRequest, including its nonce-failure placeholder.
                    oneKeyLoginRequest(requestData, params1, callBack);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }

    /**
     * 可访问的用户授权信息
     *
     * @param requestData
     * @param callBack
     */
    public static void authState(IRequestData requestData, final IDataCallBackUseLogin<AuthState> callBack) {
        // Sends an empty map rather than null, so requestData always gets a parameter map for this
        // GET.
        Map<String, String> params = new HashMap<>();
        baseGetRequest(requestData, LoginUrlConstants.getInstanse().getAuthState(), params, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            private AuthState parseResponse(String result) throws Exception {
                return new Gson().fromJson(result, AuthState.class);
            }
        });
    }

    /**
     * 用户授权信息
     *
     * @param requestData
     * @param callBack
     */
    public static void authInfo(IRequestData requestData, String state, final IDataCallBackUseLogin<AuthInfo> callBack) {
        Map<String, String> params = new HashMap<>();
        // state is the only parameter; a null state is put into the map as a null value.
        params.put("state", state);
        baseGetRequest(requestData, LoginUrlConstants.getInstanse().getAuthInfo(), params, callBack, new IRequestCallBack() {

            @Override
            public Object success(String result) throws Exception {
                return parseResponse(result);
            }

            private AuthInfo parseResponse(String result) throws Exception {
                return new Gson().fromJson(result, AuthInfo.class);
            }
        });
    }

    /**
     * 授权登录获取code
     *
     * @param requestData
     * @param callBack
     */
    public static void authCode(IRequestData requestData, String state, final IDataCallBackUseLogin<AuthCode> callBack) {
        // Posts state with a nonce and a signature over both; a missing nonce produces a ret -1
        // AuthCode through onSuccess, called without a null check.
        getLoginNone(requestData, new IDataCallBackUseLogin<String>() {

            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    AuthCode temp = new AuthCode();
                    temp.setRet(-1);
                    temp.setMsg("请稍候再试");
                    callBack.onSuccess(temp);
                    return;
                }
                Map<String, String> paramss = new HashMap<String, String>();
                paramss.put("state", state);
                paramss.put("nonce", nonce);
                paramss.put("signature", signatureParams(requestData, paramss));
                basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().getAuthCode(), paramss, callBack, new IRequestCallBack() {

                    @Override
                    public Object success(String result) throws Exception {
                        return parseResponse(result);
                    }

                    private AuthCode parseResponse(String result) throws Exception {
                        return new Gson().fromJson(result, AuthCode.class);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }

    /**
     * 授权登录
     * @param requestData
     * @param code
     * @param callBack
     */
    public static void authLogin(final IRequestData requestData, String code, final IDataCallBackUseLogin<LoginInfoModelNew> callBack) {
        // Posts the authorisation code with a nonce and a signature, parsing success into
        // LoginInfoModelNew so the special ret codes in baseRequest apply here too.
        getLoginNone(requestData, new IDataCallBackUseLogin<String>() {

            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    newErrorLoginInfo(callBack);
                    return;
                }
                Map<String, String> paramss = new HashMap<String, String>();
                // The code argument is signed together with the nonce, so both must be in the map
                // before signatureParams runs.
                paramss.put("code", code);
                paramss.put("nonce", nonce);
                paramss.put("signature", signatureParams(requestData, paramss));
                basePostRequestParmasToJson(requestData, LoginUrlConstants.getInstanse().getAuthLogin(), paramss, callBack, new IRequestCallBack() {

                    @Override
                    public Object success(String result) throws Exception {
                        return parseResponse(result);
                    }

                    private LoginInfoModelNew parseResponse(String result) throws Exception {
                        return new Gson().fromJson(result, LoginInfoModelNew.class);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (null != callBack) {
                    callBack.onError(code, message);
                }
            }
        });
    }
}
