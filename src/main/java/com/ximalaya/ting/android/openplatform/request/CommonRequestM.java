/*
 * Builds, sends and interprets HTTP calls through a lazily created singleton, and assembles the
 * cookie and user-agent headers that each request carries. Asynchronous GET, HEAD and POST calls
 * are built on mExecutorService and sent with BaseCall. Their bodies then pass through doAsync,
 * which turns a JSON ret other than 0 into an error before a ResponseParser makes the typed result
 * that delivery hands to the IDataCallBack. Transport failures go to onFailureHandle and
 * requestErrorDoSomething, which may show a dialog on the current activity. Cookie text joins
 * core, optional and A/B-test parts under MAX_COOKIE_SIZE, and device values are cached in fields
 * after their first lookup. A Context from init or OpenPlatform.getApplication must exist first,
 * or building a cookie throws XimalayaException 600.
 */
package com.ximalaya.ting.android.openplatform.request;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.ting.android.configurecenter.ConfigureCenter;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.detect.PhoneGrade;
import com.ximalaya.ting.android.downloadservice.base.IDownloadService;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.openplatform.config.OpenConstants;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.manager.account.UserBaseInfoModel;
import com.ximalaya.ting.android.openplatform.model.AlbumM;
import com.ximalaya.ting.android.openplatform.model.TrackM;
import com.ximalaya.ting.android.openplatform.model.cloudhistory.CloudHistoryModel;
import com.ximalaya.ting.android.openplatform.util.DataUtil;
import com.ximalaya.ting.android.openplatform.util.DeviceInfo;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.DisplayUtil;
import com.ximalaya.ting.android.openplatform.util.ExecutorUtil;
import com.ximalaya.ting.android.openplatform.util.GsonUtils;
import com.ximalaya.ting.android.openplatform.util.LogUtil;
import com.ximalaya.ting.android.openplatform.util.NetworkUtil;
import com.ximalaya.ting.android.openplatform.util.ParamSigner;
import com.ximalaya.ting.android.openplatform.util.SignUtils;
import com.ximalaya.ting.android.openplatform.view.DialogBuilder;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequestBody;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.datatrasfer.IUploadCallBack;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.httputil.util.BASE64Encoder;
import com.ximalaya.ting.android.opensdk.httputil.util.Util;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.player.MD5;
import com.ximalaya.ting.android.player.cdn.CdnCookie;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.login.LoginStatusService;
import com.ximalaya.ting.android.upload.http.UploadClient;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.NetworkType;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPOutputStream;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Builds and sends HTTP requests and assembles the cookies and headers they carry.
public class CommonRequestM implements UploadClient.HeaderSetter {
    /**
     * Character cap on the core, optional and A/B-test cookie text combined. The domain and path
     * suffix appended afterwards is not counted, so the final cookie string can be slightly longer
     * than this value.
     */
    private static final int MAX_COOKIE_SIZE = 1024;

    /**
     * Parses a response string into a result
     */
    public interface ResponseParser<T> {
        /**
         * doAsync calls this with the raw body after its ret check. If this method throws, doAsync
         * calls it a second time with the same string, and only when that attempt also throws does
         * the callback receive a data error instead of a result, so implementations should
         * tolerate being run twice for one response.
         */
        public T success(String response) throws Exception;
    }

	/**
	 * Handler on the main looper; delivery is built on it, and requestErrorDoSomething switches to
	 * the activity's UI thread separately.
	 */
	public static Handler  mHandler = new Handler(Looper.getMainLooper()) ;
    /**
     * Shared by every request path to hand success and error results to callbacks; it is static so
     * the nested PostRequestTask and subclasses reach the same instance.
     */
    protected static  ExecutorDeliveryM delivery = new ExecutorDeliveryM(mHandler);

    /**
     * Named executor on which GET, HEAD and POST requests are built before sending. Cookie
     * assembly reads device info and account state, so it stays off the caller's thread;
     * submitRequestRunnable and the gzip helpers queue work here too.
     */
    private static ExecutorService mExecutorService = ExecutorUtil.createNamedExecutor("commonrequest_pretreatment_thread");
    /**
     * Process-wide cache filled by getAndroidId; once it is non-empty it is returned without
     * reading Settings again.
     */
    public static String mAndroidId;
    /**
     * Holds the last value produced by getDInfo; each call overwrites it rather than reading it
     * back.
     */
    public static String dInfo = "";
    private static int URL_MAX_LENGTH = 4096;
    /**
     * These per-instance string caches start empty. Each getter fills its own field on first use
     * and recomputes while the value is still empty, so a failed or empty lookup is retried on the
     * next request.
     */
    private String mVersionName = "";
    private String mUmengChannel = "";
    private String mPackageName = "";
    private String mMobileOperatorName = "";
    private String mMac = "";
    private String mNetWorkType = "";
    private String mUserAgent = "";

    /**
     * Static so static helpers such as getContext and getRealTrackQuality can reach it. It is set
     * by init, or lazily from OpenPlatform by getContext and getApplication.
     */
    protected static Context mContext;
    private long lastRequestLoginCheckTime;

    /**
     * Holder idiom: the instance is created when this nested class is first initialised, which
     * happens on the first getInstance call, and class initialisation runs once, so no explicit
     * locking is needed.
     */
    static final class SingletonHolder {
        private static final CommonRequestM instance = new CommonRequestM();
    }

    /**
     * Protected so that only subclasses and this package can create instances; the shown callers
     * all go through getInstance.
     */
    protected CommonRequestM() {

    }

    public static CommonRequestM getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * @description 初始化commonRequest
     */
    public void init(Context context) {
        // Stores the application context rather than the argument, so passing an Activity does not
        // keep it alive; calling init again replaces the stored context.
        mContext = context.getApplicationContext();
    }

    /**
     * 获取通用cookie，出错时返回空串
     * @return
     */
    public String getCommonCookieInner() {
        String common = "";
        try {
            // Scene -1 includes the A/B-test cookie. Any failure, including a missing Context or
            // an unreadable version name, yields an empty string instead of an exception.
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
        // Posts map as form fields. The callback receives the schema field, an empty string when
        // the JSON lacks it, or null when the body is empty.
        basePostRequest(
       				UrlConfig.getServerUrl()
                        + "thirdparty-share/transfer",map,
                callBack,
                new ResponseParser<String>() {
                    @Override
                    public String success(String response) throws Exception {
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
        // identity travels down to the request as a tag; timeout defaults to
        // BaseCall.DEFAULT_TIMEOUT.
        baseGetRequest(url, params, callBack, responseParser, BaseCall.DEFAULT_TIMEOUT, identity);
    }

    public static <T> void baseGetRequest(String url, Map<String, String> params, IDataCallBack<T> callBack,
            ResponseParser<T> responseParser) {
        baseGetRequest(url, params, callBack, responseParser, BaseCall.DEFAULT_TIMEOUT);
    }
 
    public static <T> void baseGetRequest(String url, Map<String, String> params, IDataCallBack<T> callBack,
            ResponseParser<T> responseParser, Map<String, String> privateHeaders, boolean isSecrect) {
        // Lets a caller add private headers and choose isSecrect while keeping the default timeout
        // and a null identity.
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
        // The protected overloads all end here: timeout defaults to BaseCall.DEFAULT_TIMEOUT,
        // identity and privateHeaders to null, and isSecrect to true unless a caller passes its
        // own values.
        baseGetRequest(url, params, callBack, responseParser, timeout, identity, null, true);
    }

    protected static <T> void baseGetRequest(final String url, final Map<String, String> params,
                                             final IDataCallBack<T> callBack,
                                             final ResponseParser<T> responseParser,
                                             final int timeout, final String identity, final Map<String, String> privateHeaders,
                                             final boolean isSecrect) {

        // Building the request calls addHeader, which assembles cookies from device and account
        // data, so it runs on mExecutorService; only the finished request reaches doAsync.
        Runnable pretreatmentRunnable = new Runnable() {
            @Override
            public void run() {
                Request request = null;
                try {
                    // isSecrect is handed to BaseBuilder.urlGet together with params, so it
                    // affects how the query is built.
                    Request.Builder builder = BaseBuilder.urlGet(url, params, isSecrect);
                    // identity is stored as a tag keyed by Object.class so it can be read back
                    // from the built request; with a null identity no tag is stored.
                    request = CommonRequestM.getInstance().addHeader(builder, params, url, privateHeaders).tag(Object.class, identity)
                            .build();
                } catch (XimalayaException e) {
                    if (callBack != null) {
                        delivery.deliverError(e.getErrorCode(), e.getErrorMessage(), callBack);
                    }
                    return;
                }
                // doAsync does the ret checks and parsing; url and params are passed along only
                // for failure handling.
                doAsync(request, url, params, callBack, responseParser, timeout);
            }
        };

        mExecutorService.execute(pretreatmentRunnable);
    }

    /**
     * HEAD request with the common headers plus privateHeaders; the callback receives the response
     * headers as a JSONObject.
     */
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
                    // A HEAD call has no params, so addHeader gets null; the body is ignored and
                    // only headers are delivered.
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
                        // With no callback nobody reads the response, so it is closed at once to
                        // release the connection.
                        if (callBack == null) {
                            response.close();
                            return;
                        }
                        final JSONObject json = new JSONObject();
                        try {
                            Headers headers = response.headers();
                            // Each header name becomes a JSON key. OkHttp's Headers.get returns
                            // the last value for a name, so a repeated header keeps only one
                            // value.
                            for (String name: headers.names() ) {
                                json.put(name, headers.get(name));
                            }
                            delivery.deliverSuccess(callBack, json, headers);
                        } catch (Exception e) {
                            Logger.e("AUDIOSDK", "response json str:" + e.getMessage());
                            delivery.deliverError(-1, e.getMessage() , callBack);
                            return;
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // params and parser are null because a HEAD call has neither; the shared
                        // failure path can still show an alert dialog.
                        onFailureHandle(code, message, url, null, callBack, null, true);
                    }
                }, timeout);
            }
        };

        mExecutorService.execute(pretreatmentRunnable);
    }

    /**
     * Returns true for a null url; only a length over BaseBuilder.URL_MAX_LENGTH fails, and
     * basePostRequest consults this when checkUrl is true.
     */
    public static boolean checkUrlValid(String url) {
        boolean result = true;
        if (url != null && url.length() > BaseBuilder.URL_MAX_LENGTH) {
            LogUtil.log("请求失败，URL 超过" + BaseBuilder.URL_MAX_LENGTH +"b");
            result = false;
        }
        return result;
    }

    /**
     * Overload without private headers; the common Cookie, Cookie2, Accept and user-agent headers
     * are still set.
     */
    public Request.Builder addHeader(final Request.Builder builder, Map<String, String> params, String url) throws XimalayaException {
        return addHeader(builder, params, url, null);
    }

    public Request.Builder addHeader(final Request.Builder builder, Map<String, String> params, String url, Map<String, String> privateHeaders) throws XimalayaException {
        // OkHttp's header replaces any earlier value with the same name, so these four defaults
        // are set fresh on each call. getCommonCookie(-1) includes the A/B-test part and throws
        // XimalayaException when no Context or version name is available.
        builder.header("Cookie", getInstance().getCommonCookie(-1))
            .header("Cookie2", "$version=1")
            .header("Accept", "*/*")
            .header("user-agent", getInstance().getUserAgent());

        // Private headers are applied after the defaults, so a caller can override Cookie or
        // user-agent by passing the same name.
        if (privateHeaders != null) {
            Set<Map.Entry<String, String>> entrys = privateHeaders.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                if (entry == null) {
                    continue;
                }
                try {
                    // A name or value OkHttp rejects, such as one containing a control character
                    // or a null value, throws here; the exception is printed and the remaining
                    // entries are still applied.
                    builder.header(entry.getKey(), entry.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return builder;
    }

    /**
     * Used by the upload and sync helpers that have no URL to pass.
     */
    public Request.Builder addHeader(final Request.Builder builder, Map<String, String> params) throws XimalayaException {
        return addHeader(builder, params, null);
    }

    @Override
    public Request.Builder addHeader(Request.Builder builder) throws XimalayaException {
        return addHeader(builder, null, null);
    }

    @Deprecated
    public String getCommonCookie() throws XimalayaException {
        // Deprecated form of getCommonCookie(-1), which includes the A/B-test part.
        return getCommonCookie(-1);
    }

    /**
     * 读取Cookies
     */
    public String getCommonCookie(int scene) throws XimalayaException{
        // No uri, so scene 6 adds no A/B-test part through this overload.
        return getCommonCookie(scene, null);
    }

    /**
     * The result order is core, optional, A/B test, then the domain and path suffix. scene selects
     * whether the A/B part is collected, and uri matters only for scene 6.
     */
    public String getCommonCookie(int scene, Uri uri) throws XimalayaException{
        StringBuilder cookies = new StringBuilder();
        // 核心cookie，设备、版本、token
        cookies.append(getCoreCookie());
        // 可选cookie
        StringBuilder optionalCookies = new StringBuilder(getCommonCookies());
        // AB测试cookie
        StringBuilder abTestCookies = new StringBuilder();
        // Scene -1, used by addHeader and getCommonCookieInner, tries the A/B part each time;
        // scene 6, used by getCookieForH5, adds it only for paths containing abtest-jump; every
        // other scene leaves it out.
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
            // Example: core 400, optional 500 and A/B 300 total 1200, over 1024; core plus
            // optional is 900, so both stay and only the A/B part is dropped. With optional 700
            // the 1100 still exceeds the cap, so only the core part is sent.
            if (cookies.length() + optionalCookies.length() <= MAX_COOKIE_SIZE) {
                cookies.append(optionalCookies);
            }
        } else {
            cookies.append(optionalCookies);
            cookies.append(abTestCookies);
        }
        // Appended after the size check, so domain and path are present even when only the core
        // cookie survives.
        cookies.append("domain=.audioplatform.example;").append("path=/;");
        return cookies.toString();
    }

	//核心cookie信息
    public  String getCoreCookie() throws XimalayaException {
        StringBuilder cookies = new StringBuilder();
        // Produces "<environmentId>&_device=android&<device id>&<version>;". An empty device id
        // leaves two adjacent ampersands, and getVersionName throws when no version can be read,
        // which fails the whole cookie.
        cookies.append(OpenConstants.environmentId);
        cookies.append("&_device=");
        cookies.append("android");
        cookies.append("&");

        String deviceInfo = DeviceUtil.getDeviceId(getApplication());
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

        // The token pair is added only with an application, a logged-in account and a user object;
        // its format is "<environmentId>&_token=<uid>&<token>;".
        if (OpenPlatform.getApplication() != null && AccountManager.hasLogined() && loginInfoModel != null) {
            cookies.append(OpenConstants.environmentId);
            cookies.append("&_token=");
            cookies.append(loginInfoModel.getUid());
            cookies.append("&");
            cookies.append(loginInfoModel.getToken());
            cookies.append(";");
        }
        // channel, impl and osversion appear in every core cookie; getUmengChannel falls back to a
        // default when the channel is empty, while getPackageName throws code 600 if the name is
        // empty.
        cookies.append("channel=").append(getUmengChannel()).append(";");
        cookies.append("impl=").append(getPackageName()).append(";");
        cookies.append("osversion=").append(Build.VERSION.SDK_INT).append(";");
        return cookies.toString();
    }
	
    public String getCommonCookies() throws XimalayaException {
        StringBuilder cookies = new StringBuilder();

        try {
            // URLEncoder turns spaces, semicolons and other characters into escapes, so a model
            // name cannot break the cookie separators; UTF-8 is always supported, so this catch is
            // not expected to run.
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
        	// Any failure while reading XUM, not only an encoding problem, aborts the whole
        	// optional cookie with code 600; getCommonCookie then propagates it to the request
        	// builder.
        	throw new XimalayaException(600,"UnsupportedEncodingException");
        }
        cookies.append(";");

        cookies.append("XIM=");
        try {
            String imei = com.ximalaya.ting.android.openplatform.util
                    .DeviceInfo.getImei(getApplication());
            if(!TextUtils.isEmpty(imei)) {
                // The IMEI is read as a decimal long and written in hex, for example 255 becomes
                // ff. A value with letters or outside the long range throws, which is caught and
                // leaves XIM empty.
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
        // NetworkUtil's name is upper-cased with the default locale and added only when non-empty,
        // so net-mode can be absent while the other keys are always written.
        String networkTypeStr = NetworkUtil.getNetworkTypeName(mContext).toUpperCase(Locale.getDefault());
        if (!TextUtils.isEmpty(networkTypeStr)) {
            cookies.append("net-mode=").append(networkTypeStr).append(";");
        }

        cookies.append("res=");
        // res is written even when DeviceUtil returns nothing, giving "res=;".
        String res = DeviceUtil.getScreenSizeParam(mContext);
        if (!TextUtils.isEmpty(res)) {
            cookies.append(res);
        }
        cookies.append(";");

        cookies.append("AID=");

        try {
            // getAndroidId returns its cached value after the first success, so this costs one
            // Settings read per process.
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
        // Line breaks are removed because the value sits inside a single Cookie header line, where
        // a newline would split or end the header.
        cookies.append("XD=").append(dInfoStr).append(";");
        // 加入通用设备grade
        cookies.append("xm_grade=").append(PhoneGrade.getInstance().grade).append(";");
        // 加入oaid
        if (!TextUtils.isEmpty(DeviceUtil.getOaid())) {
            // oaid is the one optional entry that is omitted entirely, rather than written empty,
            // when DeviceUtil has no value.
            cookies.append("oaid=").append(DeviceUtil.getOaid()).append(";");
        }
        
        return cookies.toString();
    }

    /**
     * Reads bucket ids from ConfigureCenter; the result is either empty or the ids followed by a
     * semicolon.
     */
    private String getAbtestCookies() {
        StringBuilder abTestCookies = new StringBuilder();
        //ABTest
        String xABBucketIds = ConfigureCenter.getInstance().getXABTestBucketIds(getContext());
        if(!TextUtils.isEmpty(xABBucketIds)){
            // Bucket id text longer than 200 characters is not sent; instead removeConfigSettings
            // is called and the A/B part stays empty for this request.
            if (xABBucketIds.length() > 200) {
                ConfigureCenter.getInstance().removeConfigSettings(getContext());
            } else {
                abTestCookies.append(xABBucketIds).append(";");
            }
        }
        return abTestCookies.toString();
    }

    /**
     * Public and static so other code can read the device info text without building a whole
     * cookie.
     */
    public static String getDInfo(Context context) {
        EncryptUtil encryptUtil = EncryptUtil.getInstance();
        // Asks EncryptUtil, using its own context field, for the device info text, stores it in
        // the static dInfo and returns it; getCommonCookies strips line breaks from it.
        dInfo = encryptUtil.cDIlDonLqy(encryptUtil.context);
        return dInfo;
    }

    /**
     * Sends an empty form POST carrying only a URL-encoded User-Agent header, without addHeader,
     * so no cookie is attached; the null callback means the result is not examined here.
     */
    public static void pingInmobi(String url,String userAgent) {
        FormBody.Builder builder = new FormBody.Builder();

        Request request = new Request.Builder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", URLEncoder.encode(userAgent))
                .url(url)
                .method("POST", builder.build())
                .build();

        BaseCall.getInstanse().doAsync(request, null);
    }

    public static <T> void getJsonData(String url, final IDataCallBack<String> back) {
        // Passes the body through unchanged, although doAsync still turns a present non-zero JSON
        // ret into an error before this parser runs.
        baseGetRequest(url, null, back, new ResponseParser<String>() {

            @Override
            public String success(String response) throws Exception {
                return response;
            }
        });
    }

    public static <T> void getRecordFocusImage(String url, final IDataCallBack<String> back) {
        // Same passthrough behaviour as getJsonData.
        baseGetRequest(url, null, back, new ResponseParser<String>() {

            @Override
            public String success(String response) throws Exception {
                return response;
            }
        });

    }


    /**
     * dispatch调用
     */
    public static Response requestDispatcherServer(String cdnUrl) {
        // Synchronous, so it must run off the main thread; the returned OkHttp Response belongs to
        // the caller, who must close it, and any failure yields null.
        Response response = null;
        try {
            Request.Builder b = new Request.Builder()
                    .url(cdnUrl);
            Request request = CommonRequestM.getInstance().addHeader(b, null).build();
            response = BaseCall.getInstanse().doSync(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * baseGetSync
     */
    public static String baseGetSync(String url, Map<String, String> params) {
        try {
            // Runs on the caller's thread with the common headers; a null response or any
            // exception, including a cookie build failure, returns null.
            Request.Builder urlGet = BaseBuilder.urlGet(url, params);
            Request request = CommonRequestM.getInstance().addHeader(urlGet, null, url).build();
            Response response = BaseCall.getInstanse().doSync(request);
            if (response != null) {
                BaseResponse baseResponse = new BaseResponse(response);
                return baseResponse.getResponseBodyToString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * baseGetSyncThrowXmErr
     * 不捕获XimalayaException异常, 抛给调用者参考
     */
    public static String baseGetSyncThrowXmErr(String url, Map<String, String> params) throws com.ximalaya.ting.android.opensdk.httputil.XimalayaException {
        // Same as baseGetSync except that failures are reported by exception rather than by a null
        // return.
        try {
            Request.Builder urlGet = BaseBuilder.urlGet(url, params);
            Request request = CommonRequestM.getInstance().addHeader(urlGet, null, url).build();

            Response response = BaseCall.getInstanse().doSync(request);
            if (response != null) {
                BaseResponse baseResponse = new BaseResponse(response);
                return baseResponse.getResponseBodyToString();
            }
        } catch (XimalayaException e) {
            // XimalayaException passes through unchanged and any other exception is wrapped with
            // BaseCall.ERROR_CODE_DEFALUT and its message, so callers handle one exception type;
            // null is returned only when doSync gives no response.
            throw e;
        } catch (Exception e) {
            throw new com.ximalaya.ting.android.opensdk.httputil.XimalayaException(BaseCall.ERROR_CODE_DEFALUT, e.getMessage());
        }

        return null;
    }

    /**
     * baseGetSync
     */
    public static String baseGetSync(String url, Map<String, String> params, int timeOut) {

        try {
            Request.Builder urlGet = BaseBuilder.urlGet(url, params);
            Request request = CommonRequestM.getInstance().addHeader(urlGet, null, url).build();

            // Same as the two-argument baseGetSync but with an explicit timeout handed to doSync.
            Response response = BaseCall.getInstanse().doSync(request, timeOut);
            if (response != null) {
                BaseResponse baseResponse = new BaseResponse(response);
                return baseResponse.getResponseBodyToString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * basePutRequest
     */
    public static <T> void basePutRequest(String url, Map<String, String> params, final IDataCallBack<T> back, final ResponseParser<T> parser) {

        try {
            // Unlike the GET and POST paths, the PUT request is built on the caller's thread.
            Request.Builder put = BaseBuilder.urlPut(url, params);
            Request request = CommonRequestM.getInstance().addHeader(put, params, url).build();

            doAsync(request, url, params, back, parser, BaseCall.DEFAULT_TIMEOUT);
        } catch (XimalayaException e) {
            if (back != null) {
                // Build errors call onError directly rather than through delivery, so this error
                // arrives on the calling thread.
                back.onError(e.getErrorCode(), e.getMessage());
            }
        }

    }

    /**
     * doAsync
     */
    private static <T> void doAsync(final Request request, final String url, final Map<String, String> params, final IDataCallBack<T> back, final ResponseParser<T> parser1, int timeOut) {
        // Passes a null localPath to the full doAsync.
        doAsync(request, url, params, back, parser1, null, timeOut);
    }

    /**
     * doAsync
     */
    private static <T> void doAsync(Request request, final String url, final Map<String, String> params, final IDataCallBack<T> back, final ResponseParser<T> parser, final String localPath, int timeOut) {
        // Response handling order: read the body, check the JSON ret, run the parser, then
        // deliver; transport failures go to onFailureHandle.
        BaseCall.getInstanse().doAsync(request, new IHttpCallBack() {

            @Override
            public void onResponse(Response response) {
                // With no callback nobody reads the body, so the response is closed here to
                // release the connection.
                if (back == null) {
                    response.close();
                    return;
                }
                BaseResponse baseResponse = new BaseResponse(response);
                String json = "";
                try {
                    // A body read failure ends the request with a generic error, showing the
                    // exception text only in debug builds.
                    json = baseResponse.getResponseBodyToString();
                } catch (Exception e) {
                    Logger.log("XIMALAYASDK", "response json str:" + json);
                    delivery.deliverError(BaseCall.ERROR_CODE_DEFALUT, ConstantsOpenSdk.isDebug ? e.getMessage() : "数据异常", back);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    // optInt defaults to -1, but the has check below means a missing ret never
                    // counts as failure. Example: {"ret":3,"msg":"x"} delivers error 3 with
                    // message x, while {"data":1} goes on to the parser.
                    int ret = jsonObject.optInt("ret", -1);

                    if (jsonObject.has("ret") && ret != 0) {
                        delivery.deliverError(ret, jsonObject.optString("msg", "网络请求失败"), back);
                        return;
                    }

                    // A null parser yields a null success value, as in fire-and-forget calls such
                    // as logout and pingUrl, whose null callback already returned above.
                    delivery.deliverSuccess(back, parser != null ? parser.success(json) : null, response.headers());
                } catch (Exception e) {
                    // Reached when the body is not a JSON object, such as plain text or a JSON
                    // array, or when the parser threw; the parser then runs on the raw string, so
                    // array responses like getWeikeTrackForPlayBase's still succeed.
                    try {
                        e.printStackTrace();
                        //如果请求的地址 不是标准数据类型
                        delivery.deliverSuccess(back, parser != null ? parser.success(json) : null, response.headers());
                    } catch (Exception te) {
                        Logger.log("XIMALAYASDK", "response json str:" + json);
                        delivery.deliverError(BaseCall.ERROR_CODE_DEFALUT, ConstantsOpenSdk.isDebug ? te.getMessage() : "数据异常", back);
                    }
                }
            }

            @Override
            public void onFailure(int code, String errMessage) {
                // Transport error messages are often JSON bodies; onFailureHandle decides between
                // their ret and the HTTP code.
                onFailureHandle(code, errMessage, url, params, back, parser, true);
            }
        }, timeOut);
    }

    /**
     * doSync
     */
    private static <T> void doSync(Request request, final String url, final Map<String, String> params, final IDataCallBack<T> back, final ResponseParser<T> parser, final String localPath, int timeOut) {
        // Synchronous counterpart used by basePostRequestWithGzipedStrSync. It consults
        // requestErrorDoSomething before the ret check and funnels every failure into one error
        // exit at the end.
        BaseCall.getInstanse().doSync(request, new IHttpCallBack() {
            @Override
            public void onResponse(Response response) {
                if (back == null) {
                    response.close();
                    return;
                }
                BaseResponse baseResponse = new BaseResponse(response);
                String json = "";
                Exception error = null;
                try {
                    json = baseResponse.getResponseBodyToString();
                } catch (Exception e) {
                    error = e;
                }
                if (error == null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);

                        // If requestErrorDoSomething reports the response as handled, nothing is
                        // delivered; otherwise the usual ret check and parser run.
                        if (!requestErrorDoSomething(jsonObject, url, params, back, parser, true, localPath)) {
                            int ret = jsonObject.optInt("ret", -1);

                            if (jsonObject.has("ret") && ret != 0) {
                                delivery.deliverError(ret, jsonObject.optString("msg", "网络请求失败"), back);
                                return;
                            }

                            delivery.deliverSuccess(back, parser != null ? parser.success(json) : null, response.headers());
                        }
                        return;
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            //如果请求的地址 不是标准数据类型
                            delivery.deliverSuccess(back, parser.success(json), response.headers());
                            return;
                        } catch (Exception e1) {
                            error = e1;
                        }
                    }
                }

                Logger.log("XIMALAYASDK", "response json str:" + json);
                // error is non-null here because the success and handled paths returned above; an
                // empty exception message falls back to the generic network failure text.
                if (!TextUtils.isEmpty(error.getMessage())) {
                    delivery.deliverError(BaseCall.ERROR_CODE_DEFALUT, ConstantsOpenSdk.isDebug ? error.getMessage() : "数据异常", back);
                } else {
                    delivery.deliverError(BaseCall.ERROR_CODE_DEFALUT, "网络请求失败", back);
                }

            }

            @Override
            public void onFailure(int code, String errMessage) {
                onFailureHandle(code, errMessage, url, params, back, parser, true);
            }
        });
    }


    /**
     * onFailureHandle
     */
    public static <T> void onFailureHandle(final int code, String errMessage, final String url, final Map<String, String> params, final IDataCallBack<T> back, final ResponseParser<T> parser, final boolean asc) {
        // An empty message becomes the generic failure text with the transport code.
        if (TextUtils.isEmpty(errMessage)) {
            delivery.deliverError(code, "网络请求失败", back);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(errMessage);

            // A JSON message without ret or alert is passed on verbatim with the transport code.
            if (!jsonObject.has("ret") && !jsonObject.has("alert")) {
                delivery.deliverError(code, errMessage, back);
                return;
            }

            // Example: code 500 with {"ret":50,"msg":"m"} delivers 50 and m; code 500 with only an
            // alert keeps 500 and the default message.
            int errorCode = jsonObject.has("ret") ? jsonObject.optInt("ret", BaseCall.ERROR_CODE_DEFALUT) : code;

            try {
                // Any alert dialog is shown in addition to this error delivery whenever
                // requestErrorDoSomething returns false.
                if (!requestErrorDoSomething(jsonObject, url, params, back, parser, asc, null)) {
                    delivery.deliverError(errorCode, jsonObject.optString("msg", "网络请求失败"), back);
                }
            } catch (Exception e) {
                delivery.deliverError(errorCode, jsonObject.optString("msg", "网络请求失败"), back);
                e.printStackTrace();
            }
        } catch (JSONException e) {
            delivery.deliverError(code, errMessage, back);
            return;
        }
    }


    /**
     * requestErrorDoSomething
     */
    public static <T> boolean requestErrorDoSomething(JSONObject jsonObject, final String url, final Map<String, String> params, final IDataCallBack<T> back, final ResponseParser<T> parser, final boolean asc, String localPath) throws Exception {
        // Nothing happens without a JSON object and a live, non-finishing top activity, since the
        // dialog needs a window to attach to.
        if (jsonObject == null) return false;

        final Activity topActivity = OpenPlatform.getCurrentActivity();
        if (topActivity == null || topActivity.isFinishing()) {
            return false;
        }

        int ret = -1;
        if (jsonObject.has("ret")) {
            ret = jsonObject.optInt("ret");//optInt("ret", -1)缺少ret的情况，使ret=-1
        }

        // Each branch below returns false, so callers continue with their own error or success
        // delivery; showing the dialog is the only effect.
        if (jsonObject.has("alert")) {
            RequestError requestError = null;
            try {
                // A malformed alert value is printed and treated as absent.
                requestError = new Gson().fromJson(jsonObject.optString("alert"), RequestError.class);
            } catch (JsonSyntaxException errer) {
                errer.printStackTrace();
            }

            if (requestError != null) {
                // "alter" is matched ignoring case but "confirm" only in lower case; both build
                // the dialog inside runOnUiThread because views must be touched on the UI thread.
                if ("alter".equalsIgnoreCase(requestError.getType()) || "confirm".equals(requestError.getType())) {
                    final RequestError finalRequestError = requestError;
                    topActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogBuilder dialogBuilder = new DialogBuilder(topActivity);

                            if (!TextUtils.isEmpty(finalRequestError.getTitle())) {
                                String title = finalRequestError.getTitle();
                                if (!TextUtils.isEmpty(title)) {
                                    dialogBuilder.setTitleVisible(true);
                                }
                                dialogBuilder.setTitle(title);
                            }

                            if (!TextUtils.isEmpty(finalRequestError.getDescription())) {
                                dialogBuilder.setMessage(finalRequestError.getDescription());
                            }

                            // The number of filled button texts picks the layout: two gives the
                            // confirm style with OK and cancel, fewer gives the warning style with
                            // a single OK button.
                            int showButtonCount = 0;
                            if (!TextUtils.isEmpty(finalRequestError.getConfirmButtonText())) {
                                ++showButtonCount;
                                dialogBuilder.setOkBtn(finalRequestError.getConfirmButtonText(), new DialogBuilder.DialogCallback() {
                                    @Override
                                    public void onExecute() {
                                    }
                                });
                            }

                            if (finalRequestError.isHasCancelButton() && !TextUtils.isEmpty(finalRequestError.getCancelButtonText())) {
                                ++showButtonCount;
                                dialogBuilder.setCancelText(finalRequestError.getCancelButtonText());
                                dialogBuilder.setBackCancelListener(null);
                            }

                            // In the two-button case OK and cancel are both set up after show and
                            // separated by one divider; the event name marks the confirm variant.
                            if (showButtonCount == 2) {
                                dialogBuilder.setEvnetName("dialog_builder_show_confirm");
                                dialogBuilder.show();
                                dialogBuilder.setupOkButton();
                                dialogBuilder.setupCancelButton(true);
                                dialogBuilder.hideNeutralButton();
                                dialogBuilder.setButtonSeparators(1);
                            } else {
                                // The warning variant sets up OK alone, gives it the rounded
                                // bottom background when the content view exists, and uses no
                                // separator.
                                dialogBuilder.setEvnetName("dialog_builder_show_warning");
                                dialogBuilder.show();
                                dialogBuilder.hideNeutralButton();
                                dialogBuilder.setupCancelButton(false);
                                dialogBuilder.setupOkButton();
                                if (dialogBuilder.contentView != null) {
                                    dialogBuilder.contentView.findViewById(R.id.ok_btn).setBackgroundResource(R.drawable.framework_round_bottom_btn_bg_selector);
                                }
                                dialogBuilder.setButtonSeparators(0);
                            }

                        }

                    });
                } else if ("toast".equalsIgnoreCase(requestError.getType())) {

                    return false;
                } else if ("page".equalsIgnoreCase(requestError.getType())) {

                }
            }

            return false;
        }

        return false;
    }

    /**
     * getAlbumData
     */
    public static void getAlbumData(final Map<String, String> params, final IDataCallBack<AlbumM> back) {

        StringBuffer builder = new StringBuffer();

        // url_from picks the endpoint. "0" and "2" use the my- and others-album mobile paths and
        // rename page and count to pageId and pageSize in params; any other value, or none, builds
        // a path from albumId, isAsc, page and count.
        String from = params.get("url_from");
        if (from != null && from.equals("0")) {
            UrlConfig.init();
            builder.append(UrlConfig.getMobileBaseUrl() + "mobile/my/album/track");
            params.put("pageId", params.remove("page"));
            params.put("pageSize", params.remove("count"));
        } else if (from != null && from.equals("2")) {
            params.put("pageId", params.remove("page"));
            params.put("pageSize", params.remove("count"));
            UrlConfig.init();
            builder.append(UrlConfig.getMobileBaseUrl() + "mobile/others/album/track");
        } else {
            UrlConfig.init();
            builder.append(UrlConfig.getTrackBaseUrl());
            builder.append("/").append(params.get("albumId"));
            builder.append("/").append(params.get("isAsc"));
            builder.append("/").append(params.get("page"));
            builder.append("/").append(params.get("count"));
        }

        // trackParams copies params after the renaming, plus track_base_url, so the parsed track
        // list can page again with the same arguments.
        final Map<String, String> trackParams = new HashMap<>();
        UrlConfig.init();
        trackParams.put("track_base_url", UrlConfig.getTrackBaseUrl());
        trackParams.putAll(params);

        baseGetRequest(builder.toString(), params, back, new ResponseParser<AlbumM>() {

            @Override
            public AlbumM success(String response) throws Exception {

                JSONObject jsonObject = new JSONObject(response);
                AlbumM album = null;
                // An album is created only if the JSON has an album field, and tracks are parsed
                // only into an existing album, so a response without album returns null.
                if (jsonObject.has("album")) {
                    album = new AlbumM(jsonObject.optString("album"));
                }

                if (jsonObject.has("tracks") && album != null) {
                    album.parseTracks(jsonObject.optJSONObject("tracks"), false);

                    if (album.getCommonTrackList() != null) {
                        // total_page is added, and pageId and pageSize are renamed back to page
                        // and count. Example: {pageId=2,pageSize=20} becomes page=2,count=20 in
                        // trackParams, while params keeps pageId and pageSize.
                        trackParams.put("total_page", String.valueOf(album.getCommonTrackList().getTotalPage()));
                        if (trackParams.containsKey("pageId")) {
                            trackParams.put("page", trackParams.remove("pageId"));
                            trackParams.put("count", trackParams.remove("pageSize"));
                        }

                        album.getCommonTrackList().setParams(trackParams);
                        TrackM.setTrackTypeInList(album.getCommonTrackList());
                    }
                }

                return album;
            }
        });
    }

    /**
     * getTrackInfoDetail
     */
    public static void getTrackInfoDetail(final Map<String, String> params, final IDataCallBack<TrackM> back) {

        UrlConfig.init();
        // The track arrives under trackInfo and album extras under albumInfo, both read by
        // parseToTrackMByBaseInfo.
        baseGetRequest(UrlConfig.getTrackInfoUrl(), params, back, new ResponseParser<TrackM>() {

            @Override
            public TrackM success(String response) throws Exception {
                return parseToTrackMByBaseInfo(response);
            }
        });
    }

	/**
	 * 批量获取声音基本信息
	 */
	public static void getTrackInfoListDetail(Map<String, String> params, IDataCallBack<List<Track>> callback){
		UrlConfig.getInstance();
		// The timestamp makes each URL distinct. Each element of trackInfos becomes a TrackM, and
		// a missing or empty array gives an empty list.
		baseGetRequest(UrlConfig.getServerHost() + "mobile/track/baseInfo/list/" + System.currentTimeMillis(), params, callback, new ResponseParser<List<Track>>() {
			@Override
			public List<Track> success(String response) throws Exception {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray infos=jsonObject.optJSONArray("trackInfos");
				List<Track> tracks = new ArrayList<Track>();
				if (infos != null && infos.length() > 0) {
					for (int i = 0; i < infos.length(); i++) {
						TrackM track = new TrackM(infos.optString(i));
						tracks.add(track);
					}
				}
				return tracks;
			}
		});
	}

	public static void getIsVip(final IDataCallBack<Boolean> callback){
		UrlConfig.getInstance();
		// The timestamped path keeps each check URL distinct; the result is the data.isVip flag.
		baseGetRequest(UrlConfig.getVipHost() + "vip/check/user/ts-" + System.currentTimeMillis(), new HashMap<String, String>(), callback, new ResponseParser<Boolean>() {
			@Override
			public Boolean success(String response) throws Exception {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A missing data object throws inside this try and yields false rather than an
					// error.
					return jsonObject.optJSONObject("data").optBoolean("isVip");
				}catch (Exception e){
					e.printStackTrace();
				}
				return false;

			}
		});
	}

	/**
	 * 同步获取专辑及声音信息
	 */
	public static TrackM getTrackInfoDetailSync(Map<String, String> params){
		try {
			UrlConfig.getInstance();
			Request.Builder bd = BaseBuilder.urlGet(UrlConfig.getTrackBaseInfoUrl(), params);
			Request mRequest = getInstance().addHeader(bd, new HashMap<String, String>()).build();
			// Synchronous; any failure, including a body that is not JSON, returns null.
			Response response=BaseCall.getInstanse().doSync(mRequest);
			String result=new BaseResponse(response).getResponseBodyToString();
			return parseToTrackMByBaseInfo(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same parsing as getTrackInfoDetail, but typed as Track for playback callers.
	 */
	public static void getTrackInfoDetailForPlay(Map<String, String> params, IDataCallBack<Track> callback){
		UrlConfig.getInstance();
		baseGetRequest(UrlConfig.getTrackBaseInfoUrl(), params, callback, new ResponseParser<Track>() {
			@Override
			public Track success(String response) throws Exception {
				return parseToTrackMByBaseInfo(response);
			}
		});
	}

	private static TrackM parseToTrackMByBaseInfo(String response) throws Exception{
		JSONObject jsonObject = new JSONObject(response);
		// trackInfo is required as text for TrackM. albumInfo is optional and, when present,
		// supplies auto-buy, VIP-free type, age level and, from paidVoiceAlertTemplate, template
		// id (default -1), name and url.
		TrackM track = new TrackM(jsonObject.optString("trackInfo"));
		JSONObject albumInfo = jsonObject.optJSONObject("albumInfo");
		if (albumInfo != null) {
			track.setAutoBuy(albumInfo.optBoolean("isAutoBuy"));
			JSONObject template = albumInfo.optJSONObject("paidVoiceAlertTemplate");
			track.setVipFreeType(albumInfo.optInt("vipFreeType"));
			track.setAgeLevel(albumInfo.optInt("ageLevel"));
			if (template != null) {
				track.setTemplateId(template.optInt("templateId", -1));
				track.setTemplateName(template.optString("templateName"));
				track.setTemplateUrl(template.optString("templateUrl"));
			}
		}
		return track;
	}

	public static void getTrackInfoDetailForCar(Map<String, String> params, IDataCallBack<TrackM> callback){
		UrlConfig.getInstance();
		baseGetRequest(UrlConfig.getServerHost() + "v1/track/baseInfo", params, callback, new ResponseParser<TrackM>() {
			@Override
			public TrackM success(String response) throws Exception {
				// Here the whole response body is the track JSON, unlike the baseInfo endpoint.
				TrackM track = new TrackM(response);
				return track;
			}
		});
	}

	public static void getLoginTokin(IDataCallBack<String> callback){
		UrlConfig.getInstance();
		baseGetRequest(UrlConfig.getServerHost()+"passport/token/login", null, callback, new ResponseParser<String>() {
			@Override
			public String success(String response) throws Exception {
				JSONObject jsonObject = new JSONObject(response);
				// optInt gives 0 for a missing ret, so a body without ret still returns the token;
				// a present non-zero ret never reaches here because doAsync reports it first.
				if(jsonObject.optInt("ret") == 0){
					return jsonObject.optString("token");
				}
				return null;
			}
		});
	}
	/**
	 * Collects every entry of images as a string; a missing array gives an empty list.
	 */
	public static void getTrackImages(Map<String, String> params, IDataCallBack<List<String>> callback){
		UrlConfig.getInstance();
		baseGetRequest(UrlConfig.getServerHost() + "mobile/track/images", params, callback, new ResponseParser<List<String>>() {
			@Override
			public List<String> success(String response) throws Exception {
				List<String> resultList = new ArrayList<String>();
				JSONObject jsonObject = new JSONObject(response);
				JSONArray trackIds=jsonObject.optJSONArray("images");
				if (trackIds != null && trackIds.length() > 0) {
					for (int i = 0; i < trackIds.length(); i++) {
						resultList.add(trackIds.optString(i));
					}
				}
				return resultList;
			}
		});
	}

	public static void postPushCallBackMessage(Map<String, String> params,IDataCallBack<Object> callback){
		UrlConfig.getInstance();
		// With a null parser, success is delivered with a null value.
		basePostRequest(UrlConfig.getServerHost() + "mobile/pns/cb", params, callback, null);
	}

	
	/**
	 * Synchronous form POST to the follow URL; the caller owns the returned Response and must
	 * close it.
	 */
	private static Response follow(Map<String, String> data) throws Exception{
		UrlConfig.getInstance();
		Request.Builder bd = BaseBuilder.urlPost(UrlConfig.getFollowUrl(), data);
		Request mRequest = getInstance().addHeader(bd, data).build();
		Response response = BaseCall.getInstanse().doSync(mRequest);
		return response;
	}

	public static void getImageBytesByUrl(String url,final IDataCallBack<byte[]> callback) throws Exception{
		Request.Builder bd = BaseBuilder.urlGet(url,null);
		// Only user-agent is set, with no Cookie, since addHeader is not used.
		bd.header("user-agent", getInstance().getUserAgent());
		IHttpCallBack httpCallBack = new IHttpCallBack() {
			
			@Override
			public void onResponse(Response response) {
				// A null response delivers nothing at all, so the callback is not called.
				if (response != null) {
					// 校验content-type
					try {
						String contentType = response.header("Content-Type");
						// A missing Content-Type or one containing image delivers the bytes; any
						// other type, or a read failure, delivers success with null, so callers
						// must check for null rather than wait for onError.
						if (TextUtils.isEmpty(contentType) || contentType.contains("image")) {
							delivery.deliverSuccess(callback, 
									response.body().bytes(),
									response.headers());
						}else{
							delivery.deliverSuccess(callback, 
									null,
									response.headers());
						}
					} catch (Exception e) {
						delivery.deliverSuccess(callback,
								null,
								response.headers());
					}
				}
			}
			
			@Override
			public void onFailure(int code, String message) {
				delivery.deliverError(code, message, callback);
			}
		};
		
		BaseCall.getInstanse().doAsync(bd.build(), httpCallBack);
	}
	
	/**
	 * 拿到批量track信息
	 */
	public static void getBatchTracks(Map<String, String> params, IDataCallBack<TrackM> callback) {
		UrlConfig.getInstance();
		String url = UrlConfig.getServerHost() + "mobile/track";
		// The trackId value goes into the path, and params are still sent as query parameters.
		baseGetRequest(url+"/"+params.get("trackId"), params, callback, new ResponseParser<TrackM>() {
			@Override
			public TrackM success(String s) throws Exception {
				TrackM trackM = new TrackM(s);
				return trackM;
			}
		});
	}
	
	/**
	 * 退出登录，不需要回调
	 */
	public static void logout(){
		Map<String, String> params = new HashMap<String, String>();
		// Fire-and-forget: no callback or parser; the ts value keeps the query distinct.
		params.put("ts", ""+System.currentTimeMillis());
		UrlConfig.getInstance();
		baseGetRequest(UrlConfig.getServerHost() + "mobile/logout", params, null, null);
	}
	
	/**
	 * 修改密码
	 */
	public static void modifyPsw(Map<String, String> params, IDataCallBack<Boolean> callback) {
		UrlConfig.getInstance();
		basePostRequest(UrlConfig.getServerHost() + "passport/mobile/security/modifyPwd", params, callback, new ResponseParser<Boolean>() {
			@Override
			public Boolean success(String s) throws Exception {
				JSONObject json = new JSONObject(s);
		        // getInt throws when ret is missing; doAsync then tries the parser again on the
		        // raw string and, when that throws too, reports a data error.
		        return json.getInt("ret") == 0 ? true : false;
			}
		});
	}
	
	public void updataHead(final Map<String, File> params,final Map<String, String> data, final IDataCallBack<String> callback, boolean avatar){
		final String url;
		// avatar chooses between the header and the background upload endpoints; both share the
		// same upload and result handling.
		if(avatar){
			UrlConfig.getInstance();
			url=UrlConfig.getServerHost() + "mobile/header/upload";
		}else {
			UrlConfig.getInstance();
			url=UrlConfig.getServerHost() + "mobile/appBackground/upload";
		}
		
		// 放在异步处理
		MyAsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// uploadPic blocks, so it runs on MyAsyncTask; a null result means the upload or
				// the body read failed.
				String result = uploadPic(url, params, data, null);
				// 所有请求的结果在此处理
				delivery.deliverSuccess(new IDataCallBack<String>() {
					@Override
					public void onSuccess(String object) {
						String json = object;
						if (callback != null) {
							try {
								// The wrapper applies the same ret rule as doAsync: a present
								// non-zero ret becomes onError with msg, other parsable JSON is
								// passed on as the raw string, and unparsable text becomes a data
								// error.
								JSONObject jsonObject = new JSONObject(json);
								int ret = jsonObject.optInt("ret", -1);
								if(jsonObject.has("ret") && ret != 0){
									callback.onError(ret, jsonObject.optString("msg", "网络请求失败"));
									return ;
								}
								callback.onSuccess(json);
							} catch (Exception ex) {
								ex.printStackTrace();
								callback.onError(BaseCall.ERROR_CODE_DEFALUT, "数据异常");
							}
						}
					}
					@Override
					public void onError(int code, String message) {
						if (callback != null) {
							callback.onError(code, message);
						}
					}
				}, result, null);
			}
		});
	}

	/**
	 * 异步上传图片
	 */
	public void uploadImage(final Map<String, File> params, final Map<String, String> data, final IDataCallBack<String> callback,final String url){
		// 放在异步处理
		MyAsyncTask.execute(new Runnable() {
			@Override
			public void run() {
				// Same flow as updataHead, with the endpoint supplied by the caller.
				String result = uploadPic(url, params, data, null);
				// 所有请求的结果在此处理
				delivery.deliverSuccess(new IDataCallBack<String>() {
					@Override
					public void onSuccess(String object) {
						String json = object;
						if (callback != null) {
							try {
								JSONObject jsonObject = new JSONObject(json);
								int ret = jsonObject.optInt("ret", -1);
								if(jsonObject.has("ret") && ret != 0){
									callback.onError(ret, jsonObject.optString("msg", "网络请求失败"));
									return ;
								}
								callback.onSuccess(json);
							} catch (Exception ex) {
								ex.printStackTrace();
								callback.onError(BaseCall.ERROR_CODE_DEFALUT, "数据异常");
							}
						}
					}
					@Override
					public void onError(int code, String message) {
						if (callback != null) {
							callback.onError(code, message);
						}
					}
				}, result, null);
			}
		});
	}

	public static void getUploadToken(String url, Map<String, String> params,IDataCallBack<String> callback){
		baseGetRequest(url, params, callback, new ResponseParser<String>() {
			@Override
			public String success(String response) throws Exception {
				String token=null;
				try {
					JSONObject jsonObject = new JSONObject(response);
					// The token is returned only when ret is present and 0 and a token field
					// exists; otherwise null.
					if (jsonObject.has("ret") && jsonObject.optInt("ret") == 0 && jsonObject.has("token")){
						token = jsonObject.optString("token");
						return token;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return token;
			}
		});
	}

	/**
	 * Synchronous upload of octet-stream parts to the upload host; returns the body text, or null
	 * on failure after calling onError with 601.
	 */
	public static String uploadFile(String fileType, Map<String, File> fileData, Map<String, String> paramsData, IUploadCallBack callback){
		UrlConfig.getInstance();
		// fileType forms one path segment of the upload URL.
		String url = UrlConfig.getUploadHost() + "dtres/"+fileType+"/upload";
		try{
			RequestBody body = BaseBuilder.urlPost("application/octet-stream",fileData,paramsData);
			CommonRequestBody commonRequestBody=new CommonRequestBody(body, callback);
			Request request=getInstance().addHeader(new Request.Builder().url(url).method("POST", commonRequestBody), null).build();
			Response response=BaseCall.getInstanse().doSync(request);
			// A non-2xx status calls onError, yet the body is still read and returned, so callers
			// can receive both an error and a result string.
			if(response.code()/100 != 2 && callback != null){
				callback.onError(response.code(), "服务器返回code不是200");
			}
			String responseData=new BaseResponse(response).getResponseBodyToString();
			return responseData;
		}catch (IOException e){
			if(callback != null)
				callback.onError(601, ConstantsOpenSdk.isDebug?e.getMessage():"数据异常");
			return null;
			
		}catch (Exception e) {
			e.printStackTrace();
			if(callback != null)
				callback.onError(601, ConstantsOpenSdk.isDebug?e.getMessage():"数据异常");
			return null;
		}
	}

	public static void uploadFile(Map<String, File> fileData, Map<String, String> paramsData,String url,IHttpCallBack iHttpCallBack){
		try {
			RequestBody body = BaseBuilder.urlPost("application/octet-stream",fileData,paramsData);
			// Progress, success and error from the body wrapper are discarded; the outcome reaches
			// the caller only through iHttpCallBack.
			CommonRequestBody commonRequestBody=new CommonRequestBody(body, new IUploadCallBack() {
				@Override
				public void onProgress(long progress, long total) {

				}

				@Override
				public void onSuccess() {

				}

				@Override
				public void onError(int code, String message) {

				}
			});
			Request request=getInstance().addHeader(new Request.Builder().url(url).method("POST", commonRequestBody), paramsData).build();
			BaseCall.getInstanse().doAsync(request,iHttpCallBack);
		}catch (Exception e){
			// Build failures report code 0 to onFailure, with the exception message only in debug
			// builds.
			iHttpCallBack.onFailure(0, ConstantsOpenSdk.isDebug?e.getMessage():"数据异常");
			return;
		}
	}

	/**
	 * Same as uploadFile except that the caller supplies the full URL.
	 */
	public static String uploadFileWithUrl(String url, Map<String, File> fileData, Map<String, String> paramsData, IUploadCallBack callback){
		try{
			RequestBody body = BaseBuilder.urlPost("application/octet-stream",fileData,paramsData);
			CommonRequestBody commonRequestBody=new CommonRequestBody(body, callback);
			Request request=getInstance().addHeader(new Request.Builder().url(url).method("POST", commonRequestBody), null).build();
			Response response=BaseCall.getInstanse().doSync(request);
			// Status other than 2xx is reported to callback but the body is still returned.
			if(response.code()/100 != 2 && callback != null){
				callback.onError(response.code(), "服务器返回code不是200");
			}
			String responseData=new BaseResponse(response).getResponseBodyToString();
			return responseData;
		}catch (IOException e){
			if(callback != null)
				callback.onError(601, ConstantsOpenSdk.isDebug?e.getMessage():"数据异常");
			return null;

		}catch (Exception e) {
			e.printStackTrace();
			if(callback != null)
				callback.onError(601, ConstantsOpenSdk.isDebug?e.getMessage():"数据异常");
			return null;
		}
	}
	public static void getShareSettingNext(Map<String, String> params,IDataCallBack<String> callback){
		UrlConfig.getInstance();
		// Returns the raw body of the sync/get endpoint.
		baseGetRequest(UrlConfig.getServerHost() + "mobile/sync/get", null, callback, new ResponseParser<String>() {
			@Override
			public String success(String response) throws Exception {
				return response;
			}
		});
	}

    // Builds a POST request and runs it on the request executor.
    static final class PostRequestTask<T> implements Runnable {
        // Join point reported to the CPU monitor for run().
        private static final JoinPoint.StaticPart runStaticPart;
        /**
         * These fields keep every argument of basePostRequest unchanged; the task is created on
         * the caller's thread and runs later on mExecutorService.
         */
        private final String url;
        private final Map<String, String> params;
        private final IDataCallBack<T> primaryCallBack;
        private final ResponseParser<T> responseParser;
        private final String body;
        private final int retryTimes;
        private final String contentType;
        private final Map<String, String> headers;

        static {
            // The join point is created once at class initialisation, so run() only binds it to
            // this instance through makeJP.
            AppMethodBeat.i(40226);
            Factory factory = new Factory("CommonRequestM.java", PostRequestTask.class);
            runStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.openplatform.request.CommonRequestM$42", "", "", "", "void"), 2506);
            AppMethodBeat.o(40226);
        }

        PostRequestTask(String url, Map<String, String> params, IDataCallBack<T> primaryCallBack, ResponseParser<T> responseParser, String body, int retryTimes, String contentType, Map<String, String> headers) {
            this.url = url;
            this.params = params;
            this.primaryCallBack = primaryCallBack;
            this.responseParser = responseParser;
            this.body = body;
            this.retryTimes = retryTimes;
            this.contentType = contentType;
            this.headers = headers;
        }

        @Override
        public final void run() {
            // The AppMethodBeat i and o pair brackets run(), and the finally block makes the
            // closing call happen even after the early return on a build failure.
            AppMethodBeat.i(40225);
            JoinPoint makeJP = Factory.makeJP(runStaticPart, this, this);
            try {
                CallLocationRecorder.getInstance();
                CallLocationRecorder.recordCallSite(makeJP);
                Request build;
                try {
                    // TextUtils.isEmpty is true for both null and "". In that case params are sent
                    // as a form post. Otherwise the raw body is sent with contentType, and params
                    // are still passed to addHeader and doAsync.
                    Request.Builder urlPost = TextUtils.isEmpty(this.body) ? BaseBuilder.urlPost(this.url, this.params) : BaseBuilder.urlPost(this.url, this.body, this.contentType);
                    build = CommonRequestM.getInstance().addHeader(urlPost, this.params, this.url, this.headers).build();
                } catch (XimalayaException e) {
                    if (this.primaryCallBack != null) {
                        CommonRequestM.delivery.deliverError(e.getErrorCode(), e.getErrorMessage(), this.primaryCallBack);
                    }
                    return;
                }
                // The post overloads hand BaseCall.DEFAULT_TIMEOUT down as retryTimes: it is the timeout.
                CommonRequestM.doAsync(build, this.url, this.params, this.primaryCallBack, this.responseParser, this.retryTimes);
            } finally {
                CallLocationRecorder.getInstance();
                AppMethodBeat.o(40225);
            }
        }
    }

    /**
     * Acts only for one channel value. For it, the method posts a signed report synchronously on
     * the caller's thread and swallows send failures, while a header build failure still throws
     * XimalayaException.
     */
    public static void bindAppForQQ(Context context) throws XimalayaException, IOException {
        AppMethodBeat.i(39848);
        String channelInApk = DeviceUtil.getChannelInApk(context);
        if (channelInApk != null && channelInApk.equals("and-f5-ocpa")) {
            String clientIp;
            // The client IP comes from Wi-Fi when it is connected, otherwise from the local
            // interface address.
            if (NetworkType.isWifiConnected(context)) {
                clientIp = DeviceUtil.getWifiIpAddress(context);
            } else {
                clientIp = DeviceUtil.getLocalIpAddress();
            }
            String convTime = "" + System.currentTimeMillis();
            String muid = DeviceInfo.getImei(context);
            // The MD5 covers app_type, client_ip, conv_time and muid in that order followed by a
            // key, so the same values must appear unchanged in params.
            String encstr = MD5.md5("app_type=ANDROID&client_ip=" + clientIp + "&conv_time=" + convTime + "&muid=" + muid
                    + "&sign_key=YOUR_GDT_SIGN_KEY");
            Map<String, String> params = new HashMap<>();
            params.put("muid", muid);
            params.put("conv_time", convTime);
            params.put("client_ip", clientIp);
            params.put("encstr", encstr);
            params.put("encver", "1.0");
            params.put("advertiser_id", "");
            params.put("app_type", "ANDROID");
            params.put("conv_type", "104");
            Request.Builder urlPost = BaseBuilder.urlPost("https://t.gdt.qq.com/conv/app/0/conv", params);
            Request build = getInstance().addHeader(urlPost, params).build();
            try {
                // Send failures are printed and the method returns normally; the response is not
                // read.
                BaseCall.getInstanse().doSync(build);
            } catch (Exception e) {
                e.printStackTrace();
                AppMethodBeat.o(39848);
                return;
            }
            AppMethodBeat.o(39848);
            return;
        }
        AppMethodBeat.o(39848);
    }

    public static void setShareSetting(Map<String, String> map, IDataCallBack<String> iDataCallBack, String url) {
        AppMethodBeat.i(39826);
        // Posts map as form fields and hands back the body unchanged; the other small wrappers
        // below use the same passthrough parser.
        basePostRequest(url, map, iDataCallBack, new ResponseParser<String>() {
            @Override
            public final String success(String str) throws Exception {
                return str;
            }
        });
        AppMethodBeat.o(39826);
    }

    public static void getoDuiBaMall(Map<String, String> map, IDataCallBack<String> iDataCallBack) {
        AppMethodBeat.i(39827);
        UrlConfig.getInstance();
        // GET with map as query parameters; the body is returned as received.
        baseGetRequest(UrlConfig.getDuiBaMallUrl(), map, iDataCallBack, new ResponseParser<String>() {
            @Override
            public final String success(String str) throws Exception {
                return str;
            }
        });
        AppMethodBeat.o(39827);
    }

    public static void setGroup(Map<String, String> map, IDataCallBack<String> iDataCallBack) {
        AppMethodBeat.i(39828);
        UrlConfig.getInstance();
        basePostRequest(UrlConfig.getSetGroupUrl(), map, iDataCallBack, new ResponseParser<String>() {
            @Override
            public final String success(String str) throws Exception {
                return str;
            }
        });
        AppMethodBeat.o(39828);
    }

    public static void findInviteThird(Map<String, String> map, IDataCallBack<String> iDataCallBack) {
        AppMethodBeat.i(39829);
        UrlConfig.getInstance();
        basePostRequest(new StringBuilder().append(UrlConfig.getServerHost()).append("mobile/v1/auth/invite").toString(), map, iDataCallBack, new ResponseParser<String>() {
            @Override
            public final String success(String str) throws Exception {
                return str;
            }
        });
        AppMethodBeat.o(39829);
    }

    public static void doGetNonce(IDataCallBack<String> iDataCallBack) {
        AppMethodBeat.i(39830);
        UrlConfig.getInstance();
        // The timestamped path keeps each nonce request distinct; the nonce is returned when ret
        // is 0 or missing, otherwise null.
        baseGetRequest(new StringBuilder().append(UrlConfig.getAccountHost()).append("mobile/nonce/").append(System.currentTimeMillis()).toString(), null, iDataCallBack, new ResponseParser<String>() {
            @Override
            public final String success(String str) throws Exception {
                AppMethodBeat.i(39953);
                JSONObject jSONObject = new JSONObject(str);
                if (jSONObject.optInt("ret") == 0) {
                    String optString = jSONObject.optString("nonce");
                    AppMethodBeat.o(39953);
                    return optString;
                }
                AppMethodBeat.o(39953);
                return null;
            }
        });
        AppMethodBeat.o(39830);
    }

    public static void doCheckNickNameIllegal(Map<String, String> map, IDataCallBack<String> iDataCallBack) {
        AppMethodBeat.i(39831);
        UrlConfig.getInstance();
        basePostRequest(new StringBuilder().append(UrlConfig.getAccountHost()).append("mobile/v1/nickname/update").toString(), map, iDataCallBack, new ResponseParser<String>() {
            @Override
            public final String success(String str) throws Exception {
                return str;
            }
        });
        AppMethodBeat.o(39831);
    }

    public static void xiPay(Map<String, String> map, IDataCallBack<JSONObject> iDataCallBack) {
        AppMethodBeat.i(39832);
        UrlConfig.getInstance();
        // The environment-chosen base URL is combined with xmacc/xipay; the parser returns the
        // whole body as a JSONObject.
        basePostRequest(new StringBuilder().append(BaseUtil.chooseEnvironmentUrl("http://mp.example/")).append("xmacc/xipay").toString(), map, iDataCallBack, new ResponseParser<JSONObject>() {
            @Override
            public final JSONObject success(String str) throws Exception {
                AppMethodBeat.i(40232);
                JSONObject jSONObject = new JSONObject(str);
                AppMethodBeat.o(40232);
                return jSONObject;
            }
        });
        AppMethodBeat.o(39832);
    }

    public static void doModifyPersonalInfo(Map<String, String> map, IDataCallBack<String> iDataCallBack) {
        AppMethodBeat.i(39833);
        UrlConfig.getInstance();
        basePostRequest(UrlConfig.getUserInfoUrl(), map, iDataCallBack, new ResponseParser<String>() {
            @Override
            public final String success(String str) throws Exception {
                return str;
            }
        });
        AppMethodBeat.o(39833);
    }

    public static void getUserInfo(Map<String, String> map, IDataCallBack<String> iDataCallBack) {
        AppMethodBeat.i(39834);
        UrlConfig.getInstance();
        baseGetRequest(UrlConfig.getUserInfoUrl(), map, iDataCallBack, new ResponseParser<String>() {
            @Override
            public final String success(String str) throws Exception {
                return str;
            }
        });
        AppMethodBeat.o(39834);
    }

    private static void postOnlineAd(String str, IDataCallBack iDataCallBack) {
        AppMethodBeat.i(39835);
        postCDNOrOnlineAdOrError(0, str, iDataCallBack);
        AppMethodBeat.o(39835);
    }

    private static void postCDNOrOnlineAdOrError(int type, String str) {
        AppMethodBeat.i(39836);
        postCDNOrOnlineAdOrError(type, str, null);
        AppMethodBeat.o(39836);
    }

    private static void postCDNOrOnlineAdOrError(int type, String str, IDataCallBack iDataCallBack) {
        AppMethodBeat.i(39837);
        String url = null;
        // The type code selects the endpoint: 1 is cdnAndroid, 0 is adRealTime, 2 is realtime and
        // 3 is registerFlow. Any other value leaves url null and returns at the next check.
        if (type == 1) {
            UrlConfig.getInstance();
            url = UrlConfig.getStatisticsHost() + "api/v1/cdnAndroid";
        } else if (type == 0) {
            UrlConfig.getInstance();
            url = BaseUtil.chooseEnvironmentUrl(UrlConfig.adHost) + "api/v1/adRealTime";
        } else if (type == 2) {
            UrlConfig.getInstance();
            url = UrlConfig.getStatisticsHost() + "api/v1/realtime";
        } else if (type == 3) {
            UrlConfig.getInstance();
            url = UrlConfig.getStatisticsHost() + "api/info/registerFlow";
        }
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(39837);
            return;
        }
        if (ServiceManager.Holder.getInstance().getService(LoginStatusService.class) != null) {
            new Object() {};
        }
        AppMethodBeat.o(39837);
    }

    /**
     * Synchronous upload shared by updataHead and uploadImage; returns the body text or null.
     */
    public static String uploadPic(String url, Map<String, File> files, Map<String, String> params, IUploadCallBack iUploadCallBack) {
        AppMethodBeat.i(39838);
        try {
            // Files are posted as application/octet-stream parts together with params;
            // CommonRequestBody reports upload progress to iUploadCallBack.
            RequestBody requestBody = BaseBuilder.urlPost("application/octet-stream", files, params);
            CommonRequestBody commonRequestBody = new CommonRequestBody(requestBody, iUploadCallBack);
            Request request = getInstance().addHeader(new Request.Builder().url(url).method("POST", commonRequestBody), null).build();
            Response response = BaseCall.getInstanse().doSync(request);
            // The HTTP status is not examined here; whatever body arrives is returned, and both
            // I/O and other failures return null.
            String body = new BaseResponse(response).getResponseBodyToString();
            AppMethodBeat.o(39838);
            return body;
        } catch (IOException e) {
            AppMethodBeat.o(39838);
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            AppMethodBeat.o(39838);
            return null;
        }
    }

    public static void sendGiuid(Map<String, String> map, IDataCallBack<String> iDataCallBack) {
        AppMethodBeat.i(39839);
        UrlConfig.getInstance();
        basePostRequest(UrlConfig.getGiuidUrl(), map, iDataCallBack, new ResponseParser<String>() {
            @Override
            public final String success(String str) throws Exception {
                return str;
            }
        });
        AppMethodBeat.o(39839);
    }

    public static void pingUrl(String url) {
        AppMethodBeat.i(39840);
        // No callback or parser, so doAsync closes the response unread.
        baseGetRequest(url, null, null, null);
        AppMethodBeat.o(39840);
    }

    public static void isPostLikeTag(Map<String, String> map, IDataCallBack<String> iDataCallBack) {
        AppMethodBeat.i(39841);
        UrlConfig.getInstance();
        basePostRequest(new StringBuilder().append(UrlConfig.getServerHost()).append("csrv/coldboot/v1/posted").toString(), map, iDataCallBack, new ResponseParser<String>() {
            @Override
            public final String success(String str) throws Exception {
                return str;
            }
        });
        AppMethodBeat.o(39841);
    }

    public static void mobileResume(Map<String, String> map, IDataCallBack<String> iDataCallBack) {
        AppMethodBeat.i(39842);
        UrlConfig.getInstance();
        basePostRequest(new StringBuilder().append(UrlConfig.getServerHost()).append("mobile/resume").toString(), map, iDataCallBack, new ResponseParser<String>() {
            @Override
            public final String success(String str) throws Exception {
                // The parser returns null, so success carries no value.
                return null;
            }
        });
        AppMethodBeat.o(39842);
    }

    public static void getCollectAlbums(Map<String, String> map, IDataCallBack<Map<Long, Integer>> iDataCallBack) {
        AppMethodBeat.i(39843);
        UrlConfig.getInstance();
        baseGetRequest(new StringBuilder().append(UrlConfig.getServerHost()).append("m/album_subscribe_status").toString(), map, iDataCallBack, new ResponseParser<Map<Long, Integer>>() {
            @Override
            public final Map<Long, Integer> success(String str) throws Exception {
                // Maps each album id to its subscribe status.
                JSONObject data = new JSONObject(str).optJSONObject("data");
                if (data == null) {
                    return null;
                }
                Map<Long, Integer> result = new HashMap<>();
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Keys must be numeric album ids: {"data":{"12":1}} gives {12=1}, and a
                    // non-numeric key throws NumberFormatException, which doAsync turns into a
                    // data error after retrying the parser. Missing data gives null.
                    result.put(Long.valueOf(key), data.optInt(key));
                }
                return result;
            }
        });
        AppMethodBeat.o(39843);
    }

    public static void postUserLocationInfo(String str) {
        AppMethodBeat.i(39844);
        if (ServiceManager.Holder.getInstance().getService(LoginStatusService.class) != null) {
            UrlConfig.getInstance();
            new StringBuilder().append(UrlConfig.getStatisticsHost()).append("api/v1/statistics");
        }
        AppMethodBeat.o(39844);
    }

    /**
     * Order matters here. track_base_url is put first so that a track_base_url already in map
     * overrides trackBaseUrl. "page" is always set, and becomes null when pageId is absent.
     * Example: {pageId=2, pageSize=20} gives {track_base_url=trackBaseUrl, pageId=2, pageSize=20,
     * page=2, count=20}. map must not be null.
     */
    protected static Map<String, String> mainAppToOpenSDKParams(Map<String, String> map, String trackBaseUrl) {
        AppMethodBeat.i(39845);
        Map hashMap = new HashMap();
        hashMap.put("track_base_url", trackBaseUrl);
        hashMap.putAll(map);
        hashMap.put("page", map.get("pageId"));
        if (map.containsKey("pageSize")) {
            hashMap.put("count", map.get("pageSize"));
        }
        AppMethodBeat.o(39845);
        return hashMap;
    }

    /**
     * Reverses mainAppToOpenSDKParams in place: helper keys go, and when pageId or pageSize exist,
     * page and count move back into them. Example: {pageId=1,page=3,pageSize=10,count=20} becomes
     * {pageId=3,pageSize=20}.
     */
    public static void removeParamExtras(Map<String, String> map) {
        AppMethodBeat.i(39846);
        map.remove("track_base_url");
        map.remove("total_page");
        map.remove("pre_page");
        if (map.containsKey("pageId")) {
            map.put("pageId", map.remove("page"));
        }
        if (map.containsKey("pageSize")) {
            map.put("pageSize", map.remove("count"));
        }
        AppMethodBeat.o(39846);
    }

    private static void getPlayListInAlbum(Map<String, String> map, IDataCallBack<List<TrackM>> iDataCallBack) {
        AppMethodBeat.i(39847);
        UrlConfig.getInstance();
        baseGetRequest(new StringBuilder().append(UrlConfig.getServerHost()).append("mobile/playlist/album").toString(), map, iDataCallBack, new ResponseParser<List<TrackM>>() {
            @Override
            public final List<TrackM> success(String str) throws Exception {
                AppMethodBeat.i(40711);
                // getJSONArray throws when data is missing or not an array, so that case ends in
                // doAsync's error path.
                JSONArray jSONArray = new JSONObject(str).getJSONArray("data");
                if (jSONArray != null) {
                    List<TrackM> arrayList = new ArrayList<>();
                    for (int i = 0; i < jSONArray.length(); i++) {
                        arrayList.add(new TrackM(jSONArray.getString(i)));
                    }
                    AppMethodBeat.o(40711);
                    return arrayList;
                }
                AppMethodBeat.o(40711);
                return null;
            }
        });
        AppMethodBeat.o(39847);
    }

    public static void getNonceRequest(Map<String, String> map, IDataCallBack<String> iDataCallBack) {
        AppMethodBeat.i(39849);
        UrlConfig.getInstance();
        baseGetRequest(new StringBuilder().append(UrlConfig.getServerHost()).append("mobile/nonce/app").toString(), map, iDataCallBack, new ResponseParser<String>() {
            @Override
            public final String success(String str) throws Exception {
                return str;
            }
        });
        AppMethodBeat.o(39849);
    }

    public static void getPassportNonceRequest(Map<String, String> map, IDataCallBack<String> iDataCallBack) {
        AppMethodBeat.i(39850);
        UrlConfig.getInstance();
        String str = BaseUtil.chooseEnvironmentUrl("https://passport.example/") + "xthirdparty-toolkit-web/nonce/";
        baseGetRequest(str + System.currentTimeMillis(), map, iDataCallBack, new ResponseParser<String>() {
            @Override
            public final String success(String str) throws Exception {
                AppMethodBeat.i(40408);
                String optString = new JSONObject(str).optString("nonce");
                AppMethodBeat.o(40408);
                return optString;
            }
        });
        AppMethodBeat.o(39850);
    }

    /**
     * Turns a stored quality level into the one sent to the server.
     */
    public static int getRealTrackQuality(int level) {
        AppMethodBeat.i(39851);
        if (level < 0) {
            // A negative level means use the download service's configured level, so that service
            // must be registered.
            level = ServiceManager.Holder.getInstance().getService(IDownloadService.class).getTrackQualityLevel();
        }
        if (100 == level) {
            // 100 is resolved by network: 1 on WIFI, 0 otherwise. Example: level -1, the service
            // returns 100, and on Wi-Fi the result is 1.
            level = "WIFI".equals(NetworkUtil.getNetworkTypeName(mContext)) ? 1 : 0;
        }
        AppMethodBeat.o(39851);
        return level;
    }

    public static void getDownloadTrackInfoSyn(Track track) throws Exception {
        // Each exit path calls AppMethodBeat.o with the id given to i, including before each
        // throw; a new return or throw needs the same pairing.
        AppMethodBeat.i(39852);
        if (track == null) {
            AppMethodBeat.o(39852);
            return;
        }
        long announcerId;
        Map hashMap = new HashMap();
        StringBuilder uidText = new StringBuilder();
        // A track without an announcer sends uid 0.
        if (track.getAnnouncer() == null) {
            announcerId = 0;
        } else {
            announcerId = track.getAnnouncer().getAnnouncerId();
        }
        hashMap.put("uid", uidText.append(announcerId).toString());
        hashMap.put("trackId", "" + track.getDataId());
        hashMap.put("trackQualityLevel", String.valueOf(getRealTrackQuality(track.getTrackQualityLevel())));
        hashMap.put("device", "android");
        try {
            UrlConfig.getInstance();
            // uid and trackId appear both in the URL path and as query parameters.
            Request.Builder urlGet = BaseBuilder.urlGet(UrlConfig.getDownloadTrackInfoUrl((String) hashMap.get("uid"), (String) hashMap.get("trackId")), hashMap);
            Request build = getInstance().addHeader(urlGet, new HashMap()).build();
            try {
                BaseResponse baseResponse = new BaseResponse(BaseCall.getInstanse().doSync(build));
                String responseBodyToString = baseResponse.getResponseBodyToString();
                Track parseTrackByGetDownloadInfo = TrackM.parseTrackByGetDownloadInfo(track, responseBodyToString);
                // parseTrackByGetDownloadInfo fills the given track. A null result or a missing or
                // zero album or announcer id counts as failure: msg is logged and an exception
                // with the raw body as its message is thrown.
                if (parseTrackByGetDownloadInfo == null || parseTrackByGetDownloadInfo.getAlbum() == null || parseTrackByGetDownloadInfo.getAnnouncer() == null || parseTrackByGetDownloadInfo.getAlbum().getAlbumId() == 0 || parseTrackByGetDownloadInfo.getAnnouncer().getAnnouncerId() == 0) {
                    JSONObject jSONObject = new JSONObject(responseBodyToString);
                    if (jSONObject.has("msg")) {
                        LogUtil.log(jSONObject.optString("msg"));
                    } else {
                        LogUtil.log("获取下载信息错误");
                    }
                    Exception exception = new Exception(responseBodyToString);
                    AppMethodBeat.o(39852);
                    throw exception;
                }
            } catch (Exception e2) {
                AppMethodBeat.o(39852);
                throw e2;
            }
            AppMethodBeat.o(39852);
            return;
        } catch (Exception e) {
            AppMethodBeat.o(39852);
            throw e;
        }
    }

    /**
     * POST overload chain: this passes no body, the next adds DEFAULT_TIMEOUT, then
     * application/json, then no headers and a URL check. An empty body makes PostRequestTask send
     * params as a form.
     */
    public static <T> void basePostRequest(String url, Map<String, String> params, IDataCallBack<T> callBack, ResponseParser<T> responseParser) {
        AppMethodBeat.i(39853);
        basePostRequest(url, params, callBack, responseParser, null);
        AppMethodBeat.o(39853);
    }

    public static <T> void basePostRequestWithStr(String url, String body, IDataCallBack<T> callBack, ResponseParser<T> responseParser) {
        AppMethodBeat.i(39854);
        // With null params and a non-empty body, the string is sent as the body with content type
        // application/json.
        basePostRequest(url, null, callBack, responseParser, body);
        AppMethodBeat.o(39854);
    }

    public static <T> void basePostRequestWithStr(String url, Map<String, String> params, String body, IDataCallBack<T> callBack,
            ResponseParser<T> responseParser) {
        AppMethodBeat.i(39855);
        basePostRequest(url, params, callBack, responseParser, body);
        AppMethodBeat.o(39855);
    }

    public static <T> void basePostRequest(String url, Map<String, String> params, IDataCallBack<T> callBack, ResponseParser<T> responseParser,
            String body, int retryTimes) {
        AppMethodBeat.i(39856);
        // Default content type for string bodies is application/json.
        basePostRequest(url, params, callBack, responseParser, body, retryTimes, "application/json");
        AppMethodBeat.o(39856);
    }

    public static <T> void basePostRequest(String url, Map<String, String> params, IDataCallBack<T> callBack, ResponseParser<T> responseParser,
            String body, int retryTimes, String contentType) {
        AppMethodBeat.i(39857);
        // Extra headers default to none and the URL length check is on.
        basePostRequest(url, params, callBack, responseParser, body, retryTimes, contentType, null, true);
        AppMethodBeat.o(39857);
    }

    public static <T> void basePostRequest(String url, Map<String, String> params, IDataCallBack<T> primaryCallBack, ResponseParser<T> responseParser,
            String body, int retryTimes, String contentType, Map<String, String> headers, boolean checkUrl) {
        AppMethodBeat.i(39858);
        // Over-long URLs fail fast with code 1015 before any task is queued; without a callback
        // the request is dropped silently.
        if (checkUrl && !checkUrlValid(url)) {
            if (primaryCallBack != null) {
                delivery.deliverError(1015, "请求失败，URL 超过" + BaseBuilder.URL_MAX_LENGTH + "b", primaryCallBack);
            }
            AppMethodBeat.o(39858);
            return;
        }
        // Building and sending happen later on mExecutorService inside PostRequestTask.run.
        Runnable task = new PostRequestTask<>(url, params, primaryCallBack, responseParser, body, retryTimes, contentType, headers);
        mExecutorService.execute(task);
        AppMethodBeat.o(39858);
    }

	public static <T> void basePostRequest(String url, Map<String, String> params, IDataCallBack<T> callback, final ResponseParser<T> parser,String content) {
		AppMethodBeat.i(39859);
		// The sixth argument is the timeout, named retryTimes further down.
		basePostRequest(url,params,callback,parser,content,BaseCall.DEFAULT_TIMEOUT);
		AppMethodBeat.o(39859);
	}
	
	public static <T> void basePostRequestParmasToJson(final String url, Map<String, String> params, final IDataCallBack<T> callback,final ResponseParser<T> parser) {
		AppMethodBeat.i(39860);
		// The map becomes JSON through GsonUtils's callback and only then is the post queued with
		// null params, so the JSON string is the whole body.
		GsonUtils.toJson(params, new GsonUtils.JsonCallback() {
			@Override
			public void onJson(String json) {
				AppMethodBeat.i(39957);
				basePostRequest(url, null, callback, parser, json,BaseCall.DEFAULT_TIMEOUT);
				AppMethodBeat.o(39957);
			}
		});
		
		AppMethodBeat.o(39860);
	}
	
	public static String basePostRequestParamsToJsonSync(String url,Map<String,String> params) throws XimalayaException{
		AppMethodBeat.i(39861);
		// Gson serialises params as a flat JSON object, which becomes the application/json body.
		String json = new Gson().toJson(params);
		Request okRequest = null;
		try {
			Request.Builder okBuilder = BaseBuilder.urlPost(url,json,"application/json");
			okRequest = getInstance().addHeader(okBuilder,params,url).build();
			Response okResponse = null;
			try {
				// doSync failures are printed and give a null return; only XimalayaException from
				// building the request is rethrown.
				okResponse = BaseCall.getInstanse().doSync(okRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(okResponse != null){
				BaseResponse response = new BaseResponse(okResponse);
				String bodyToString= null;
				try {
					bodyToString = response.getResponseBodyToString();
				} catch (IOException e) {
					e.printStackTrace();
					AppMethodBeat.o(39861);
					return null;
				}
				AppMethodBeat.o(39861);
				return bodyToString;
			}
		} catch (XimalayaException e) {
			AppMethodBeat.o(39861);
			throw e;
		}
		AppMethodBeat.o(39861);
		return null;
	}

	public static <T> void basePostRequestWithGzipedStr(final String url, final String content, final IDataCallBack<T> callback, final ResponseParser<T> parser) {
		AppMethodBeat.i(39862);
		// Empty or null content is rejected at once with BaseCall.ERROR_CODE_DEFALUT, calling
		// onError directly on the caller's thread.
		if (TextUtils.isEmpty(content)) {
			if (callback != null) {
				callback.onError(BaseCall.ERROR_CODE_DEFALUT, "upload string cannot be null");
			}
			AppMethodBeat.o(39862);
			return;
		}

		// Compression and request building run on mExecutorService; only a XimalayaException from
		// that stage reaches the callback.
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				AppMethodBeat.i(40223);
				try {
					Request okRequest;
					ByteArrayOutputStream bos = null;
					try {
						byte[] bytes;
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
							// Content is encoded as UTF-8; the branch only chooses between
							// StandardCharsets and the charset name, which yield the same bytes.
							bytes = content.getBytes(StandardCharsets.UTF_8);
						} else {
							bytes = content.getBytes("UTF-8");
						}
						bos = new ByteArrayOutputStream();
						GZIPOutputStream gos;
						gos =new GZIPOutputStream(bos);
						gos.write(bytes);
						// close() must come before toByteArray because it writes the remaining
						// compressed data and the gzip trailer; reading the buffer earlier would
						// give a truncated stream.
						gos.close();
						Request.Builder okBuilder = BaseBuilder.urlGzipedPost(url, bos.toByteArray(), "application/json");
						// Content-Encoding marks the body as gzip; the common headers come from
						// addHeader as on other paths.
						okRequest = getInstance().addHeader(okBuilder,null).header("Content-Encoding", "gzip").header("Transfer-Encoding", "chunked").build();
					} catch (XimalayaException e) {
						delivery.deliverError(e.getErrorCode(), ConstantsOpenSdk.isDebug?e.getMessage():"数据异常", callback);
						return;
					} catch (UnsupportedEncodingException e) {
						// Encoding and I/O failures are only printed, and the callback hears
						// nothing in these cases.
						e.printStackTrace();
						return;
					} catch (IOException e) {
						e.printStackTrace();
						return;
					} finally {
						if(bos!=null){
							try {
								bos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// params is null, so a failure reaching onFailureHandle carries no params.
					doAsync(okRequest, url, null, callback, parser, BaseCall.DEFAULT_TIMEOUT);
				} finally {
					AppMethodBeat.o(40223);
				}
			}
		});
		AppMethodBeat.o(39862);
	}

	public static <T> void basePostRequestWithGzipedStrSync(final String url, final String content, final IDataCallBack<T> callback, final ResponseParser<T> parser) {
		AppMethodBeat.i(39863);
		// Unlike the async variant, this rejection goes through delivery.
		if (TextUtils.isEmpty(content)) {
			if (callback != null) {
				delivery.deliverError(BaseCall.ERROR_CODE_DEFALUT, "upload string cannot be null", callback);
			}
			AppMethodBeat.o(39863);
			return;
		}
		
		Request okRequest;
		ByteArrayOutputStream bos = null;
		try {
			byte[] bytes;
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
				bytes = content.getBytes(StandardCharsets.UTF_8);
			} else {
				bytes = content.getBytes("UTF-8");
			}
			bos = new ByteArrayOutputStream();
			GZIPOutputStream gos;
			gos =new GZIPOutputStream(bos);
			gos.write(bytes);
			gos.close();
			Request.Builder okBuilder = BaseBuilder.urlGzipedPost(url, bos.toByteArray(), "application/json");
			// Same compression and headers as the async variant, but all of it runs on the
			// caller's thread.
			okRequest = getInstance().addHeader(okBuilder,null,url).header("Content-Encoding", "gzip").header("Transfer-Encoding", "chunked").build();
		} catch (XimalayaException e) {
			delivery.deliverError(e.getErrorCode(), ConstantsOpenSdk.isDebug?e.getMessage():"数据异常", callback);
			AppMethodBeat.o(39863);
			return;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			AppMethodBeat.o(39863);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			AppMethodBeat.o(39863);
			return;
		} finally {
			if(bos!=null){
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Response handling also happens through doSync, so the whole call completes its work on
		// the current thread.
		doSync(okRequest, url, null, callback, parser,null,BaseCall.DEFAULT_TIMEOUT);
		AppMethodBeat.o(39863);
	}


	public static <T> void basePostRequestWithGzipedStrParam(final String url, final String content,final Map<String, String> params, final IDataCallBack<T> callback, final ResponseParser<T> parser) {
		AppMethodBeat.i(39864);
		if (TextUtils.isEmpty(content)) {
			if (callback != null) {
				callback.onError(BaseCall.ERROR_CODE_DEFALUT, "upload string cannot be null");
			}
			AppMethodBeat.o(39864);
			return;
		}

		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				AppMethodBeat.i(39976);
				try {
					Request okRequest;
					ByteArrayOutputStream bos = null;
					try {
						byte[] bytes;
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
							bytes = content.getBytes(StandardCharsets.UTF_8);
						} else {
							bytes = content.getBytes("UTF-8");
						}
						bos = new ByteArrayOutputStream();
						GZIPOutputStream gos;
						gos =new GZIPOutputStream(bos);
						gos.write(bytes);
						gos.close();
						String sendDataTime = System.currentTimeMillis() + "";
						// params must be non-null and mutable; it gains sendDataTime and whatever
						// SignUtils.sign adds, and keeps them after the call.
						params.put("sendDataTime", sendDataTime);
						// the compressed payload takes part in the signature, but is not sent as a parameter
						params.put("data", BASE64Encoder.encode(bos.toByteArray()));
						// Signing must happen after sendDataTime and data are set and before data
						// is removed; changing the compressed bytes after this point would leave
						// the signature not matching the body.
						SignUtils.sign(params);
						params.remove("data");
						// the params, with sendDataTime and signature, travel in the query string
						Request.Builder okBuilder = BaseBuilder.urlGzipedPost(BaseBuilder.urlGet(url, params).build().url().toString(), bos.toByteArray(), "application/json");
						okRequest = getInstance().addHeader(okBuilder,null).header("Content-Encoding", "gzip").header("Transfer-Encoding", "chunked").build();
					} catch (XimalayaException e) {
						delivery.deliverError(e.getErrorCode(), ConstantsOpenSdk.isDebug?e.getMessage():"数据异常", callback);
						return;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						return;
					} catch (IOException e) {
						e.printStackTrace();
						return;
					} finally {
						if(bos!=null){
							try {
								bos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					doAsync(okRequest, url, null, callback, parser, BaseCall.DEFAULT_TIMEOUT);
				} finally {
					AppMethodBeat.o(39976);
				}
			}
		});
		AppMethodBeat.o(39864);
	}

	public static void getAlbumPageNewContents(Map<String, String> params, IDataCallBack<AlbumM> callback) {
		AppMethodBeat.i(39865);
		UrlConfig.init();
		String url = UrlConfig.getBaseUrl() + "product/v9/album/rich";
		// The timestamp suffix keeps each URL distinct; an empty body gives null, otherwise
		// parseAlbumMNew fills a new AlbumM.
		baseGetRequest(url + "/ts-" + System.currentTimeMillis(), params, callback, new ResponseParser() {
			@Override
			public Object success(String response) throws Exception {
				AppMethodBeat.i(40392);
				if (TextUtils.isEmpty(response)) {
					AppMethodBeat.o(40392);
					return null;
				}
				AlbumM albumM = new AlbumM();
				albumM.parseAlbumMNew(new JSONObject(response));
				AppMethodBeat.o(40392);
				return albumM;
			}
		});
		AppMethodBeat.o(39865);
	}

	public static void getAlbumPageNewContentsNew(Map<String, String> params, IDataCallBack<AlbumM> callback) {
		AppMethodBeat.i(39866);
		UrlConfig.init();
		String url = UrlConfig.getBaseUrl() + "product/v11/album/rich";
		// Same parsing as getAlbumPageNewContents against the v11 path.
		baseGetRequest(url + "/ts-" + System.currentTimeMillis(), params, callback, new ResponseParser() {
			@Override
			public Object success(String response) throws Exception {
				AppMethodBeat.i(40080);
				if (TextUtils.isEmpty(response)) {
					AppMethodBeat.o(40080);
					return null;
				}
				AlbumM albumM = new AlbumM();
				albumM.parseAlbumMNew(new JSONObject(response));
				AppMethodBeat.o(40080);
				return albumM;
			}
		});
		AppMethodBeat.o(39866);
	}

	public static void getAlbumSimpleInfo(Map<String, String> params, final IDataCallBack<AlbumM> callback) {
		AppMethodBeat.i(39867);
		getAlbumSimpleInfo(params,callback,false);
		AppMethodBeat.o(39867);
	}

    public static void getAlbumSimpleInfo(Map<String, String> params, final IDataCallBack<AlbumM> callback, boolean useV1Url) {
        AppMethodBeat.i(39868);
        String url;
        // useV1Url picks mobile/v1/album/info with no suffix; otherwise the paid info path gets a
        // ts suffix.
        if (useV1Url) {
            UrlConfig.getInstance();
            url = UrlConfig.getServerHost() + "mobile/v1/album/info";
        } else {
            UrlConfig.getInstance();
            url = UrlConfig.getServerHost() + "mobile/album/paid/info";
            url = url + "/ts-" + System.currentTimeMillis();
        }
        final IDataCallBack<AlbumM> dataCallBack = callback;
        baseGetRequest(url, params, dataCallBack, new ResponseParser<AlbumM>() {
            @Override
            public AlbumM success(String response) throws Exception {
                AppMethodBeat.i(39929);
                if (TextUtils.isEmpty(response)) {
                    AppMethodBeat.o(39929);
                    return null;
                }
                AlbumM albumM = new AlbumM();
                albumM.parseSimpleAlbum(new JSONObject(response));
                AppMethodBeat.o(39929);
                return albumM;
            }
        });
        AppMethodBeat.o(39868);
    }

    public static Context getContext() {
        AppMethodBeat.i(39869);
        // Returns the stored context or, when none is stored, takes the application from
        // OpenPlatform and keeps it.
        if (mContext != null) {
            Context context = mContext;
            AppMethodBeat.o(39869);
            return context;
        }
        mContext = OpenPlatform.getApplication();
        Context context2 = mContext;
        AppMethodBeat.o(39869);
        return context2;
    }

    public static void getVideoInfo(Track track, long videoId, final IDataCallBack<String[]> callback) {
        AppMethodBeat.i(39870);
        getVideoInfo(track, videoId, false, 0, callback);
        AppMethodBeat.o(39870);
    }

    /**
     * Requests video info and, on success, hands the callback a two-element array: the built play
     * URL and the raw JSON.
     */
    public static void getVideoInfo(final Track track, long videoId, boolean isDownload, int videoQualityLevel, final IDataCallBack<String[]> callback) {
        AppMethodBeat.i(39871);
        Map<String, String> params = new HashMap();
        params.put("device", "android");
        // isDownload adds isDownload and videoQualityLevel; plain playback sends only device.
        if (isDownload) {
            params.put("isDownload", String.valueOf(isDownload));
            params.put("videoQualityLevel", String.valueOf(videoQualityLevel));
        }
        final IDataCallBack<String> dataCallBack = new IDataCallBack<String>() {
            @Override
            public void onSuccess(String jsonResult) {
                AppMethodBeat.i(40604);
                if (jsonResult == null) {
                    onError(BaseCall.ERROR_CODE_DEFALUT, "updateAnswerTrackForPlay return result be null");
                    AppMethodBeat.o(40604);
                    return;
                }
                int ret = 0;
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    ret = jsonObject.optInt("ret");
                    // With ret 0 the play URL is built from the JSON and the track is updated;
                    // other ret values call onError. callback must be non-null.
                    if (ret == 0) {
                        String realUrl = CommonRequestM.parseChargeJsonAndGetUrl(track, jsonObject, true);
                        if (TextUtils.isEmpty(realUrl)) {
                            // Thrown inside the try, so an empty URL ends in the catch below as an
                            // onError with the exception text.
                            RuntimeException runtimeException = new RuntimeException("realUrl zan error");
                            AppMethodBeat.o(40604);
                            throw runtimeException;
                        }
                        String[] data = {realUrl, jsonResult};
                        callback.onSuccess(data);
                        AppMethodBeat.o(40604);
                        return;
                    } else if (ret == 726) {
                        callback.onError(ret, "请购买该声音");
                        AppMethodBeat.o(40604);
                        return;
                    } else {
                        callback.onError(ret, "服务端异常");
                    }
                } catch (Exception ce) {
                    callback.onError(BaseCall.ERROR_CODE_DEFALUT, "call updateTrackForPlay func error or zan json error e:" + ce.toString());
                }
                AppMethodBeat.o(40604);
            }

            @Override
            public void onError(int code, String message) {
                AppMethodBeat.i(40603);
                callback.onError(code, message);
                AppMethodBeat.o(40603);
            }
        };
        UrlConfig.getInstance();
        // The passthrough parser gives dataCallBack the raw JSON; doAsync has already sent a
        // present non-zero ret to onError.
        baseGetRequest(UrlConfig.getVideoInfoUrl(videoId), params, dataCallBack, new ResponseParser<String>() {
            @Override
            public String success(String response) throws Exception {
                return response;
            }
        });
        AppMethodBeat.o(39871);
    }



    /**
     * Builds a charge play URL from the server JSON and, when track is given, writes it and the
     * duration back to the track.
     */
    protected static String parseChargeJsonAndGetUrl(Track track, JSONObject jsonObject, boolean isVideo) throws Exception {
        AppMethodBeat.i(39872);
        // Missing fields become empty strings through optString; five of them go to
        // getAntiLeechUrl in a map with its own key names.
        String fileId = jsonObject.optString("fileId");
        String ep = jsonObject.optString("ep");
        String duration = jsonObject.optString("duration");
        String apiVersion = jsonObject.optString("apiVersion");
        String totalLength = jsonObject.optString("totalLength");
        // Authorisation and sample duration are copied onto the track when present; sampleDuration
        // takes precedence over sample_duration.
        if (jsonObject.has("isAuthorized") && track != null) {
            track.setAuthorized(jsonObject.optBoolean("isAuthorized"));
        }
        if (jsonObject.has("sampleDuration") && track != null) {
            track.setSampleDuration(jsonObject.optInt("sampleDuration", 0));
        } else if (jsonObject.has("sample_duration") && track != null) {
            track.setSampleDuration(jsonObject.optInt("sample_duration", 0));
        }
        Map<String, String> dicMap = new HashMap();
        dicMap.put("file_id", fileId);
        dicMap.put("ep", ep);
        dicMap.put("duration", duration);
        dicMap.put("api_version", apiVersion);
        String domain = jsonObject.optString("domain");
        dicMap.put("domain", domain);
        String preFixUrl = getAntiLeechUrl(dicMap);
        StringBuilder playUrl = new StringBuilder(preFixUrl);
        // totalLength is appended only when the URL is non-empty, totalLength is non-empty and the
        // URL contains preview; for example a preview URL with totalLength 5000 gains
        // "&totalLength=5000".
        if (!(TextUtils.isEmpty(preFixUrl) || TextUtils.isEmpty(totalLength) || !preFixUrl.contains("preview"))) {
            playUrl.append("&totalLength=").append(totalLength);
        }
        // is_charge=true is appended in every case.
        playUrl.append("&").append("is_charge").append("=true");
        String url = playUrl.toString();
        if (track != null) {
            if (isVideo) {
                track.setVideoDownloadUrl(url);
            } else {
                track.setPlayUrl64M4a(url);
                track.setPlayUrl24M4a(url);
            }
            // With a track, duration must parse as an integer or NumberFormatException propagates;
            // zero or negative durations leave the track unchanged. Video URLs go to the download
            // field, audio URLs to both m4a fields.
            int durationInt = Integer.valueOf(duration).intValue();
            if (durationInt > 0) {
                track.setDuration(durationInt);
            }
        }
        AppMethodBeat.o(39872);
        return url;
    }

    /**
     * Reads the same fields as parseChargeJsonAndGetUrl but builds the URL with
     * getWeikeAntiLeechUrl and does not write the URL or duration back to the track.
     */
    private static String parseWeikeChargeJsonAndGetUrl(Track track, JSONObject jsonObject) throws Exception {
        AppMethodBeat.i(39873);
        String fileId = jsonObject.optString("fileId");
        String ep = jsonObject.optString("ep");
        String duration = jsonObject.optString("duration");
        String apiVersion = jsonObject.optString("apiVersion");
        String totalLength = jsonObject.optString("totalLength");
        if (jsonObject.has("isAuthorized") && track != null) {
            track.setAuthorized(jsonObject.optBoolean("isAuthorized"));
        }
        if (jsonObject.has("sampleDuration") && track != null) {
            track.setSampleDuration(jsonObject.optInt("sampleDuration", 0));
        } else if (jsonObject.has("sample_duration") && track != null) {
            track.setSampleDuration(jsonObject.optInt("sample_duration", 0));
        }
        Map<String, String> dicMap = new HashMap();
        dicMap.put("file_id", fileId);
        dicMap.put("ep", ep);
        dicMap.put("duration", duration);
        dicMap.put("api_version", apiVersion);
        String domain = jsonObject.optString("domain");
        dicMap.put("domain", domain);
        String url = getWeikeAntiLeechUrl(dicMap);
        StringBuilder playUrl = new StringBuilder(url);
        if (!(TextUtils.isEmpty(url) || TextUtils.isEmpty(totalLength) || !url.contains("preview"))) {
            playUrl.append("&totalLength=").append(totalLength);
        }
        playUrl.append("&").append("is_charge").append("=true");
        AppMethodBeat.o(39873);
        return playUrl.toString();
    }



    /**
     * Turns encrypted fileId and ep values into a download URL with signed query parameters.
     */
    public static String getWeikeAntiLeechUrl(Map<String, String> specificParams) {
        AppMethodBeat.i(39874);
        if (specificParams == null) {
            if (ConstantsOpenSdk.isDebug) {
                RuntimeException runtimeException = new RuntimeException("getAntiLeechUrl specificParams == null(getAntiLeechUrl func)");
                AppMethodBeat.o(39874);
                throw runtimeException;
            }
            Logger.log((Object)"getAntiLeechUrl specificParams == null(getAntiLeechUrl func)");
            AppMethodBeat.o(39874);
            return null;
        }
        // Each key is removed as it is read, and the map is later cleared and refilled with token
        // fields, so the caller's map ends up holding the query parameters rather than the inputs.
        String fileId = specificParams.remove("file_id");
        String ep = specificParams.remove("ep");
        specificParams.remove("sample_length");
        String duration = specificParams.remove("duration");
        String apiVersion = specificParams.remove("api_version");
        String domain = specificParams.remove("domain");
        // An empty domain uses the default download host name as it stands; otherwise "/download/"
        // is appended to domain.
        String url = TextUtils.isEmpty(domain) ? UrlConfig.getDefaultDownloadHostName() : domain + "/download/";
        if (TextUtils.isEmpty(fileId)) {
            Logger.log((Object)"getAntiLeechUrl specificParams fileId is null");
            AppMethodBeat.o(39874);
            return null;
        }
        String decryptStr;
        getContext();
        // fileId is Base64-decoded, decrypted by EncryptUtil and trimmed to give the path segment
        // of the URL.
        byte[] encryptStr = EncryptUtil.getInstance().decrypt(Base64.decode(fileId, 0));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decryptStr = new String(encryptStr, StandardCharsets.UTF_8).trim();
        } else {
            try {
                decryptStr = new String(encryptStr, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                decryptStr = "";
            }
        }
        Logger.log((Object)("encryptStr xxx result:" + decryptStr));
        if (TextUtils.isEmpty(ep)) {
            Logger.log((Object)"getAntiLeechUrl specificParams no ep");
            AppMethodBeat.o(39874);
            return null;
        }
        getContext();
        String deEp = EncryptUtil.getInstance().decryptString(ep).trim();
        if (TextUtils.isEmpty(deEp)) {
            Logger.log((Object)"getAntiLeechUrl specificParams ep decode fail");
            AppMethodBeat.o(39874);
            return null;
        }
        // The decrypted ep must split on "-" into exactly four parts, read as buy_key, sign, token
        // and timestamp; getAntiLeechUrl accepts four or more.
        String[] deEps = deEp.split("-");
        if (deEps.length != 4) {
            Logger.log((Object)("getAntiLeechUrl specificParams ep decode fail length error deEp:" + deEp));
            AppMethodBeat.o(39874);
            return null;
        }
        Map<String, String> token = specificParams;
        token.clear();
        token.put("sign", deEps[1]);
        token.put("buy_key", deEps[0]);
        token.put("token", deEps[2]);
        token.put("timestamp", deEps[3]);
        token.put("duration", duration);
        token.put("uid", "" + AccountManager.getUid());
        StringBuilder result = new StringBuilder();
        // Layout: host + apiVersion + "/" + decrypted path + "?" + encoded query. Example: domain
        // "d", apiVersion "v1" and path "p" give "d/download/v1/p?" followed by sign, buy_key,
        // token, timestamp, duration and uid.
        result.append(url).append(apiVersion).append("/").append(decryptStr).append("?").append(Util.ConvertMap2HttpParams(Util.encoderName(token)));
        Logger.log((Object)("encryptStr url:" + result));
        decryptStr = result.toString();
        AppMethodBeat.o(39874);
        return decryptStr;
    }



    /**
     * Audio form of getChargeDownloadUrl: isVideo false, so trackQualityLevel is sent.
     */
    public static String getChargeDownloadUrl(final Map<String, String> params, Track track) throws Exception {
        AppMethodBeat.i(39875);
        String chargeDownloadUrl = getChargeDownloadUrl(params, track, false);
        AppMethodBeat.o(39875);
        return chargeDownloadUrl;
    }

    public static String getChargeDownloadUrl(final Map<String, String> params, final Track track, boolean isVideo) throws Exception {
        AppMethodBeat.i(39876);
        String downloadUrl = "";
        // A null params returns an empty string without a request; track must be non-null because
        // its id forms the URL.
        if (params == null) {
            AppMethodBeat.o(39876);
            return downloadUrl;
        }
        String url = UrlConfig.getChargeDownloadUrl() + track.getDataId() + "/ts-" + System.currentTimeMillis();
        int err = 0;
        try {
            // params is mutated: device, trackQualityLevel for audio and albumId are added, and on
            // success totalLength, the quality levels and authorizedType are stored for the caller
            // to read.
            params.put("device", "android");
            if (!isVideo) {
                params.put("trackQualityLevel", String.valueOf(getRealTrackQuality(track.getTrackQualityLevel())));
            }
            Request request = CommonRequestM.getInstance().addHeader(BaseBuilder.urlGet(url, params), params).build();
            Response response = BaseCall.getInstanse().doSync(request);
            if (response != null && response.isSuccessful() && response.body() != null) {
                String jsonResultString = response.body().string();
                if (!TextUtils.isEmpty(jsonResultString)) {
                    JSONObject jsonObject = new JSONObject(jsonResultString);
                    if (track.getAlbum() != null) {
                        params.put("albumId", "" + track.getAlbum().getAlbumId());
                    }
                    // err is recorded before the URL is parsed, so the catch can map a failure
                    // during parsing to a specific exception.
                    err = jsonObject.optInt("ret");
                    // Only ret 0 builds the URL; a non-zero ret falls through and returns the
                    // empty string.
                    if (!requestErrorDoSomething(jsonObject, url, params, null, null, true, null) && err == 0) {
                        downloadUrl = parseChargeJsonAndGetUrl(track, jsonObject, false);
                        params.put("totalLength", jsonObject.optString("totalLength"));
                        String highestQualityLevel = jsonObject.optString("highestQualityLevel");
                        String downloadQualityLevel = jsonObject.optString("downloadQualityLevel");
                        params.put("highestQualityLevel", highestQualityLevel);
                        params.put("downloadQualityLevel", downloadQualityLevel);
                        params.put("authorizedType", jsonObject.optString("authorizedType"));
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions after err is set are mapped: -1 and 726 become XimalayaException with
            // fixed messages, and anything else, including failures before the body was read, is
            // rethrown as it is.
            if (err == -1) {
                XimalayaException exception = new XimalayaException(err, "其他服务端异常，如nginx json参数解析错误");
                AppMethodBeat.o(39876);
                throw exception;
            } else if (err == 726) {
                XimalayaException exception = new XimalayaException(err, "未购买无法播放，客户端弹出购买页");
                AppMethodBeat.o(39876);
                throw exception;
            } else {
                AppMethodBeat.o(39876);
                throw e;
            }
        }
        AppMethodBeat.o(39876);
        return downloadUrl;
    }

    /**
     * Synchronous lookup whose data field is the play URL.
     */
    public static String getTaiHePlayUrl(Map<String, String> params, Track track, boolean isVideo) throws Exception {
        AppMethodBeat.i(39877);
        String playUrl = "";
        if (params == null) {
            AppMethodBeat.o(39877);
            return playUrl;
        }
        String url = UrlConfig.getTaiHeUrl();
        int err = 0;
        try {
            // The track id goes in params; on ret 0 the data string becomes the play URL and is
            // stored in both m4a fields when non-empty.
            params.put("trackId", String.valueOf(track.getDataId()));
            Request request = CommonRequestM.getInstance().addHeader(BaseBuilder.urlGet(url, params), params).build();
            Response response = BaseCall.getInstanse().doSync(request);
            if (response != null && response.isSuccessful() && response.body() != null) {
                String jsonResultString = response.body().string();
                if (!TextUtils.isEmpty(jsonResultString)) {
                    JSONObject jsonObject = new JSONObject(jsonResultString);
                    err = jsonObject.optInt("ret");
                    // getString throws when data is missing, which the catch maps by err like the
                    // other charge helpers.
                    if (err == 0) {
                        playUrl = jsonObject.getString("data");
                        if (!TextUtils.isEmpty(playUrl)) {
                            track.setPlayUrl64M4a(playUrl);
                            track.setPlayUrl24M4a(playUrl);
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (err == -1) {
                XimalayaException exception = new XimalayaException(err, "其他服务端异常，如nginx json参数解析错误");
                AppMethodBeat.o(39877);
                throw exception;
            } else if (err == 726) {
                XimalayaException exception = new XimalayaException(err, "未购买无法播放，客户端弹出购买页");
                AppMethodBeat.o(39877);
                throw exception;
            } else {
                AppMethodBeat.o(39877);
                throw e;
            }
        }
        AppMethodBeat.o(39877);
        return playUrl;
    }

    /**
     * Synchronous charge play URL lookup; unlike getChargeDownloadUrl, a non-zero ret throws.
     */
    public static String getChargePlayUrl(final Map<String, String> params, final Track track, boolean isVideo) throws Exception {
        AppMethodBeat.i(39878);
        String playUrl = "";
        if (params == null) {
            AppMethodBeat.o(39878);
            return playUrl;
        }
        String url = UrlConfig.getChargePlayUrl() + track.getDataId() + "/ts-" + System.currentTimeMillis();
        int err = 0;
        try {
            params.put("device", "android");
            if (!isVideo) {
                params.put("trackQualityLevel", String.valueOf(getRealTrackQuality(track.getTrackQualityLevel())));
            }
            Request request = CommonRequestM.getInstance().addHeader(BaseBuilder.urlGet(url, params), params).build();
            Response response = BaseCall.getInstanse().doSync(request);
            if (response != null && response.isSuccessful() && response.body() != null) {
                String jsonResultString = response.body().string();
                if (!TextUtils.isEmpty(jsonResultString)) {
                    JSONObject jsonObject = new JSONObject(jsonResultString);
                    if (track.getAlbum() != null) {
                        params.put("albumId", "" + track.getAlbum().getAlbumId());
                    }
                    err = jsonObject.optInt("ret");
                    // A non-zero ret becomes XimalayaException inside the try, which the catch
                    // below rewraps for -1 and 726 and rethrows unchanged otherwise. Example: ret
                    // 726 throws with the purchase message; ret 5 throws XimalayaException 5 with
                    // an empty message.
                    if (!requestErrorDoSomething(jsonObject, url, params, null, null, true, null)) {
                        if (err == 0) {
                            playUrl = parseChargeJsonAndGetUrl(track, jsonObject, false);
                            params.put("totalLength", jsonObject.optString("totalLength"));
                            String highestQualityLevel = jsonObject.optString("highestQualityLevel");
                            String downloadQualityLevel = jsonObject.optString("downloadQualityLevel");
                            params.put("highestQualityLevel", highestQualityLevel);
                            params.put("downloadQualityLevel", downloadQualityLevel);
                            params.put("authorizedType", jsonObject.optString("authorizedType"));
                        } else {
                            XimalayaException exception = new XimalayaException(err, "");
                            AppMethodBeat.o(39878);
                            throw exception;
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (err == -1) {
                XimalayaException exception = new XimalayaException(err, "其他服务端异常，如nginx json参数解析错误");
                AppMethodBeat.o(39878);
                throw exception;
            } else if (err == 726) {
                XimalayaException exception = new XimalayaException(err, "未购买无法播放，客户端弹出购买页");
                AppMethodBeat.o(39878);
                throw exception;
            } else {
                AppMethodBeat.o(39878);
                throw e;
            }
        }
        AppMethodBeat.o(39878);
        return playUrl;
    }

    /**
     * Fetches the charge JSON and hands callBack the built play URL, or an error that includes the
     * raw JSON.
     */
    private static void getTrackForPlayBase(String url
            , Map<String, String> params
            , final IDataCallBack<String> callBack
            , final Track track) {
        IDataCallBack<String> iDataCallBack = new IDataCallBack<String>() {
            @Override
            public void onSuccess(String encryptStrJson) {
                Logger.log("encryptStr 4:" + encryptStrJson);
                Logger.log("encryptStr 000 onSuccess object:" + encryptStrJson);
                // A null body is reported through this same callback's onError, which forwards to
                // callBack.
                if (encryptStrJson == null) {
                    onError(BaseCall.ERROR_CODE_DEFALUT, "updateAnswerTrackForPlay return result be null");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(encryptStrJson);
                    int ret = jsonObject.optInt("ret");
                    if (ret == 0) {
                        String realUrl = parseChargeJsonAndGetUrl(track, jsonObject, false);
                        if (!TextUtils.isEmpty(realUrl)) {
                            callBack.onSuccess(realUrl);
                        } else {
                            throw new RuntimeException("realUrl parse error");
                        }
                    } else if (ret == 726) {
                        callBack.onError(ret, "请购买该声音" + " encryptStrJson:" + encryptStrJson);
                    } else {
                        callBack.onError(ret, "服务端异常" + " encryptStrJson:" + encryptStrJson);
                    }
                } catch (Exception e) {
                    callBack.onError(BaseCall.ERROR_CODE_DEFALUT, "call updateTrackForPlay func error or parse json error e:" + e.toString() + " encryptStrJson:" + encryptStrJson);
                }
            }

            @Override
            public void onError(int code, String message) {
                Logger.log("encryptStr onError 000 msg:" + message);
                callBack.onError(code, message);
            }
        };
        baseGetRequest(url, params, iDataCallBack, new ResponseParser<String>() {
            @Override
            public String success(String response) throws Exception {
                return response;
            }
        });
    }

    /**
     * Like getTrackForPlayBase, but the endpoint answers with a JSON array and the URL is built by
     * the Weike variant.
     */
    public static void getWeikeTrackForPlayBase(String url
            , Map<String, String> params
            , final IDataCallBack<String> callBack
            , final Track track) {
        IDataCallBack<JSONObject> iDataCallBack = new IDataCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject encryptStrJson) {
                Logger.log("encryptStr 4:" + encryptStrJson);
                Logger.log("encryptStr 000 onSuccess object:" + encryptStrJson);
                if (encryptStrJson == null) {
                    onError(BaseCall.ERROR_CODE_DEFALUT, "getWeikeTrackForPlayBase return result be null");
                    return;
                }
                try {
                    String realUrl = parseWeikeChargeJsonAndGetUrl(track, encryptStrJson);
                    if (!TextUtils.isEmpty(realUrl)) {
                        Logger.logWithTag("GetWeikeReadDownloadUrl", "weike_url:" + realUrl);
                        callBack.onSuccess(realUrl);
                    } else {
                        throw new RuntimeException("realUrl parse error");
                    }
                } catch (Exception e) {
                    callBack.onError(BaseCall.ERROR_CODE_DEFALUT, "call updateTrackForPlay func error or parse json error e:" + e.toString());
                }
            }

            @Override
            public void onError(int code, String message) {
                Logger.log("encryptStr onError 000 msg:" + message);
                callBack.onError(code, message);
            }
        };
        // Only the first object of the array is used; any parse failure yields null, which the
        // callback above turns into an error. doAsync reaches this parser through its non-object
        // fallback.
        baseGetRequest(url, params, iDataCallBack, new ResponseParser<JSONObject>() {
            @Override
            public JSONObject success(String response) throws Exception {
                JSONObject retJSONObject = null;
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    retJSONObject = jsonArray.getJSONObject(0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return retJSONObject;
            }
        });
    }

    /**
     * Turns encrypted fileId and ep values into a play URL with signed query parameters.
     */
    public static String getAntiLeechUrl(Map<String, String> specificParams) {

        if (specificParams == null) {
            if (ConstantsOpenSdk.isDebug) {
                throw new RuntimeException("getAntiLeechUrl specificParams == null(getAntiLeechUrl func)");
            } else {
                Logger.log("getAntiLeechUrl specificParams == null(getAntiLeechUrl func)");
                return null;
            }
        }
        // Inputs are removed from the caller's map and later replaced by the query fields, as in
        // getWeikeAntiLeechUrl.
        String fileId = specificParams.remove("file_id");
        String ep = specificParams.remove("ep");
        specificParams.remove("sample_length");
        String duration = specificParams.remove("duration");
        String apiVersion = specificParams.remove("api_version");
        String domain = specificParams.remove("domain");
        // An empty domain falls back to UrlConfig.getDefaultDomain; otherwise "/download/" is
        // appended, so "d" gives "d/download/".
        if (TextUtils.isEmpty(domain)) {
            domain = UrlConfig.getDefaultDomain();
        } else {
            domain += "/download/";
        }
        if (TextUtils.isEmpty(fileId)) {
            Logger.log("getAntiLeechUrl specificParams fileId is null");
            return null;
        } else {
            getContext();
            // The decrypted text replaces fileId and becomes the path segment; if UTF-8 decoding
            // fails it stays empty.
            byte[] data = Base64.decode(fileId, Base64.DEFAULT);
            byte[] buffer = EncryptUtil.getInstance().decrypt(data);
            String result = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                result = new String(buffer, StandardCharsets.UTF_8).trim();
            } else {
                try {
                    result = new String(buffer, "UTF-8").trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            Logger.log("encryptStr xxx result:" + result);
            fileId = result;
        }
        if (TextUtils.isEmpty(ep)) {
            Logger.log("getAntiLeechUrl specificParams no ep");
            return null;
        } else {
            getContext();
            String deEp = EncryptUtil.getInstance().decryptString(ep).trim();
            if (TextUtils.isEmpty(deEp)) {
                Logger.log("getAntiLeechUrl specificParams ep decode fail");
                return null;
            } else {
                String[] params = deEp.split("-");
                // Four or more parts are accepted, and parts after the fourth are ignored.
                if (params.length < 4) {
                    Logger.log("getAntiLeechUrl specificParams ep decode fail length error deEp:" + deEp);
                    return null;
                }
                String buyKey = params[0];
                String sign = params[1];
                String token = params[2];
                String timeStamp = params[3];
                specificParams.clear();
                specificParams.put("sign", sign);
                specificParams.put("buy_key", buyKey);
                specificParams.put("token", token);
                specificParams.put("timestamp", timeStamp);
                specificParams.put("duration", duration);
                specificParams.put("uid", "" + AccountManager.getUid());
                // Names are encoded by Util.encoderName before ConvertMap2HttpParams joins the
                // pairs into a query string.
                Map<String, String> params1 = Util.encoderName(specificParams);
                String httpParams = Util.ConvertMap2HttpParams(params1);
                StringBuilder url = new StringBuilder();
                url.append(domain);
                url.append(apiVersion);
                url.append("/");
                url.append(fileId);
                url.append("?");
                url.append(httpParams);
                Logger.log("encryptStr url:" + url);
                return url.toString();
            }
        }
    }

    private Context getApplication() throws XimalayaException {
        // Falls back to the application from OpenPlatform; code 600 means neither init nor the
        // platform supplied a context. The application context is what is returned.
        if (mContext == null) {
            mContext = OpenPlatform.getApplication();
            if (mContext == null) {
                throw new XimalayaException(600, "you must call #XiMaLaYa.init");
            }
        }
        return mContext.getApplicationContext();
    }

    public String getPackageName() throws XimalayaException {
        // Cached after the first non-empty read; an empty name throws code 600.
        if (TextUtils.isEmpty(mPackageName)) {
            mPackageName = getApplication().getPackageName();
        }

        if (TextUtils.isEmpty(mPackageName)) {
            throw new XimalayaException(600, "getPackageNameError");
        } else {
            return this.mPackageName;
        }
    }

    /**
     * Cached after the first success; a missing package or empty version throws code 600.
     */
    public String getVersionName() throws XimalayaException {
        if (TextUtils.isEmpty(mVersionName)) {
            try {
                mVersionName = getApplication().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                if (!TextUtils.isEmpty(mVersionName)) {
                    String[] args = mVersionName.split("\\.");
                    if (args != null && args.length > 3) {
                        StringBuilder sbuilder = null;
                        for (int i = 0; i < 3; i++) {
                            if (sbuilder == null) {
                                sbuilder = new StringBuilder();
                                sbuilder.append(args[0]);
                            } else {
                                sbuilder.append(".");
                                sbuilder.append(args[i]);
                            }
                        }
                        mVersionName = sbuilder.toString();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                throw new XimalayaException(600, "getVersionNameError");
            }
        }

        if (TextUtils.isEmpty(mVersionName)) {
            throw new XimalayaException(600, "getVersionNameError");
        } else {
            return this.mVersionName;
        }
    }

    public String getUmengChannel() throws XimalayaException {
        if (TextUtils.isEmpty(this.mUmengChannel)) {
            // Read from the APK channel data and cached; when that is empty the fixed default
            // below is used and cached too.
            this.mUmengChannel = DeviceUtil.getChannelInApk(mContext);
        }
        if (TextUtils.isEmpty(this.mUmengChannel)) {
            this.mUmengChannel = "and-d3";
        }

        return this.mUmengChannel;
    }

    @Deprecated
    public String getLocalMacAddress() throws XimalayaException {
        // Deprecated; reads the MAC from the Wi-Fi service once and throws code 600 if it is
        // empty.
        if (TextUtils.isEmpty(mMac)) {
            WifiManager wifiManager = (WifiManager) getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            mMac = info.getMacAddress();
        }
        if (TextUtils.isEmpty(mMac)) {
            throw new XimalayaException(600, "get mac address error");
        } else {
            return mMac;
        }
    }

    //全局采用一个mAndroidId
    public static String getAndroidId(Context mContext) {
        String androidId = null;
        if (mContext == null) {
            return androidId;
        }
        // Static cache shared by all callers; the parameter named mContext shadows the static
        // field and is used only to read Settings.
        if (!TextUtils.isEmpty(CommonRequestM.mAndroidId)) {
            return CommonRequestM.mAndroidId;
        }
        try {
            BASE64Encoder encoder = new BASE64Encoder();
            // ANDROID_ID is read as hex, turned into bytes and Base64-encoded; a failure, such as
            // a non-hex value, returns null and leaves the cache unset, so the next call retries.
            CommonRequestM.mAndroidId = encoder.encode(DataUtil.hexToBytes(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)));
            androidId = CommonRequestM.mAndroidId;
        } catch (Exception e) {
            e.printStackTrace();
            androidId = null;
        }
        return androidId;
    }

    public String getMobileOperatorName() throws Exception {

        // Maps three known SIM operator codes to URL-encoded names and everything else, including
        // failures, to an encoded unknown value; the result is cached per instance.
        if (TextUtils.isEmpty(mMobileOperatorName)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                // 前面3位460是国家，紧接着后面2位02是中国移动，01是中国联通，03是中国电信。
                String IMSI = telephonyManager.getSimOperator();
                if ("46001".equals(IMSI)) {
                    mMobileOperatorName = URLEncoder.encode("中国联通", "utf-8");
                } else if ("46002".equals(IMSI)) {
                    mMobileOperatorName = URLEncoder.encode("中国移动", "utf-8");
                } else if ("46003".equals(IMSI)) {
                    mMobileOperatorName = URLEncoder.encode("中国电信", "utf-8");
                } else {
                    mMobileOperatorName = URLEncoder.encode("未知", "utf-8");
                }
            } catch (Exception e) {
                mMobileOperatorName = URLEncoder.encode("未知", "utf-8");

            }
        }
        return mMobileOperatorName;
    }

    public String getUserAgent() throws XimalayaException {
        if (TextUtils.isEmpty(this.mUserAgent)) {
            // Format: "ting_" + version + "(" + encoded model + ",Android" + SDK + ")". Example:
            // version 2.1.0, model "Model X" and SDK 30 give "ting_2.1.0(Model+X,Android30)".
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("ting_");
            sBuilder.append(getVersionName());
            sBuilder.append("(");
            try {
                sBuilder.append(URLEncoder.encode(Build.MODEL, "utf-8"));
            } catch (UnsupportedEncodingException e) {

            }
            sBuilder.append(",");
            sBuilder.append("Android" + Build.VERSION.SDK_INT);
            sBuilder.append(")");
            this.mUserAgent = sBuilder.toString();
        }
        return this.mUserAgent;
    }

    public String getCookieForH5(Uri uri) throws XimalayaException {
        // Scene 6 adds the A/B-test cookie only for uri paths containing abtest-jump.
        return "" + getCommonCookie(6, uri);
    }

    public String getNetWorkType() {
        if (TextUtils.isEmpty(this.mNetWorkType)) {
            // Cached after the first read, so later network changes are not reflected here;
            // getCommonCookies reads its net-mode fresh each time.
            this.mNetWorkType = NetworkType.getNetworkType(mContext).getName();
        }

        return this.mNetWorkType;
    }

    public void setHttpConfig(Config config) {
        BaseCall.getInstanse().setHttpConfig(config);
        if (mContext != null) {
            String curProcessName = BaseUtil.getCurProcessName(mContext);
            // The player manager gets the same config only in the process whose name matches the
            // one checked here.
            if (!TextUtils.isEmpty(curProcessName) && curProcessName.equals("com.ximalaya.ting.android")) {
                XmPlayerManager.getInstance(mContext).setHttpConfig(config);
            }
        }
    }

    public CdnCookie getCommonCookieForPlay() throws XimalayaException {
        CdnCookie cookie = new CdnCookie();
        // Key and value form of the core and optional cookies for playback, without the A/B part
        // or the size cap.
        Map<String, String> cookieMap = new HashMap<>();
        cookie.setDoMain(".ximalaya.com");
        cookie.setPath("/");
        // Keys repeat the core cookie names, so "<environmentId>&_device" maps to
        // "android&<id>&<version>;".
        String ServerDeviceID = OpenConstants.environmentId + "&_device";

        // The same device part as in getCoreCookie: "android&<device id>".
        String device = "android&" + DeviceUtil.getDeviceId(getApplication());
        String versionName = getVersionName();
        cookieMap.put(ServerDeviceID, (device + "&" + versionName + ";"));


        // When logged in without login info, the token value is an empty string.
        if (AccountManager.isLogin()) {
            LoginInfoModelNew mLoginInfo = AccountManager.getInstance().getLoginInfo();
            StringBuilder tokenBuilder = new StringBuilder();
            if (mLoginInfo != null) {
                tokenBuilder.append(mLoginInfo.getUid() + "&");
                tokenBuilder.append(mLoginInfo.getToken());
            }
            cookieMap.put(OpenConstants.environmentId + "&_token", tokenBuilder.toString());
        }
        cookieMap.put("channel", "" + getUmengChannel());
        cookieMap.put("impl", "" + getPackageName());
        cookieMap.put("osversion", "" + Build.VERSION.SDK_INT);
        try {
            // XUM must be present and encodable; any failure throws code 600 for the whole cookie.
            cookieMap.put("XUM", URLEncoder.encode(DeviceUtil.getXum(getApplication()), "utf-8"));
        } catch (Exception e) {
            throw new XimalayaException(600, "UnsupportedEncodingException");
        }

        // A failure here keeps the entries put before it and skips the rest, without an error.
        try {
            cookieMap.put("c-oper", getMobileOperatorName());
            cookieMap.put("net-mode", URLEncoder.encode(getNetWorkType(), "utf-8"));
            cookieMap.put("res", URLEncoder.encode(DisplayUtil.getScreenWidth(mContext) + "," + DisplayUtil.getScreenHeight(mContext), "utf-8"));
            cookieMap.put("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "utf-8"));
        } catch (Exception e) {

        }
        cookie.setMap(cookieMap);
        return cookie;
    }

    /**
     * 获取下载信息
     *
     * @param specificParams
     * @param callback
     */
    public void getDownloadTrackInfo(Map<String, String> specificParams, IDataCallBack<Track> callback) {
        // uid and trackId from the map build the URL, so specificParams must be non-null.
        UrlConfig.refresh();
        String url = UrlConfig.buildDownloadUrl(specificParams.get("uid"), specificParams.get("trackId"));

        baseGetRequest(url, specificParams, callback, new ResponseParser<Track>() {
            @Override
            public Track success(String response) throws Exception {
                Track track = TrackM.parseTrackByGetDownloadInfo(null, response);
                return track;
            }
        });
    }

    public void getRewardStatus(Map<String, String> params, IDataCallBack<String> callBack) {
        UrlConfig.getInstance();
        String url = UrlConfig.getServerHost() + "mobile/anchor_backend";
        baseGetRequest(url, params, callBack, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                return result;
            }
        });
    }

    /**
     * 声音列表从在线获取
     */
    public void getTracksFromOnline(int page, String url, IDataCallBack<String> callBack) {
        // Example: "u?a=1" with page 2 gives "u?a=1&page=2"; "u" gives "u?page=2".
        baseGetRequest(url.contains("?") ? (url + "&page=" + page) : (url + "?page=" + page), new HashMap<String, String>(), callBack, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                return result;
            }
        });
    }

    public void getStringRequest(String url, Map<String, String> params, IDataCallBack<String> callBack) {
        baseGetRequest(url, params, callBack, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                return result;
            }
        });
    }

    public JSONObject pushReceive(Map<String, String> params) throws XimalayaException, IOException, JSONException {
        UrlConfig.getInstance();
        String url = UrlConfig.getPushHost() + "pns-portal/push/receive";
        final Request.Builder requestBuilder = BaseBuilder.urlGet(url, params);
        Request request = getInstance().addHeader(requestBuilder, params).build();
        try {
            BaseCall baseCall = BaseCall.getInstanse();
            BaseResponse baseResponse = new BaseResponse(baseCall.doSync(request));
            JSONObject json = new JSONObject(baseResponse.getResponseBodyToString());
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public JSONObject pushClick(Map<String, String> params) throws XimalayaException, IOException, JSONException {
        UrlConfig.getInstance();
        String url = UrlConfig.getPushHost() + "pns-portal/push/click";
        final Request.Builder requestBuilder = BaseBuilder.urlGet(url, params);

        Request request = getInstance().addHeader(requestBuilder, params).build();
        try {
            BaseCall baseCall = BaseCall.getInstanse();
            BaseResponse baseResponse = new BaseResponse(baseCall.doSync(request));
            JSONObject json = new JSONObject(baseResponse.getResponseBodyToString());
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void postStatisticsRequest(Map<String, String> params, String url, IDataCallBack<String> callBack) {
        // Null params or an empty url returns without calling back; otherwise params are signed in
        // place before the post.
        if (params == null || TextUtils.isEmpty(url)) return;
        SignUtils.sign(params);
        basePostRequest(url, params, callBack, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                return null;
            }
        });
    }


    public void postRequest(Map<String, String> params, String url) {
        // Fire-and-forget form POST with no callback or parser.
        basePostRequest(url, params, null, null);
    }

    /**
     * 不回调结果请求
     */
    public void getRequest(Map<String, String> params, String url) {
        // Fire-and-forget GET; doAsync closes the response unread.
        baseGetRequest(url, params, null, null);
    }

    /**
     * 删除在线我的声音
     */
    public void deleteMyTrack(HashMap<String, String> params, IDataCallBack<String> callBack) {
        UrlConfig.getInstance();
        String hostUrl = UrlConfig.getServerHost();
        String url = hostUrl + "mobile/track/delete";
        baseGetRequest(url, params, callBack, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                return result;
            }
        });
    }
    /**
     *  不喜欢推荐内容
     * */
    public void hateRecommendFlow(Map<String, String> params, IDataCallBack<String> callBack) {
        UrlConfig.getInstance();
        // The base URL is chosen by environment from three candidates before the dislike path is
        // added.
        String url = BaseUtil.chooseEnvironmentUrl("http://ifm.media.example/recsys-stream-query/",
                "http://ifm.test.media.example/recsys-stream-query/",
                "http://ifm.uat.media.example/recsys-stream-query/") + "recsys/stream/dislike";
        baseGetRequest(url, params, callBack, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                return result;
            }
        });
    }

    public Map<String, String> getCommonCookieMap(Map<String, String> cookies) {
        if (AccountManager.isLogin()) {
            // uid is sent as an empty string when it is 0; the given map is filled in place and
            // returned.
            cookies.put("uid", String.valueOf(AccountManager.getUid() == 0 ? "" : AccountManager.getUid()));
            cookies.put("token", (AccountManager.getInstance().getUser()).getToken());
        }
        cookies.put("device", "android");
        cookies.put("deviceId", DeviceUtil.getDeviceId(mContext));
        cookies.put("version", DeviceUtil.getVersionName(mContext));
        try {
            cookies.put("channel", getUmengChannel());
        } catch (XimalayaException e) {
            e.printStackTrace();
        }
        try {
            cookies.put("impl", getPackageName());
        } catch (XimalayaException e) {
            e.printStackTrace();
        }
        return cookies;
    }


    /**
     * 同步本地离线听卡，上云到服务器的服务接口
     */
    public void uploadOfflineHistory(final Map<String, String> params, IDataCallBack<Boolean> largeCallback) {
        // Signing mutates params before the post, so the sent fields include what SignUtils.sign
        // adds.
        SignUtils.sign(params);
        UrlConfig.getInstance();
        String url = UrlConfig.getHistoryHost() + "nyx/v1/history/offlineAdd/android";
        basePostRequest(url, params, largeCallback, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                // Once the ret checks pass, success is true; the body is only logged.
                Logger.info("offlineRecords", String.valueOf(result));
                return true;
            }
        });
    }

    public void getCloudHistory(Map<String, String> params, IDataCallBack<CloudHistoryModel> largeCallback) {

    }

    public void trackCount(Map<String, String> params, IDataCallBack<String> largeCallback) {
        SignUtils.sign(params);
        UrlConfig.getInstance();
        String url = UrlConfig.getTrackCountUrl();
        basePostRequest(url, params, largeCallback, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                return null;
            }
        });
    }

    public void trackStatistics(Map<String, String> params, IDataCallBack<Long> largeCallback) {
        // Signed in place like uploadOfflineHistory; the parser below extracts the sync point.
        SignUtils.sign(params);
        Logger.log((Object) ("recTracktrackStatistics" + params.toString()));
        UrlConfig.getInstance();
        String url = UrlConfig.getTrackStatisticsUrl();
        basePostRequest(url, params, largeCallback, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                return parseSyncPoint(result);
            }

            private Long parseSyncPoint(String response) {
                long syncPoint = -1;
                try {
                    if (TextUtils.isEmpty(response)) return syncPoint;
                    JSONObject json = new JSONObject(response);
                    // data is read as text and parsed again, so a nested object works. Example:
                    // {"data":{"syncPoint":"42"}} gives 42; a missing data or syncPoint gives -1.
                    String data = json.optString("data");
                    if (TextUtils.isEmpty(data)) return syncPoint;
                    json = new JSONObject(data);
                    String syncPointStr = json.optString("syncPoint");
                    return !TextUtils.isEmpty(syncPointStr) ? Long.parseLong(syncPointStr) : syncPoint;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return syncPoint;
            }
        });
    }

    /**
     * 获取AccessToken
     */
    public static void getAccessToken(Map<String, String> params, IDataCallBack<String> logInCallback) {
        UrlConfig.getInstance();
        String url = UrlConfig.getServerHost() + "thirdparty-portal/v1/xm/auth/login";
        basePostRequest(url, params, logInCallback, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                JSONObject jsonObject = new JSONObject(result);
                // Returns access_token, or an empty string when it is absent.
                return jsonObject.optString("access_token");
            }
        });
    }


    public static void queryIting(Map<String, String> params, IDataCallBack<String> iTingCallBack) {
        UrlConfig.getInstance();
        String url = BaseUtil.chooseEnvironmentUrl("http://ad.media.example/");
        url += "ad-channel/v1/query/iting";
        baseGetRequest(url, params, iTingCallBack, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                return result;
            }
        });
    }

    public static void getUserAge(IDataCallBack<Integer> callBack) {
        UrlConfig.getInstance();
        String host = UrlConfig.getServerHost();
        String url = host + "mobile-user/user/age";
        url += "/ts-" + System.currentTimeMillis();
        baseGetRequest(url, new HashMap(), callBack, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("ret")) {
                        int ret = jsonObject.optInt("ret");
                        if (ret == 0) {
                            if (jsonObject.has("data")) {
                                String data = jsonObject.optString("data");
                                // Only ret 0 with a data object holding age returns it; every
                                // other shape gives -1.
                                JSONObject json = new JSONObject(data);
                                if (json.has("age")) {
                                    return json.optInt("age");
                                }
                            }
                        }
                    }
                }
                return -1;
            }
        });
    }

    public void getSkinInfo() {

    }

    /**
     * 获取用户信息
     *
     * @param callBack
     */
    public static void getUserInfo(IDataCallBack<UserBaseInfoModel> callBack) {
        UrlConfig.getInstance();
        // Timestamped path; ret 0 with data returns the parsed model, otherwise null.
        String url = UrlConfig.getUserInfoUrl() + "/" + System.currentTimeMillis();
        baseGetRequest(url, new HashMap<String, String>(), callBack, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    if (ret == 0) {
                        if (jsonObject.has("data")) {
                            return UserBaseInfoModel.fromJson(jsonObject.optJSONObject("data"));
                        }
                    }
                }
                return null;
            }
        });
    }

    public static void getLocalUserInfo() {

    }

    public static void syncTrackLikeOrUnLick(final String path, Map<String, String> params, IDataCallBack<Boolean> callBack) {
        UrlConfig.getInstance();
        String BASELINK = UrlConfig.getServerHost() + "mobile/sync/";
        // path is appended to the sync base URL, and success is true only for ret 0.
        basePostRequest(BASELINK + path, params, callBack, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                int ret = new JSONObject(result).optInt("ret");
                return ret == 0;
            }
        });
    }


    public static void activateAppV1(String url, Map<String, String> params, IDataCallBack<String> callBack) {
        basePostRequest(url, params, callBack, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                return result;
            }
        });
    }

    /**
     * 点赞声音的接口
     */
    public static void likeSound(String jsonData, boolean isLike, IDataCallBack<Boolean> callBack) {
         String url;
        if (isLike) {
            UrlConfig.getInstance();
            url = UrlConfig.getLikeUrl();
        } else {
            UrlConfig.getInstance();
            url = UrlConfig.getUnlikeUrl();
        }

        // jsonData is the whole body; the like flag only changes the URL, and success is true for
        // ret 0.
        basePostRequestWithStr(url, jsonData, callBack, new ResponseParser<Boolean>() {
            @Override
            public Boolean success(String str) throws Exception {
                boolean obj = false;
                JSONObject json = new JSONObject(str);

                int ret = json.optInt("ret");
                if (ret == 0) {
                    obj = true;
                }
                return obj;
            }
        });
    }

    /**
     * 查询某声音是否点赞,返回喜欢内容id字符组
     */
    public static void islikeSound(String jsonData, final IDataCallBack<List<Long>> callBack) {
        UrlConfig.getInstance();
        String url = UrlConfig.getIsLikeUrl();
        basePostRequestWithStr(url, jsonData, callBack, new ResponseParser<List<Long>>() {
            @Override
            public List<Long> success(String str) throws Exception {
                JSONObject json = new JSONObject(str);
                List<Long> contentIds = new ArrayList<>();
                // Ids come from data.contentId; any other shape gives an empty list.
                if (json.optInt("ret") == 0) {
                    json = json.optJSONObject("data");
                    if (json != null) {
                        JSONArray jsonArray = json.optJSONArray("contentId");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                contentIds.add(jsonArray.optLong(i));
                            }
                        }
                    }
                }
                return contentIds;
            }
        });
    }

    /**
     * 点赞他人分享或者内容
     */
    public static void toLikeOrUnLike(long contentId, int type, boolean isLike, final IDataCallBack<Boolean> callback) {
        // A JSONException leaves the object partly filled; the same text is sent for like and
        // unlike, and isLike only chooses the URL.
        JSONObject json = new JSONObject();
        try {
            json.put("contentId", contentId);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        likeSound(isLike ? json.toString() : json.toString(), isLike, new IDataCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null) {
                    callback.onSuccess(aBoolean);
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onError(i, s);
                }
            }
        });
    }

    /**
     * 检测是否喜欢
     *
     * @param contentId 内容ID
     */
    public static void isLike(long contentId, int type, final IDataCallBack<Boolean> callback) {
        // The query JSON is built by concatenation; contentId and type are numbers, so no escaping
        // is needed.
        String json = "{\"contentIds\": [" + contentId + "],\"type\": " + type + "}";
        islikeSound(json, new IDataCallBack<List<Long>>() {
            @Override
            public void onSuccess(List<Long> longs) {
                if (callback != null) {
                    // contentId is a long and boxes to Long, which matches the Long elements
                    // returned by islikeSound.
                    if (longs != null && longs.contains(contentId)) {
                        callback.onSuccess(true);//已点赞
                    } else {
                        callback.onSuccess(false);//未点赞
                    }
                }
            }

            @Override
            public void onError(int i, String s) {
                if (callback != null) {
                    callback.onError(i, s);
                }
            }
        });
    }

    /**
     * 生成数字签名
     *
     * @return 签名结果
     */
    public static String genSignature(Context context, Map<String, String> params) {
        // ParamSigner derives the parameters to sign, EncryptUtil signs them in mode 4, and the
        // signature is both returned and put into params under "signature", so the caller's map
        // changes.
        Map<String, String> signParams = ParamSigner.getInstance(OpenPlatform.getApplication()).buildSignParams(params);
        OpenPlatform.getApplication();
        EncryptUtil encryptUtil = EncryptUtil.getInstance();
        OpenPlatform.getApplication();
        String sign = encryptUtil.signWithMode(signParams, 4);
        params.put("signature", sign);
        return sign;
    }

    public static void fetchOaid(final String oaid) {
        //上传oaid
        Map<String, String> params = new HashMap<>();
        params.put("oaid", oaid);
        UrlConfig.getInstance();
        String mHostUrl = UrlConfig.getServerHost();
        String url = mHostUrl + "device-mobile/v1/update/android/delay";
        // Fire-and-forget upload of the oaid with no callback.
        basePostRequest(url, params, null, null);
    }

    public void submitRequestRunnable(final Runnable runnable) {
        // Null runnables are ignored; others share mExecutorService with request building.
        if (runnable == null) return;
        mExecutorService.execute(runnable);
    }

    /**
     * 获取activeNonce接口
     *
     * @param callBack
     */
    public static void getActiveToken(IDataCallBack<String> callBack) {
        UrlConfig.getInstance();
        String mHostUrl = UrlConfig.getServerHost();
        String url = mHostUrl + "device-mobile/nonce/active";
        // Returns the nonce field of the response, or an empty string when it is missing.
        baseGetRequest(url, null, callBack, new ResponseParser<String>() {
            @Override
            public String success(String result) throws Exception {
                String nonce = new JSONObject(result).optString("nonce");
                return nonce;
            }
        });
    }

    /**
     * POST 上报 device info
     *
     * @param params 待上报数据
     */
    public static void modifyImei(Map<String, String> params) {
        UrlConfig.getInstance();
        String mHostUrl = UrlConfig.getServerHost();
        String url = mHostUrl + "device-mobile/v1/update/android/authorization";
        // Fire-and-forget POST of the given device fields.
        basePostRequest(url, params, null, null);
    }

    private static void saveAbTestCookie(Response response) {

    }

    public void batchDeleteCloudHistory(Map<String, String> params, IDataCallBack<Void> callBack) {

    }

    public void clearCloudHistory(Map<String, String> params, IDataCallBack<Long> callBack) {

    }

    public void deleteCloudHistory(Map<String, String> params, IDataCallBack<Long> callBack) {

    }

    public void mergeCloudHistory(Map<String, String> params, IDataCallBack<Long> callBack) {

    }
}
