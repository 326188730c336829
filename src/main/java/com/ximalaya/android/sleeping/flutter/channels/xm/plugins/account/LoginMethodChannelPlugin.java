/*
 * Bridges Flutter method-channel calls for account work (login, logout, SMS codes, captcha, phone
 * and third-party binding, passwords, user info, request signing) to the host's AccountService.
 * handle reads the call's arguments, checks for required keys, calls the account service, and
 * answers through MethodChannel.Result. Most calls reply later from an account callback, which
 * reshapes the success payload into a {"ret", "data"} map or turns the failure into a Result error
 * carrying the failure code as a string. Third-party login and binding also add this object as an
 * activity-result listener. onActivityResult then passes returned intents back to the account
 * service, using the registrar stored by attach.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ximalaya.android.sleeping.flutter.channels.ChannelHandler;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.request.CachedDataCallback;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.BaseResponse;
import com.ximalaya.ting.android.loginservice.LoginEncryptUtil;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.loginservice.model.BindStatusResult;
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.Environment2;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.manager.account.AccountService;
import com.ximalaya.ting.android.openplatform.util.GsonUtils;
import com.ximalaya.ting.android.openplatform.util.JsonUtil;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the channel handler and as the activity-result listener. The same instance is
 * registered for activity results so that a third-party flow started in handle can be finished in
 * onActivityResult.
 */
public final class LoginMethodChannelPlugin implements ChannelHandler, PluginRegistry.ActivityResultListener {
    /**
     * Set only by attach and read by onActivityResult, so attach must run before any activity
     * result can be forwarded.
     */
    private PluginRegistry.Registrar registrar;
    /**
     * Makes sure registerActivityListener adds this listener at most once, no matter how many
     * third-party calls are made. It is never reset, so the listener stays for the life of this
     * object.
     */
    private boolean listenerRegistered = false;


    /**
     * Stores the registrar for onActivityResult and builds an AccountChannel with it. The
     * AccountChannel instance is not kept by this class.
     */
    @Override
    public final void attach(PluginRegistry.Registrar registrar) {
        AppMethodBeat.i(1058);
        this.registrar = registrar;
        new AccountChannel(registrar);
        AppMethodBeat.o(1058);
    }

    /**
     * Lists the 20 call names this handler accepts, built as a new list on every call. Each name
     * has a matching case in handle. A name added here without a case falls through to
     * notImplemented.
     */
    @Override
    public final List<String> methodNames() {
        AppMethodBeat.i(1059);
        List<String> methodNames = new ArrayList<>();
        methodNames.add("getUserInfo");
        methodNames.add("logout");
        methodNames.add("loginWithPswd");
        methodNames.add("loginQuick");
        methodNames.add("loginWithThird");
        methodNames.add("sendSms");
        methodNames.add("verifySms");
        methodNames.add("bindPhone");
        methodNames.add("bindThird");
        methodNames.add("getBindStatus");
        methodNames.add("loginWithVerifyCode");
        methodNames.add("getBitmapCaptcha");
        methodNames.add("refreshCaptcha");
        methodNames.add("checkCaptcha");
        methodNames.add("setPwd");
        methodNames.add("updatePwd");
        methodNames.add("getUserDetailInfo");
        methodNames.add("getNewSignature");
        methodNames.add("isSupportAuth");
        methodNames.add("loginAuth");
        AppMethodBeat.o(1059);
        return methodNames;
    }

    /**
     * Looks the account service up through ServiceManager on every call rather than caching it.
     * Each operation therefore uses whatever service is registered at that moment.
     */
    private static AccountService getAccountManager() {
        AppMethodBeat.i(1060);
        AccountService accountManager = ServiceManager.Holder.getInstance().getService(AccountService.class);
        AppMethodBeat.o(1060);
        return accountManager;
    }

    /**
     * Dispatches on call.method. Each async case starts a service call and returns at once, and
     * the Result is answered once, later, from the callback. The synchronous cases (getUserInfo,
     * logout, getNewSignature, isSupportAuth) answer before returning. Every exit path closes
     * AppMethodBeat.o with the same number that was opened at entry.
     */
    @Override
    public final void handle(final PluginRegistry.Registrar registrar, MethodCall call, final MethodChannel.Result result) {
        AppMethodBeat.i(1061);
        // This check runs before dispatch, so every method fails with code "error" when no
        // activity is attached. That includes methods that never use the activity, such as logout
        // or getBindStatus.
        if (registrar.activity() == null) {
            result.error("error", "registrar.activity() == null", null);
            AppMethodBeat.o(1061);
            return;
        }
        switch (call.method) {
            case "getUserInfo":
                // Replies synchronously. The stored login info is serialized to JSON with Gson,
                // and the text is passed through JsonUtil.parseJson before it goes back over the
                // channel.
                LoginInfoModelNew loginInfo = getAccountManager().getLoginInfo();
                result.success(JsonUtil.parseJson(GsonUtils.gson.toJson(loginInfo)));
                AppMethodBeat.o(1061);
                return;
            case "logout":
                // Logout uses the application context, not the activity, and the reply is null as
                // soon as the logout call returns.
                getAccountManager().logout(OpenPlatform.getApplication());
                result.success(null);
                AppMethodBeat.o(1061);
                return;
            case "loginWithPswd": {
                Activity activity = registrar.activity();
                Map<String, Object> params = (Map<String, Object>) call.arguments;
                // Checks only that the keys are present. A key that is present but mapped to null
                // passes this check and reaches the account service as null.
                if (!params.containsKey("name") || !params.containsKey("pswd") || !params.containsKey("countryCode")) {
                    result.error("fail", "用户名/密码为空", null);
                    AppMethodBeat.o(1061);
                    return;
                }
                String name = (String) params.get("name");
                String pswd = (String) params.get("pswd");
                String countryCode = (String) params.get("countryCode");
                // The password login passes countryCode as a separate argument. The SMS-based
                // calls below merge it into the number with formatPhoneNumber instead.
                getAccountManager().loginWithPassword(activity, name, pswd, countryCode, new AccountManager.LoginCallback() {
                    @Override
                    public final void a(Map<String, Object> map) {
                        AppMethodBeat.i(792);
                        AppMethodBeat.i(1066);
                        Map<String, Object> dataMap = new HashMap<>();

                        if (map.containsKey("ret")) {
                            dataMap.put("ret", map.get("ret"));
                        } else {
                            dataMap.put("ret", 0);
                        }

                        if (map.containsKey("data")) {
                            dataMap.put("data", map.get("data"));
                        } else {
                            dataMap.put("data", map);
                        }

                        AppMethodBeat.o(1066);
                        result.success(dataMap);
                        AppMethodBeat.o(792);
                    }

                    @Override
                    public final void a(LoginFailMsg msg) {
                        AppMethodBeat.i(793);
                        result.error(String.valueOf(msg.getErrorCode()), msg.getErrorMsg(), null);
                        AppMethodBeat.o(793);
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            case "loginQuick": {
                Activity activity = registrar.activity();
                Map<String, Object> params = (Map<String, Object>) call.arguments;
                // The key here is "smskey" in lower case. bindPhone expects "smsKey", and map
                // lookups are case-sensitive.
                if (!params.containsKey("mobile") || !params.containsKey("smskey")) {
                    result.error("fail", "mobile is empty", null);
                    AppMethodBeat.o(1061);
                    return;
                }
                String mobile = (String) params.get("mobile");
                String smskey = (String) params.get("smskey");
                String countryCode = (String) params.get("countryCode");
                // The mobile number goes through formatPhoneNumber. For example, countryCode "44"
                // with mobile "7700900000" is sent as "44-7700900000".
                getAccountManager().loginQuick2(activity, formatPhoneNumber(countryCode, mobile), smskey, new AccountManager.LoginCallback() {
                    @Override
                    public final void a(Map<String, Object> map) {
                        AppMethodBeat.i(1094);
                        AppMethodBeat.i(1066);
                        Map<String, Object> dataMap = new HashMap<>();

                        if (map.containsKey("ret")) {
                            dataMap.put("ret", map.get("ret"));
                        } else {
                            dataMap.put("ret", 0);
                        }

                        if (map.containsKey("data")) {
                            dataMap.put("data", map.get("data"));
                        } else {
                            dataMap.put("data", map);
                        }

                        AppMethodBeat.o(1066);
                        result.success(dataMap);
                        AppMethodBeat.o(1094);
                    }

                    @Override
                    public final void a(LoginFailMsg msg) {
                        AppMethodBeat.i(1095);
                        result.error(String.valueOf(msg.getErrorCode()), msg.getErrorMsg(), null);
                        AppMethodBeat.o(1095);
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            case "loginWithThird": {
                // The arguments for this call are a bare int, not a map. Only the values 1 and 2
                // register the activity-result listener before the login starts. Other values go
                // straight to the account service without it.
                int thirdName = (int) call.arguments;
                if ((thirdName == 2 || thirdName == 1) && registrar != null) {
                    registerActivityListener(registrar);
                }
                // For values 1 and 2, the listener is in place before the flow launches, so its
                // returned intent reaches onActivityResult and then handleActivityResult.
                getAccountManager().loginWithThirdParty(registrar.activity(), thirdName, new AccountManager.LoginCallback() {
                    @Override
                    public final void a(Map<String, Object> map) {
                        AppMethodBeat.i(807);
                        AppMethodBeat.i(1066);
                        Map<String, Object> dataMap = new HashMap<>();

                        if (map.containsKey("ret")) {
                            dataMap.put("ret", map.get("ret"));
                        } else {
                            dataMap.put("ret", 0);
                        }

                        if (map.containsKey("data")) {
                            dataMap.put("data", map.get("data"));
                        } else {
                            dataMap.put("data", map);
                        }

                        AppMethodBeat.o(1066);
                        result.success(dataMap);
                        AppMethodBeat.o(807);
                    }

                    @Override
                    public final void a(LoginFailMsg msg) {
                        AppMethodBeat.i(808);
                        result.error(String.valueOf(msg.getErrorCode()), msg.getErrorMsg(), null);
                        AppMethodBeat.o(808);
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            case "sendSms": {
                Activity activity = registrar.activity();
                Map<String, Object> params = (Map<String, Object>) call.arguments;
                // Only "mobile" and "sendType" are checked here. "type" is read and unboxed to an
                // int on the next lines.
                if (!params.containsKey("mobile") || !params.containsKey("sendType")) {
                    result.error("fail", "mobile is empty", null);
                    AppMethodBeat.o(1061);
                    return;
                }
                String mobile = (String) params.get("mobile");
                int type = (int) params.get("type");
                String sendType = (String) params.get("sendType");
                String countryCode = (String) params.get("countryCode");
                // The success payload from sendSmsCode is ignored, and Flutter receives null. Only
                // failures carry information back.
                getAccountManager().sendSmsCode(activity, formatPhoneNumber(countryCode, mobile), type, sendType, new AccountManager.LoginCallback() {
                    @Override
                    public final void a(Map<String, Object> map) {
                        AppMethodBeat.i(1051);
                        result.success(null);
                        AppMethodBeat.o(1051);
                    }

                    @Override
                    public final void a(LoginFailMsg msg) {
                        AppMethodBeat.i(1052);
                        result.error(String.valueOf(msg.getErrorCode()), msg.getErrorMsg(), null);
                        AppMethodBeat.o(1052);
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            case "verifySms": {
                Map<String, Object> params = (Map<String, Object>) call.arguments;
                // This case replies with code "-1" where several other cases use "fail", so Dart
                // callers see different codes for the same kind of missing input.
                if (!params.containsKey("mobile") || !params.containsKey("smskey")) {
                    result.error("-1", "mobile is empty", null);
                    AppMethodBeat.o(1061);
                    return;
                }
                String mobile = (String) params.get("mobile");
                String smskey = (String) params.get("smskey");
                String countryCode = (String) params.get("countryCode");
                // Uses the raw IDataCallBackUseLogin interface, so the response arrives untyped
                // and is cast to VerifySmsResponse inside onSuccess.
                getAccountManager().verifySmsCode(formatPhoneNumber(countryCode, mobile), smskey, new IDataCallBackUseLogin() {
                    @Override
                    public final void onSuccess(Object baseResponse) {
                        AppMethodBeat.i(1235);
                        // A null response is reported as error "-1" rather than as an empty
                        // success.
                        VerifySmsResponse r = (VerifySmsResponse) baseResponse;
                        if (r != null) {
                            Map<String, Object> respMap = new HashMap<>();
                            Map<String, String> dataMap = new HashMap<>();
                            // Replies {"ret":0,"data":{"bizKey":...}}. "bizKey" is the same key
                            // name that bindPhone and loginWithVerifyCode require in their
                            // arguments.
                            dataMap.put("bizKey", r.getBizKey());
                            respMap.put("ret", 0);
                            respMap.put("data", dataMap);
                            result.success(respMap);
                            AppMethodBeat.o(1235);
                        } else {
                            result.error("-1", "baseResponse == null", null);
                            AppMethodBeat.o(1235);
                        }
                    }

                    @Override
                    public final void onError(int code, String msg) {
                        AppMethodBeat.i(1234);
                        result.error(String.valueOf(code), msg, null);
                        AppMethodBeat.o(1234);
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            case "getBitmapCaptcha": {
                String captchaInfo;
                Map<String, Object> params = (Map<String, Object>) call.arguments;
                // A missing key and an empty captchaInfo get the same "-1" error, so the caller
                // cannot tell them apart.
                if (params.containsKey("captchaInfo")) {
                    captchaInfo = (String) params.get("captchaInfo");
                    if (TextUtils.isEmpty(captchaInfo)) {
                        result.error("-1", "网络错误", null);
                        AppMethodBeat.o(1061);
                        return;
                    }
                } else {
                    result.error("-1", "网络错误", null);
                    AppMethodBeat.o(1061);
                    return;
                }
                // The captcha result goes through the standard {"ret","data"} wrapper. Whatever
                // fetchCaptcha puts in its map reaches Dart either under "data" or as the whole
                // map.
                getAccountManager().fetchCaptcha(captchaInfo, new AccountManager.LoginCallback() {
                    @Override
                    public final void a(Map<String, Object> map) {
                        AppMethodBeat.i(678);
                        AppMethodBeat.i(1066);
                        Map<String, Object> dataMap = new HashMap<>();

                        if (map.containsKey("ret")) {
                            dataMap.put("ret", map.get("ret"));
                        } else {
                            dataMap.put("ret", 0);
                        }

                        if (map.containsKey("data")) {
                            dataMap.put("data", map.get("data"));
                        } else {
                            dataMap.put("data", map);
                        }

                        AppMethodBeat.o(1066);
                        result.success(dataMap);
                        AppMethodBeat.o(678);
                    }

                    @Override
                    public final void a(LoginFailMsg msg) {
                        AppMethodBeat.i(679);
                        result.error(String.valueOf(msg.getErrorCode()), msg.getErrorMsg(), null);
                        AppMethodBeat.o(679);
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            case "bindPhone": {
                Map<String, Object> params = (Map<String, Object>) call.arguments;
                // All three of mobile, smsKey and bizKey must be present. countryCode is read
                // below but is not required.
                if (!params.containsKey("mobile") || !params.containsKey("smsKey") || !params.containsKey("bizKey")) {
                    result.error("fail", "mobile or smsKey or bizKey is empty", null);
                    AppMethodBeat.o(1061);
                    return;
                }
                String mobile = (String) params.get("mobile");
                String smsKey = (String) params.get("smsKey");
                String bizKey = (String) params.get("bizKey");
                String countryCode = (String) params.get("countryCode");
                getAccountManager().bindPhone(bizKey, formatPhoneNumber(countryCode, mobile), smsKey, new AccountManager.LoginCallback() {
                    @Override
                    public final void a(Map<String, Object> map) {
                        AppMethodBeat.i(1184);
                        AppMethodBeat.i(1066);
                        Map<String, Object> dataMap = new HashMap<>();

                        if (map.containsKey("ret")) {
                            dataMap.put("ret", map.get("ret"));
                        } else {
                            dataMap.put("ret", 0);
                        }

                        if (map.containsKey("data")) {
                            dataMap.put("data", map.get("data"));
                        } else {
                            dataMap.put("data", map);
                        }

                        AppMethodBeat.o(1066);
                        result.success(dataMap);
                        AppMethodBeat.o(1184);
                    }

                    @Override
                    public final void a(LoginFailMsg msg) {
                        AppMethodBeat.i(1185);
                        result.error(String.valueOf(msg.getErrorCode()), msg.getErrorMsg(), null);
                        AppMethodBeat.o(1185);
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            case "bindThird": {
                // Same int argument and the same listener rule as loginWithThird. The values 1 and
                // 2 add the activity-result listener before binding starts.
                int thirdName = (int) call.arguments;
                if ((thirdName == 2 || thirdName == 1) && registrar != null) {
                    registerActivityListener(registrar);
                }
                getAccountManager().bindThirdPartyAccount(registrar.activity(), thirdName, new IDataCallBackUseLogin() {
                    @Override
                    public final void onSuccess(Object baseResponse) {
                        AppMethodBeat.i(1273);
                        BaseResponse r = (BaseResponse) baseResponse;
                        if (r != null) {
                            // Success is decided by the response's ret field, not by which
                            // callback fires. A nonzero ret in onSuccess is reported as an error
                            // whose code is that ret, e.g. ret 2 gives error code "2" with the
                            // response message.
                            if (r.getRet() == 0) {
                                Map<String, Object> respMap = new HashMap<>();
                                respMap.put("ret", r.getRet());
                                result.success(respMap);
                                AppMethodBeat.o(1273);
                            } else {
                                result.error(String.valueOf(r.getRet()), r.getMsg(), null);
                                AppMethodBeat.o(1273);
                            }
                        } else {
                            result.error("-1", "baseResponse == null", null);
                            AppMethodBeat.o(1273);
                        }
                    }

                    @Override
                    public final void onError(int code, String msg) {
                        AppMethodBeat.i(1272);
                        result.error(String.valueOf(code), msg, null);
                        AppMethodBeat.o(1272);
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            case "getBindStatus": {
                // Needs no arguments, and the response is cast to BindStatusResult. A null result
                // is reported as error "-1".
                getAccountManager().queryBindStatus(new IDataCallBackUseLogin() {
                    @Override
                    public final void onSuccess(Object bindStatusResult) {
                        AppMethodBeat.i(976);
                        BindStatusResult br = (BindStatusResult) bindStatusResult;
                        if (br == null) {
                            result.error("-1", "bindStatusResult is null", null);
                            AppMethodBeat.o(976);
                        } else {
                            Map<String, Object> respMap = new HashMap<>();
                            Map<String, String> dataMap = new HashMap<>();
                            // The bind statuses are sent as a JSON string, not as nested maps.
                            // Dart reads data.bindStatusResult as text and must decode it itself.
                            dataMap.put("bindStatusResult", GsonUtils.gson.toJson(br.getBindStatuses()));

                            respMap.put("ret", 0);
                            respMap.put("data", dataMap);

                            result.success(respMap);
                            AppMethodBeat.o(976);
                        }
                    }

                    @Override
                    public final void onError(int code, String msg) {
                        AppMethodBeat.i(975);
                        result.error(String.valueOf(code), msg, null);
                        AppMethodBeat.o(975);
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            case "loginWithVerifyCode": {
                Map<String, Object> params = (Map<String, Object>) call.arguments;
                // Both the code ("smskey") and bizKey are required. bizKey is the value returned
                // under data.bizKey by verifySms.
                if (!params.containsKey("bizKey") || !params.containsKey("smskey")) {
                    result.error("-1", "验证码不能为空", null);
                    AppMethodBeat.o(1061);
                    return;
                }

                String verifyCode = (String) params.get("smskey");
                String bizKey = (String) params.get("bizKey");

                // The argument order is the verification code first, then bizKey.
                getAccountManager().loginWithVerifyCode(verifyCode, bizKey, new AccountManager.LoginCallback() {
                    @Override
                    public final void a(Map<String, Object> map) {
                        AppMethodBeat.i(1222);
                        AppMethodBeat.i(1066);
                        Map<String, Object> dataMap = new HashMap<>();

                        if (map.containsKey("ret")) {
                            dataMap.put("ret", map.get("ret"));
                        } else {
                            dataMap.put("ret", 0);
                        }

                        if (map.containsKey("data")) {
                            dataMap.put("data", map.get("data"));
                        } else {
                            dataMap.put("data", map);
                        }

                        AppMethodBeat.o(1066);
                        result.success(dataMap);
                        AppMethodBeat.o(1222);
                    }

                    @Override
                    public final void a(LoginFailMsg msg) {
                        AppMethodBeat.i(1223);
                        result.error(String.valueOf(msg.getErrorCode()), msg.getErrorMsg(), null);
                        AppMethodBeat.o(1223);
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            case "refreshCaptcha": {

                Activity activity = registrar.activity();
                Map<String, Object> params = (Map<String, Object>) call.arguments;
                // showCaptcha is called only when "background" is present and non-empty. Every
                // other case skips the block and falls through to the "-1" parameter error after
                // it.
                if (params.containsKey("background")) {
                    String background = (String) params.get("background");
                    if (!TextUtils.isEmpty(background)) {
                        getAccountManager().showCaptcha(activity, background, new AccountManager.LoginCallback() {
                            @Override
                            public final void a(Map<String, Object> map) {
                                AppMethodBeat.i(1659);
                                Map<String, Object> respMap = new HashMap<>();

                                Map<String, Object> dataMap = new HashMap<>();
                                // Only the "captcha" entry of the callback map is forwarded. If it
                                // is absent, Dart gets {"ret":0,"data":{"captcha":null}}.
                                dataMap.put("captcha", map.get("captcha"));

                                respMap.put("data", dataMap);
                                respMap.put("ret", 0);
                                result.success(respMap);
                                AppMethodBeat.o(1659);
                            }

                            @Override
                            public final void a(LoginFailMsg msg) {
                                AppMethodBeat.i(1660);
                                result.error(String.valueOf(msg.getErrorCode()), msg.getErrorMsg(), null);
                                AppMethodBeat.o(1660);
                            }
                        });
                        AppMethodBeat.o(1061);
                        return;
                    }
                }
                // Reached when "background" is missing, null or empty. The successful path returns
                // inside the block above.
                result.error("-1", "参数错误", null);
                AppMethodBeat.o(1061);
                return;
            }
            case "checkCaptcha": {
                Map<String, Object> params = (Map<String, Object>) call.arguments;
                // All three keys must be present. captchaType is then unboxed to an int, so it has
                // to arrive from Dart as an integer.
                if (!params.containsKey("token") || !params.containsKey("checkCode") || !params.containsKey("captchaType")) {
                    result.error("-1", "参数错误", null);
                    AppMethodBeat.o(1061);
                    return;
                }
                String token = (String) params.get("token");
                String checkCode = (String) params.get("checkCode");
                // The int cast works because Flutter's standard codec delivers small Dart integers
                // as Java Integer.
                int captchaType = (int) params.get("captchaType");
                getAccountManager().checkCaptcha(token, checkCode, captchaType, new AccountManager.LoginCallback() {
                    @Override
                    public final void a(Map<String, Object> map) {
                        AppMethodBeat.i(1270);
                        AppMethodBeat.i(1066);
                        Map<String, Object> dataMap = new HashMap<>();

                        if (map.containsKey("ret")) {
                            dataMap.put("ret", map.get("ret"));
                        } else {
                            dataMap.put("ret", 0);
                        }

                        if (map.containsKey("data")) {
                            dataMap.put("data", map.get("data"));
                        } else {
                            dataMap.put("data", map);
                        }

                        AppMethodBeat.o(1066);
                        result.success(dataMap);
                        AppMethodBeat.o(1270);
                    }

                    @Override
                    public final void a(LoginFailMsg msg) {
                        AppMethodBeat.i(1271);
                        result.error(String.valueOf(msg.getErrorCode()), msg.getErrorMsg(), null);
                        AppMethodBeat.o(1271);
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            case "setPwd": {
                Map<String, Object> params = (Map<String, Object>) call.arguments;
                // Only key presence is checked, so an empty string still reaches setPassword.
                if (!params.containsKey("pwd")) {
                    result.error("fail", "密码为空", null);
                    AppMethodBeat.o(1061);
                    return;
                }
                String pwd = (String) params.get("pwd");
                getAccountManager().setPassword(pwd, new AccountManager.LoginCallback() {
                    @Override
                    public final void a(Map<String, Object> map) {
                        AppMethodBeat.i(1661);
                        AppMethodBeat.i(1066);
                        Map<String, Object> dataMap = new HashMap<>();

                        if (map.containsKey("ret")) {
                            dataMap.put("ret", map.get("ret"));
                        } else {
                            dataMap.put("ret", 0);
                        }

                        if (map.containsKey("data")) {
                            dataMap.put("data", map.get("data"));
                        } else {
                            dataMap.put("data", map);
                        }

                        AppMethodBeat.o(1066);
                        result.success(dataMap);
                        AppMethodBeat.o(1661);
                    }

                    @Override
                    public final void a(LoginFailMsg msg) {
                        AppMethodBeat.i(1662);
                        result.error(String.valueOf(msg.getErrorCode()), msg.getErrorMsg(), null);
                        AppMethodBeat.o(1662);
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            case "updatePwd": {
                Map<String, Object> params = (Map<String, Object>) call.arguments;
                // Both oldPwd and newPwd must be present. The same "fail" code and message are
                // used for either missing key.
                if (!params.containsKey("oldPwd") || !params.containsKey("newPwd")) {
                    result.error("fail", "密码为空", null);
                    AppMethodBeat.o(1061);
                    return;
                }
                String oldPwd = (String) params.get("oldPwd");
                String newPwd = (String) params.get("newPwd");
                getAccountManager().updatePassword(oldPwd, newPwd, new AccountManager.LoginCallback() {
                    @Override
                    public final void a(Map<String, Object> map) {
                        AppMethodBeat.i(720);
                        AppMethodBeat.i(1066);
                        Map<String, Object> dataMap = new HashMap<>();

                        if (map.containsKey("ret")) {
                            dataMap.put("ret", map.get("ret"));
                        } else {
                            dataMap.put("ret", 0);
                        }

                        if (map.containsKey("data")) {
                            dataMap.put("data", map.get("data"));
                        } else {
                            dataMap.put("data", map);
                        }

                        AppMethodBeat.o(1066);
                        result.success(dataMap);
                        AppMethodBeat.o(720);
                    }

                    @Override
                    public final void a(LoginFailMsg msg) {
                        AppMethodBeat.i(721);
                        result.error(String.valueOf(msg.getErrorCode()), msg.getErrorMsg(), null);
                        AppMethodBeat.o(721);
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            case "getUserDetailInfo": {
                // Appends the current time in milliseconds as an extra path segment, so the
                // request URL differs on every call. For example, base "/u" at 1700000000000 gives
                // "/u/1700000000000".
                String url = UrlConfig.getInstance().getUserDetailInfoUrl() + "/" + System.currentTimeMillis();
                HashMap<String, String> params = new HashMap<>();
                // The base URL without the timestamp is what CachedDataCallback receives, so that
                // value stays the same across calls while the request URL changes.
                String domain = UrlConfig.getInstance().getUserDetailInfoUrl();
                // CachedDataCallback receives the Result along with the domain, the value 1200 (20
                // * 60L) and two true flags, and it answers Flutter itself. The parser below
                // produces the object it receives.
                CommonRequestM.baseGetRequest(url, params, new CachedDataCallback(domain, result, 20 * 60L, true, true), new CommonRequestM.ResponseParser() {
                    @Override
                    public final Object success(String response) throws Exception {
                        AppMethodBeat.i(1722);
                        JSONObject jsonObject = parse(response);
                        AppMethodBeat.o(1722);
                        return jsonObject;
                    }

                    // Unwraps the envelope. It returns null for an empty response, a nonzero or
                    // missing-as-nonzero ret, or a missing "data" key. Otherwise it returns the
                    // data object with "ret":0 added. Example: {"ret":0,"data":{"nickname":"a"}}
                    // gives {"nickname":"a","ret":0}. A "ret":1 response gives null.
                    private JSONObject parse(String response) throws Exception {
                        AppMethodBeat.i(1721);
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt gives 0 when "ret" is absent, so a response with no "ret" but
                            // with a "data" key is treated as a success.
                            if (jsonObject.optInt("ret") != 0 || !jsonObject.has("data")) {
                                AppMethodBeat.o(1721);
                                return null;
                            }
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                try {
                                    // Adds "ret":0 so the unwrapped data still carries the success
                                    // flag that the other calls return at the top level.
                                    data.putOpt("ret", 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            AppMethodBeat.o(1721);
                            return data;
                        }
                        AppMethodBeat.o(1721);
                        return null;
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            case "getNewSignature": {
                // The argument map is passed as is. replyWithLoginSign turns it into string pairs
                // and answers synchronously with the signature.
                Map<String, Object> mapParam = (Map<String, Object>) call.arguments;
                replyWithLoginSign(registrar.activity(), mapParam, result);
                AppMethodBeat.o(1061);
                return;
            }
            case "isSupportAuth": {
                Activity activity = registrar.activity();
                // Replies synchronously with the boolean from isLoggedIn on the current activity,
                // with no {"ret","data"} wrapper.
                result.success(getAccountManager().isLoggedIn(activity));
                AppMethodBeat.o(1061);
                return;
            }
            case "loginAuth": {
                Activity activity = registrar.activity();
                // checkAuthStateLogin runs on the current activity, and its outcome goes through
                // the standard wrapper and the failure mapping used by the other logins.
                getAccountManager().checkAuthStateLogin(activity, new AccountManager.LoginCallback() {
                    @Override
                    public final void a(Map<String, Object> map) {
                        AppMethodBeat.i(895);
                        AppMethodBeat.i(1066);
                        Map<String, Object> dataMap = new HashMap<>();

                        if (map.containsKey("ret")) {
                            dataMap.put("ret", map.get("ret"));
                        } else {
                            dataMap.put("ret", 0);
                        }

                        if (map.containsKey("data")) {
                            dataMap.put("data", map.get("data"));
                        } else {
                            dataMap.put("data", map);
                        }

                        AppMethodBeat.o(1066);
                        result.success(dataMap);
                        AppMethodBeat.o(895);
                    }

                    @Override
                    public final void a(LoginFailMsg msg) {
                        AppMethodBeat.i(896);
                        result.error(String.valueOf(msg.getErrorCode()), msg.getErrorMsg(), null);
                        AppMethodBeat.o(896);
                    }
                });
                AppMethodBeat.o(1061);
                return;
            }
            // Any method name without a case, including one later added to methodNames, gets
            // notImplemented.
            default:
                result.notImplemented();
                AppMethodBeat.o(1061);
        }
    }

    /**
     * Returns the number unchanged when countryCode equals "86". Otherwise it returns countryCode,
     * a hyphen, then the number, e.g. ("1", "5551234") gives "1-5551234". TextUtils.equals is
     * null-safe, so a null countryCode takes the else branch, and StringBuilder appends it as
     * "null", giving "null-5551234".
     */
    private static String formatPhoneNumber(String countryCode, String phoneNumber) {
        AppMethodBeat.i(1062);
        // This comparison is by exact string, so a code written with a leading plus sign does not
        // match and gets the prefixed form.
        if (TextUtils.equals("86", countryCode)) {
            AppMethodBeat.o(1062);
            return phoneNumber;
        } else {
            // Builds the prefixed form with a hyphen separator, which is the format sendSmsCode,
            // loginQuick2, verifySmsCode and bindPhone receive for every other country code.
            StringBuilder builder = new StringBuilder();
            builder.append(countryCode);
            builder.append("-");
            builder.append(phoneNumber);
            String s = builder.toString();
            AppMethodBeat.o(1062);
            return s;
        }
    }

    /**
     * Builds a signature from the Flutter arguments and replies with it synchronously. Every
     * non-null value is turned into a string with toString, and entries with null values are
     * dropped. Example: {"a":1,"b":null} is signed as {"a":"1"}.
     */
    private static void replyWithLoginSign(Context context,
                                           Map<String, Object> nativeParams,
                                           MethodChannel.Result result) {
        AppMethodBeat.i(1063);
        Map<String, String> hashMap = new HashMap<>();
        Iterator<String> it = nativeParams.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            Object tmpObj = nativeParams.get(key);
            // Null values are skipped, so a key sent with a null value plays no part in the
            // signature.
            if (tmpObj != null) {
                hashMap.put(key, tmpObj.toString());
            }
        }
        // The second argument is true exactly when Environment2 reports a non-release environment.
        // The same parameters can therefore give different signatures in release and non-release
        // builds.
        String newSign = LoginEncryptUtil.getInstance().createLoginParamSign(context, !Environment2.isReleaseEnvironment(), hashMap);

        result.success(newSign);
        AppMethodBeat.o(1063);
    }


    /**
     * Forwards every activity result to the account service with the activity of the registrar
     * stored by attach. It returns the service's answer on whether the result was handled.
     */
    @Override
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        AppMethodBeat.i(1064);
        // Uses the field set in attach, not the registrar passed to handle, so attach must have
        // run first.
        boolean result = getAccountManager().handleActivityResult(registrar.activity(), requestCode, resultCode, data);
        AppMethodBeat.o(1064);
        return result;
    }


    /**
     * Adds this object to the registrar's activity-result listeners, which is called for
     * third-party values 1 and 2 before their flow starts.
     */
    private void registerActivityListener(PluginRegistry.Registrar registrar) {
        AppMethodBeat.i(1065);
        // The flag is set before the add call, and repeated third-party calls skip the add
        // entirely, so results are never delivered twice to this listener.
        if (!listenerRegistered) {
            listenerRegistered = true;
            registrar.addActivityResultListener(this);
        }
        AppMethodBeat.o(1065);
    }


}
