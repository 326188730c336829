package com.ximalaya.ting.android.openplatform.request;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.ximalaya.ting.android.configurecenter.ConfigureCenter;
import com.ximalaya.ting.android.detect.PhoneGrade;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.OpenConstants;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.util.ExecutorUtil;
import com.ximalaya.ting.android.openplatform.util.LogUtil;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.NetworkUtil;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.upload.http.UploadClient;
import com.ximalaya.ting.android.xmutil.Logger2;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

// Builds and sends HTTP requests and assembles the cookies and headers they carry.
public class CommonRequestM implements UploadClient.HeaderSetter {
    private static final int MAX_COOKIE_SIZE = 1024;

    /**
     * Parses a response string into a result
     */
    public interface ResponseParser<T> {
        public T success(String response) throws Exception;
    }

	public static Handler  mHandler = new Handler(Looper.getMainLooper()) ;
    /**
     * Responses and errors are handed to delivery, which is built on a main-looper handler.
     */
    protected static  ExecutorDeliveryM delivery = new ExecutorDeliveryM(mHandler);

    private static ExecutorService mExecutorService = ExecutorUtil.createNamedExecutor("commonrequest_pretreatment_thread");
    public static String mAndroidId;
    public static String dInfo = "";
    private static int URL_MAX_LENGTH = 4096;
    private String mVersionName = "";
    private String mUmengChannel = "";
    private String mPackageName = "";
    private String mMobileOperatorName = "";
    private String mMac = "";
    private String mNetWorkType = "";
    private String mUserAgent = "";

    protected static Context mContext;
    private long lastRequestLoginCheckTime;

    /**
     * Holder class gives lazy, thread-safe creation through class initialisation.
     */
    static final class SingletonHolder {
        private static final CommonRequestM instance = new CommonRequestM();
    }

    protected CommonRequestM() {

    }

    public static CommonRequestM getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * @description 初始化commonRequest
     */
    public void init(Context context) {
        // Keeps the application context so the static field never holds an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 获取通用cookie，出错时返回空串
     * @return
     */
    public String getCommonCookieInner() {
        String common = "";
        try {
            // Scene -1 is the general case, which includes AB-test cookies.
            common = getCommonCookie(-1);
        } catch (Exception e) {
            common = "";

        }
        return  common;
    }

    /**
     * 请求转移二维码，回调返回其中的schema
     *
     * @param map
     * @param callBack
     */
    public static void getTransferQRCode(Map<String, String> map,
            IDataCallBack<String> callBack) {
        UrlConfig.getInstance();
        basePostRequest(
       				UrlConfig.getServerUrl()
                        + "thirdparty-share/transfer",map,
                callBack,
                new ResponseParser<String>() {
                    @Override
                    public String success(String response) throws Exception {
                        // An empty response yields null. A response without "schema" yields an
                        // empty string from optString.
                        if (TextUtils.isEmpty(response)) {
                            return null;
                        }
                        JSONObject jsonObject = new JSONObject(response);
                        String schema = jsonObject.optString("schema");
                        return schema;
                    }
                });
    }

    protected static <T> void baseGetRequest(String url, Map<String, String> params, IDataCallBack<T> callBack,
            ResponseParser<T> responseParser, String identity) {
        baseGetRequest(url, params, callBack, responseParser, BaseCall.DEFAULT_TIMEOUT, identity);
    }

    public static <T> void baseGetRequest(String url, Map<String, String> params, IDataCallBack<T> callBack,
            ResponseParser<T> responseParser) {
        baseGetRequest(url, params, callBack, responseParser, BaseCall.DEFAULT_TIMEOUT);
    }
 
    public static <T> void baseGetRequest(String url, Map<String, String> params, IDataCallBack<T> callBack,
            ResponseParser<T> responseParser, Map<String, String> privateHeaders, boolean isSecrect) {
        baseGetRequest(url, params, callBack, responseParser, BaseCall.DEFAULT_TIMEOUT, null, privateHeaders, isSecrect);
    }

    protected static <T> void baseGetRequest(final String url, final Map<String, String> params,
                                             final IDataCallBack<T> callBack,
                                             final ResponseParser<T> responseParser, final int timeout) {
        baseGetRequest(url, params, callBack, responseParser, timeout, null);
    }

    protected static <T> void baseGetRequest(final String url, final Map<String, String> params,
                                             final IDataCallBack<T> callBack,
                                             final ResponseParser<T> responseParser,
                                             final int timeout, final String identity) {
        // Overloads without an explicit flag pass isSecrect as true and add no private headers.
        baseGetRequest(url, params, callBack, responseParser, timeout, identity, null, true);
    }

    protected static <T> void baseGetRequest(final String url, final Map<String, String> params,
                                             final IDataCallBack<T> callBack,
                                             final ResponseParser<T> responseParser,
                                             final int timeout, final String identity, final Map<String, String> privateHeaders,
                                             final boolean isSecrect) {

        // Building the request, including cookie assembly, runs on the pretreatment executor
        // rather than the caller's thread. A build failure is reported through delivery only when
        // a callback exists, and the request is then not sent.
        Runnable pretreatmentRunnable = new Runnable() {
            @Override
            public void run() {
                Request request = null;
                try {
                    Request.Builder builder = BaseBuilder.urlGet(url, params, isSecrect);
                    // identity may be null; it is stored as the Object-class tag of the request.
                    request = CommonRequestM.getInstance().addHeader(builder, params, url, privateHeaders).tag(Object.class, identity)
                            .build();
                } catch (XimalayaException e) {
                    if (callBack != null) {
                        delivery.deliverError(e.getErrorCode(), e.getErrorMessage(), callBack);
                    }
                    return;
                }
                doAsync(request, url, params, callBack, responseParser, timeout);
            }
        };

        mExecutorService.execute(pretreatmentRunnable);
    }

    public static void baseHeadRequest(String url, final IDataCallBack<JSONObject> callBack,Map<String, String> privateHeaders) {
        baseHeadRequest(url, callBack, BaseCall.DEFAULT_TIMEOUT, null,privateHeaders);
    }

    protected static void baseHeadRequest(final String url,
                                          final IDataCallBack<JSONObject> callBack, final int timeout, final String identity, final Map<String, String> privateHeaders) {
        Runnable pretreatmentRunnable = new Runnable() {
            @Override
            public void run() {
                Request request = null;
                try {
                    Request.Builder builder = BaseBuilder.urlHead(url);
                    request = getInstance().addHeader(builder, null, url, privateHeaders).tag(Object.class, identity).build();
                } catch (XimalayaException e) {
                    if (callBack != null) {
                        delivery.deliverError(e.getErrorCode(), e.getErrorMessage(), callBack);
                    }
                    return;
                }
                BaseCall.getInstanse().doAsync(request, new IHttpCallBack() {
                    @Override
                    public void onResponse(final Response response) {
                        // Without a callback the body is never read, so the response is closed
                        // here to release the connection.
                        if (callBack == null) {
                            response.close();
                            return;
                        }
                        final JSONObject json = new JSONObject();
                        try {
                            Headers headers = response.headers();
                            // Each header name appears once, since names() is a set. Any JSON
                            // failure is reported with code -1.
                            for (String name: headers.names() ) {
                                json.put(name, headers.a(name));
                            }
                            delivery.deliverSuccess(callBack, json, headers);
                        } catch (Exception e) {
                            Logger2.e("AUDIOSDK", "response json str:" + e.getMessage());
                            delivery.deliverError(-1, e.getMessage() , callBack);
                            return;
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        onFailureHandle(code, message, url, null, callBack, null, true);
                    }
                }, timeout);
            }
        };

        mExecutorService.execute(pretreatmentRunnable);
    }

    public static boolean checkUrlValid(String url) {
        boolean result = true;
        // A null URL counts as valid; only a length above BaseBuilder.URL_MAX_LENGTH fails.
        if (url != null && url.length() > BaseBuilder.URL_MAX_LENGTH) {
            LogUtil.log("请求失败，URL 超过" + BaseBuilder.URL_MAX_LENGTH +"b");
            result = false;
        }
        return result;
    }

    public Request.Builder addHeader(final Request.Builder builder, Map<String, String> params, String url) throws XimalayaException {
        return addHeader(builder, params, url, null);
    }

    public Request.Builder addHeader(final Request.Builder builder, Map<String, String> params, String url, Map<String, String> privateHeaders) throws XimalayaException {
        builder.a("Cookie", getInstance().getCommonCookie(-1))
            .a("Cookie2", "$version=1")
            .a("Accept", "*/*")
            .a("user-agent", getInstance().getUserAgent());

        if (privateHeaders != null) {
            Set<Map.Entry<String, String>> entrys = privateHeaders.entrySet();
            // Private headers are added after the common ones. Null entries are skipped, and a
            // failure on one entry is only logged, so the remaining entries are still added.
            for (Map.Entry<String, String> entry : entrys) {
                if (entry == null) {
                    continue;
                }
                try {
                    builder.a(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return builder;
    }

    public Request.Builder addHeader(final Request.Builder builder, Map<String, String> params) throws XimalayaException {
        return addHeader(builder, params, null);
    }

    @Override
    public Request.Builder addHeader(Request.Builder builder) throws XimalayaException {
        return addHeader(builder, null, null);
    }

    @Deprecated
    public String getCommonCookie() throws XimalayaException {
        return getCommonCookie(-1);
    }

    /**
     * 读取Cookies
     */
    public String getCommonCookie(int scene) throws XimalayaException{
        return getCommonCookie(scene, null);
    }

    public String getCommonCookie(int scene, Uri uri) throws XimalayaException{
        StringBuilder cookies = new StringBuilder();
        // 核心cookie，设备、版本、token
        cookies.append(getCoreCookie());
        // 可选cookie
        StringBuilder optionalCookies = new StringBuilder(getCommonCookies());
        // AB测试cookie
        StringBuilder abTestCookies = new StringBuilder();
        // Scene -1 always asks for AB-test cookies. Scene 6 asks only when the URI path contains
        // "abtest-jump". Every other scene sends none.
        switch (scene) {
            case -1: {
                String abTestCookieValue = getAbtestCookies();
                if (!TextUtils.isEmpty(abTestCookieValue)) {
                    abTestCookies.append(abTestCookieValue);
                }
                break;
            }
            case 6:
                if (uri != null && uri.getPath() != null && uri.getPath().contains("abtest-jump")) {
                    String abTestCookieValue = getAbtestCookies();
                    if (!TextUtils.isEmpty(abTestCookieValue)) {
                        abTestCookies.append(abTestCookieValue);
                    }
                }
                break;
            default:
                break;
        }
        // 超过长度限制时舍弃AB测试cookie，若仍超长则只保留核心cookie
        if (cookies.length() + optionalCookies.length() + abTestCookies.length() > MAX_COOKIE_SIZE) {
            if (cookies.length() + optionalCookies.length() <= MAX_COOKIE_SIZE) {
                cookies.append(optionalCookies);
            }
        } else {
            cookies.append(optionalCookies);
            cookies.append(abTestCookies);
        }
        // The domain and path are appended after the size check, so the returned string can be
        // longer than MAX_COOKIE_SIZE by their length.
        cookies.append("domain=.audioplatform.example;").append("path=/;");
        return cookies.toString();
    }

	//核心cookie信息
    public  String getCoreCookie() throws XimalayaException {
        StringBuilder cookies = new StringBuilder();
        cookies.append(OpenConstants.environmentId);
        cookies.append("&_device=");
        cookies.append("android");
        cookies.append("&");

        String deviceInfo = DeviceUtil.getDeviceId(getApplication());
        // An empty device id or version still leaves its "&" separators, so the field positions
        // stay fixed.
        if (!TextUtils.isEmpty(deviceInfo)) {
            cookies.append(deviceInfo);
        }

        cookies.append("&");

        String versionName = getVersionName();
        if (!TextUtils.isEmpty(versionName)) {
            cookies.append(versionName);
        }
        cookies.append(";");

        LoginInfoModelNew loginInfoModel = AccountManager.getInstance().getUser();

        // The token segment is added only when an application exists, the account reports a login,
        // and a user model is present. Otherwise the cookie carries only the device part.
        if (OpenPlatform.getApplication() != null && AccountManager.hasLogined() && loginInfoModel != null) {
            cookies.append(OpenConstants.environmentId);
            cookies.append("&_token=");
            cookies.append(loginInfoModel.getUid());
            cookies.append("&");
            cookies.append(loginInfoModel.getToken());
            cookies.append(";");
        }
        cookies.append("channel=").append(getUmengChannel()).append(";");
        cookies.append("impl=").append(getPackageName()).append(";");
        cookies.append("osversion=").append(Build.VERSION.SDK_INT).append(";");
        return cookies.toString();
    }
	
    public String getCommonCookies() throws XimalayaException {
        StringBuilder cookies = new StringBuilder();

        try {
            // The model name is URL-encoded so spaces or ";" in it cannot split the cookie. UTF-8
            // is always supported, so the catch is not expected to run.
            String encodedModel = URLEncoder.encode(Build.MODEL, "UTF-8");
            cookies.append("device_model=").append(encodedModel).append(";");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        cookies.append("XUM=");
        try {
            String xum = DeviceUtil.getXum(getApplication());
            if(!TextUtils.isEmpty(xum)) {
                cookies.append(xum);
            }
        } catch (Exception e) {
        	// Any failure while reading XUM is rethrown as code 600 and aborts the whole cookie.
        	// getCommonCookieInner turns that into an empty string, and the request paths report
        	// it through the callback.
        	throw new XimalayaException(600,"UnsupportedEncodingException");
        }
        cookies.append(";");

        cookies.append("XIM=");
        try {
            String imei = com.ximalaya.ting.android.openplatform.util
                    .DeviceInfo.getImei(getApplication());
            if(!TextUtils.isEmpty(imei)) {
                // The IMEI is parsed as a decimal long and sent in hex, so "255" becomes "ff". A
                // non-numeric value, or one too large for a long, throws and is swallowed here,
                // which leaves "XIM=;".
                cookies.append(Long.toHexString(Long.valueOf(imei)));
            }
        } catch (Exception e) {
            if(ConstantsOpenSdk.isDebug) {
                e.printStackTrace();
            }
        }
        cookies.append(";");

        cookies.append("c-oper=");
        try {
            String mobile = getMobileOperatorName();
            if(!TextUtils.isEmpty(mobile)) {
                cookies.append(mobile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cookies.append(";");
        // This uses the static mContext, so init must have run before any cookie is built.
        String networkTypeStr = NetworkUtil.getNetworkType2(mContext).toUpperCase(Locale.getDefault());
        // net-mode is left out entirely when empty, unlike the other keys, which are sent with an
        // empty value. The value is upper-cased with the default locale.
        if (!TextUtils.isEmpty(networkTypeStr)) {
            cookies.append("net-mode=").append(networkTypeStr).append(";");
        }

        cookies.append("res=");
        String res = DeviceUtil.getResolution(mContext);
        if (!TextUtils.isEmpty(res)) {
            cookies.append(res);
        }
        cookies.append(";");

        cookies.append("AID=");

        try {
            String androidId = getAndroidId(getApplication());
            if(!TextUtils.isEmpty(androidId)) {
                cookies.append(androidId);
            }
        } catch (XimalayaException e) {
            e.printStackTrace();
        }
        cookies.append(";");

        cookies.append("manufacturer=");
        String manufacturer = DeviceUtil.getManufacturer();
        if(!TextUtils.isEmpty(manufacturer)) {
           cookies.append(manufacturer);
        }
        cookies.append(";");

        // 加入通用设备信息
        String dInfoStr = getDInfo(getApplication()).replaceAll("\n", "");
        cookies.append("XD=").append(dInfoStr).append(";");
        // 加入通用设备grade
        cookies.append("xm_grade=").append(PhoneGrade.getInstance().grade).append(";");
        // 加入oaid
        if (!TextUtils.isEmpty(DeviceUtil.getOaid())) {
            cookies.append("oaid=").append(DeviceUtil.getOaid()).append(";");
        }
        
        return cookies.toString();
    }

    private String getAbtestCookies() {
        StringBuilder abTestCookies = new StringBuilder();
        //ABTest
        String xABBucketIds = ConfigureCenter.getInstance().getXABTestBucketIds(getContext());
        if(!TextUtils.isEmpty(xABBucketIds)){
            // Bucket ids longer than 200 characters clear the stored config settings, and this
            // call returns an empty string instead of sending them.
            if (xABBucketIds.length() > 200) {
                ConfigureCenter.getInstance().removeConfigSettings(getContext());
            } else {
                abTestCookies.append(xABBucketIds).append(";");
            }
        }
        return abTestCookies.toString();
    }

    public static String getDInfo(Context context) {
        EncryptUtil encryptUtil = EncryptUtil.getInstance();
        // This also overwrites the static dInfo on every call.
        dInfo = encryptUtil.cDIlDonLqy(encryptUtil.context);
        return dInfo;
    }
}
