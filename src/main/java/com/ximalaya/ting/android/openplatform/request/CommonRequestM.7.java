package com.ximalaya.ting.android.openplatform.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.OpenConstants;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.model.TrackM;
import com.ximalaya.ting.android.openplatform.util.DataUtil;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.DisplayUtil;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.httputil.util.BASE64Encoder;
import com.ximalaya.ting.android.opensdk.httputil.util.Util;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.player.cdn.CdnCookie;
import com.ximalaya.ting.android.upload.http.UploadClient;
import com.ximalaya.ting.android.xmutil.Logger2;
import com.ximalaya.ting.android.xmutil.NetworkType;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements UploadClient.HeaderSetter and caches app and device values in instance fields. An
 * empty string means "not yet computed", so any getter that ends up with an empty value tries
 * again on its next call.
 */
public class CommonRequestM implements UploadClient.HeaderSetter {

    public static String mAndroidId;
    protected static Context mContext;
    private String mVersionName = "";

    private String mUmengChannel = "";

    private String mPackageName = "";

    private String mMobileOperatorName = "";

    private String mMac = "";
    private String mNetWorkType = "";
    private String mUserAgent = "";

    public interface ResponseParser<T> {
        T success(String response) throws Exception;
    }


    /**
     * Holder class for the single instance. The JVM creates it only when the holder is first
     * touched, and does so once across threads.
     */
    static final class SingletonHolder {
        private static final CommonRequestM instance = new CommonRequestM();
    }

    /**
     * Fetches the raw response text unchanged and interprets it here. Only ret 0 with a non-empty
     * parsed URL reaches callBack.onSuccess. ret 726 and every other non-zero ret go to onError
     * with the server's ret code and the whole response appended.
     */
    private static void getTrackForPlayBase(String url
            , Map<String, String> params
            , final IDataCallBack<String> callBack
            , final Track track) {
        IDataCallBack<String> iDataCallBack = new IDataCallBack<String>() {
            @Override
            public void onSuccess(String encryptStrJson) {
                Logger2.log("encryptStr 4:" + encryptStrJson);
                Logger2.log("encryptStr 000 onSuccess object:" + encryptStrJson);
                // A null body is sent through this callback's own onError, which forwards it to
                // callBack with the default error code.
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
                            // This throw is caught just below, so an empty parsed URL is reported
                            // as ERROR_CODE_DEFALUT, not as a crash.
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
                Logger2.log("encryptStr onError 000 msg:" + message);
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
     * Expects the response to be a JSON array and uses only its first object. If the array is
     * unreadable or empty, the parser returns null and onSuccess turns that into an error.
     */
    public static void getWeikeTrackForPlayBase(String url
            , Map<String, String> params
            , final IDataCallBack<String> callBack
            , final Track track) {
        IDataCallBack<JSONObject> iDataCallBack = new IDataCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject encryptStrJson) {
                Logger2.log("encryptStr 4:" + encryptStrJson);
                Logger2.log("encryptStr 000 onSuccess object:" + encryptStrJson);
                if (encryptStrJson == null) {
                    onError(BaseCall.ERROR_CODE_DEFALUT, "getWeikeTrackForPlayBase return result be null");
                    return;
                }
                try {
                    String realUrl = parseWeikeUrl(track, encryptStrJson);
                    if (!TextUtils.isEmpty(realUrl)) {
                        Logger2.logWithTag("GetWeikeReadDownloadUrl", "weike_url:" + realUrl);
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
                Logger2.log("encryptStr onError 000 msg:" + message);
                callBack.onError(code, message);
            }
        };
        baseGetRequest(url, params, iDataCallBack, new ResponseParser<JSONObject>() {
            @Override
            public JSONObject success(String response) throws Exception {
                JSONObject retJSONObject = null;
                try {
                    // getJSONObject(0) throws on an empty array. The catch swallows it, and null
                    // is returned.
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
     * Rewrites specificParams in place. Input keys are removed, the map is cleared, and it is
     * refilled with the signed query fields. Returns null when fileId or ep is missing, or when ep
     * does not yield at least four fields. With a null map, debug builds throw and release builds
     * return null.
     */
    public static String getAntiLeechUrl(Map<String, String> specificParams) {

        if (specificParams == null) {
            if (ConstantsOpenSdk.isDebug) {
                throw new RuntimeException("getAntiLeechUrl specificParams == null(getAntiLeechUrl func)");
            } else {
                Logger2.log("getAntiLeechUrl specificParams == null(getAntiLeechUrl func)");
                return null;
            }
        }
        // Each key is read and removed at once. On the early null returns below, the caller's map
        // is left without these keys. sample_length is dropped without being used.
        String fileId = specificParams.remove("file_id");
        String ep = specificParams.remove("ep");
        specificParams.remove("sample_length");
        String duration = specificParams.remove("duration");
        String apiVersion = specificParams.remove("api_version");
        String domain = specificParams.remove("domain");
        // A caller-given domain gets "/download/" appended. The default domain is used exactly as
        // UrlConfig returns it.
        if (TextUtils.isEmpty(domain)) {
            domain = UrlConfig.getDefaultDomain();
        } else {
            domain += "/download/";
        }
        if (TextUtils.isEmpty(fileId)) {
            Logger2.log("getAntiLeechUrl specificParams fileId is null");
            return null;
        } else {
            getContext();
            // fileId arrives Base64-encoded. Its decoded bytes go through EncryptUtil, and the
            // trimmed UTF-8 text becomes the file path segment.
            byte[] data = Base64.decode(fileId, Base64.DEFAULT);
            byte[] buffer = EncryptUtil.getInstance().encrypt(data);
            String result = "";
            // StandardCharsets exists only from API 19. Older devices look the charset up by name,
            // which forces the checked exception.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                result = new String(buffer, StandardCharsets.UTF_8).trim();
            } else {
                try {
                    result = new String(buffer, "UTF-8").trim();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            Logger2.log("encryptStr xxx result:" + result);
            fileId = result;
        }
        if (TextUtils.isEmpty(ep)) {
            Logger2.log("getAntiLeechUrl specificParams no ep");
            return null;
        } else {
            getContext();
            // The processed ep must split on "-" into at least four fields in the order
            // buyKey-sign-token-timestamp. For example "a-b-c-d" gives buy_key=a, sign=b, token=c,
            // timestamp=d. Any fields after the fourth are ignored.
            String deEp = EncryptUtil.getInstance().encryptString(ep).trim();
            if (TextUtils.isEmpty(deEp)) {
                Logger2.log("getAntiLeechUrl specificParams ep decode fail");
                return null;
            } else {
                String[] params = deEp.split("-");
                if (params.length < 4) {
                    Logger2.log("getAntiLeechUrl specificParams ep decode fail length error deEp:" + deEp);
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
                // duration is put as read, so it is null when the input had none.
                specificParams.put("duration", duration);
                specificParams.put("uid", "" + AccountManager.getUid());
                Map<String, String> params1 = Util.encoderName(specificParams);
                String httpParams = Util.ConvertMap2HttpParams(params1);
                // Final shape: domain + apiVersion + "/" + fileId + "?" + encoded query.
                StringBuilder url = new StringBuilder();
                url.append(domain);
                url.append(apiVersion);
                url.append("/");
                url.append(fileId);
                url.append("?");
                url.append(httpParams);
                Logger2.log("encryptStr url:" + url);
                return url.toString();
            }
        }
    }

    /**
     * Picks up the application from OpenPlatform on first use. It throws code 600 if the platform
     * has not been initialised, and always returns the application context.
     */
    private Context getApplication() throws XimalayaException {
        if (mContext == null) {
            mContext = OpenPlatform.getApplication();
            if (mContext == null) {
                throw new XimalayaException(600, "you must call #XiMaLaYa.init");
            }
        }
        return mContext.getApplicationContext();
    }

    public String getPackageName() throws XimalayaException {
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
     * Cached after the first success. A missing package or an empty versionName throws code 600.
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
                            // The first pass appends args[0] with no dot. Passes 1 and 2 add "."
                            // plus args[i].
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
            // Falls back to a fixed channel when the APK carries none, so this getter never
            // returns empty.
            this.mUmengChannel = DeviceUtil.getChannelInApk(mContext);
        }
        if (TextUtils.isEmpty(this.mUmengChannel)) {
            this.mUmengChannel = "and-d3";
        }

        return this.mUmengChannel;
    }

    @Deprecated
    public String getLocalMacAddress() throws XimalayaException {
        // The value is cached once it is non-empty. An empty address throws code 600 on every
        // call.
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
        // A null context returns null and caches nothing. The Base64 form of ANDROID_ID's hex
        // bytes is kept in the static mAndroidId and shared by all callers. On failure, null is
        // returned and the cache stays empty, so the next call tries again.
        String androidId = null;
        if (mContext == null) {
            return androidId;
        }
        if (!TextUtils.isEmpty(CommonRequestM.mAndroidId)) {
            return CommonRequestM.mAndroidId;
        }
        try {
            BASE64Encoder encoder = new BASE64Encoder();
            CommonRequestM.mAndroidId = encoder.encode(DataUtil.hexToBytes(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID)));
            androidId = CommonRequestM.mAndroidId;
        } catch (Exception e) {
            e.printStackTrace();
            androidId = null;
        }
        return androidId;
    }

    public String getMobileOperatorName() throws Exception {

        // The result is stored URL-encoded and cached once set. The "unknown" fallback is cached
        // too, so a later SIM change is not seen.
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
                // This encode sits outside the try. Its checked exception leaves through the
                // method's throws clause.
                mMobileOperatorName = URLEncoder.encode("未知", "utf-8");

            }
        }
        return mMobileOperatorName;
    }

    public String getUserAgent() throws XimalayaException {
        // Built once, in the form ting_<versionName>(<encoded model>,Android<SDK_INT>). With
        // version 6.5.12 on API 28 this is "ting_6.5.12(<model>,Android28)". If encoding the model
        // fails, the model is left out and the commas and brackets stay.
        if (TextUtils.isEmpty(this.mUserAgent)) {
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
        return "" + getCommonCookie(6, uri);
    }

    public String getNetWorkType() {
        // Read once and cached, so later network changes are not reflected here.
        if (TextUtils.isEmpty(this.mNetWorkType)) {
            this.mNetWorkType = NetworkType.getNetworkType(mContext).getName();
        }

        return this.mNetWorkType;
    }

    public void setHttpConfig(Config config) {
        // BaseCall always gets the config. The player manager gets it only when mContext is set
        // and the current process name equals the main package name.
        BaseCall.getInstanse().setHttpConfig(config);
        if (mContext != null) {
            String curProcessName = BaseUtil.getCurProcessName(mContext);
            if (!TextUtils.isEmpty(curProcessName) && curProcessName.equals("com.ximalaya.ting.android")) {
                XmPlayerManager.getInstance(mContext).setHttpConfig(config);
            }
        }
    }

    /**
     * Builds the playback cookie map. The device and token keys are prefixed with
     * OpenConstants.environmentId, and the device value has the form "<device>&<versionName>;".
     */
    public CdnCookie getCommonCookieForPlay() throws XimalayaException {
        CdnCookie cookie = new CdnCookie();
        Map<String, String> cookieMap = new HashMap<>();
        cookie.setDoMain(".ximalaya.com");
        cookie.setPath("/");
        String ServerDeviceID = OpenConstants.environmentId + "&_device";

        String device = DeviceUtil.getDeviceInfo(getApplication());
        String versionName = getVersionName();
        cookieMap.put(ServerDeviceID, (device + "&" + versionName + ";"));


        // The token entry is added only when logged in. If the login info is null, it is added
        // with an empty value.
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
            // A failure here aborts the whole cookie with code 600.
            cookieMap.put("XUM", URLEncoder.encode(DeviceUtil.getUniqueId(getApplication()), "utf-8"));
        } catch (Exception e) {
            throw new XimalayaException(600, "UnsupportedEncodingException");
        }

        try {
            // Failures in this block are swallowed. Entries put before the failing one stay, and
            // later ones are missing.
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
        // The URL config is refreshed before the URL is built. specificParams must be non-null,
        // because uid and trackId are read from it and the same map is sent as the request
        // parameters.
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
}
