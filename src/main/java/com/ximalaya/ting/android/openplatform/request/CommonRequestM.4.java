package com.ximalaya.ting.android.openplatform.request;

import android.content.Context;
import android.text.TextUtils;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.downloadservice.base.IDownloadService;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.util.DeviceInfo;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.LogUtil;
import com.ximalaya.ting.android.openplatform.util.NetworkUtil;
import com.ximalaya.ting.android.openplatform.model.TrackM;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequestBody;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.datatrasfer.IUploadCallBack;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.player.MD5;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.login.LoginStatusService;
import com.ximalaya.ting.android.upload.http.UploadClient;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.NetworkType;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every method brackets its work with AppMethodBeat.i and AppMethodBeat.o using the same id. Each
 * early return and each throw calls o first, so new exit paths must do the same. delivery and
 * mExecutorService are dereferenced without null checks, so they must be assigned before the first
 * request.
 */
public class CommonRequestM implements UploadClient.HeaderSetter {
    protected static Context mContext;
    protected static ExecutorDeliveryM delivery;
    private static ExecutorService mExecutorService;
    private static int URL_MAX_LENGTH;

    /**
     * Turns the raw response body into the callback's result type. It may throw, and a null return
     * is passed on as the result.
     */
    public interface ResponseParser<T> {
        T success(String str) throws Exception;
    }

    /**
     * The holder is initialized on first use of getInstance, and JVM class initialization makes
     * that creation happen once even across threads.
     */
    static final class SingletonHolder {
        private static final CommonRequestM instance;

        static {
            AppMethodBeat.i(40647);
            instance = new CommonRequestM();
            AppMethodBeat.o(40647);
        }
    }

    // Builds a POST request and runs it on the request executor.
    static final class PostRequestTask<T> implements Runnable {
        // Join point reported to the CPU monitor for run().
        private static final JoinPoint.StaticPart runStaticPart;
        private final String url;
        private final Map<String, String> params;
        private final IDataCallBack<T> primaryCallBack;
        private final ResponseParser<T> responseParser;
        private final String body;
        private final int retryTimes;
        private final String contentType;
        private final Map<String, String> headers;

        static {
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
            AppMethodBeat.i(40225);
            JoinPoint makeJP = Factory.makeJP(runStaticPart, this, this);
            try {
                CallLocationRecorder.getInstance();
                CallLocationRecorder.recordCallSite(makeJP);
                Request build;
                try {
                    // TextUtils.isEmpty is true for both null and "". In that case params are sent
                    // as a form post. Otherwise the raw body is sent with contentType, and params
                    // are still passed to addHeader and executeRequest.
                    Request.Builder urlPost = TextUtils.isEmpty(this.body) ? BaseBuilder.urlPost(this.url, this.params) : BaseBuilder.urlPost(this.url, this.body, this.contentType);
                    build = CommonRequestM.getInstance().addHeader(urlPost, this.params, this.url, this.headers).build();
                } catch (XimalayaException e) {
                    if (this.primaryCallBack != null) {
                        CommonRequestM.delivery.postError(e.getErrorCode(), e.getErrorMessage(), this.primaryCallBack);
                    }
                    return;
                }
                CommonRequestM.executeRequest(build, this.url, this.params, this.primaryCallBack, this.responseParser, this.body, this.retryTimes);
            } finally {
                CallLocationRecorder.getInstance();
                AppMethodBeat.o(40225);
            }
        }
    }

    /**
     * This does work only for one APK channel; any other channel, including a null one, returns
     * without a request. Failures of the synchronous call are only printed. Exceptions thrown
     * while building the request propagate to the caller.
     */
    public static void bindAppForQQ(Context context) throws XimalayaException, IOException {
        AppMethodBeat.i(39848);
        String channelInApk = DeviceUtil.getChannelInApk(context);
        if (channelInApk != null && channelInApk.equals("and-f5-ocpa")) {
            String clientIp;
            if (NetworkType.isWifiConnected(context)) {
                clientIp = DeviceUtil.getWifiIpAddress(context);
            } else {
                clientIp = DeviceUtil.getMobileIpAddress();
            }
            // The same timestamp string must go into both the signature input and the conv_time
            // parameter. If the two differ, encstr no longer matches the sent values.
            String convTime = "" + System.currentTimeMillis();
            String muid = DeviceInfo.getImei(context);
            // The signature input lists its keys in alphabetical order: app_type, client_ip,
            // conv_time, muid, then sign_key.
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

    public static void setShareSetting(Map<String, String> map, IDataCallBack<String> iDataCallBack, String str) {
        AppMethodBeat.i(39826);
        basePostRequest(str, map, iDataCallBack, new ResponseParser<String>() {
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
        // The current time in milliseconds is appended to the path, so each call requests a
        // distinct URL.
        baseGetRequest(new StringBuilder().append(UrlConfig.getAccountHost()).append("mobile/nonce/").append(System.currentTimeMillis()).toString(), null, iDataCallBack, new ResponseParser<String>() {
            @Override
            public final String success(String str) throws Exception {
                AppMethodBeat.i(39953);
                JSONObject jSONObject = new JSONObject(str);
                // org.json's optInt returns 0 when "ret" is missing, so a body without "ret" also
                // counts as success. Any other ret value yields a null nonce rather than an error.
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

    private static void postCDNOrOnlineAdOrError(int i, String str) {
        AppMethodBeat.i(39836);
        postCDNOrOnlineAdOrError(i, str, null);
        AppMethodBeat.o(39836);
    }

    private static void postCDNOrOnlineAdOrError(int i, String str, IDataCallBack iDataCallBack) {
        AppMethodBeat.i(39837);
        String str2 = null;
        // The type code selects the endpoint: 1 is cdnAndroid, 0 is adRealTime, 2 is realtime and
        // 3 is registerFlow. Any other value leaves str2 null and returns at the next check.
        if (i == 1) {
            UrlConfig.getInstance();
            str2 = UrlConfig.getStatisticsHost() + "api/v1/cdnAndroid";
        } else if (i == 0) {
            UrlConfig.getInstance();
            str2 = BaseUtil.chooseEnvironmentUrl(UrlConfig.adHost) + "api/v1/adRealTime";
        } else if (i == 2) {
            UrlConfig.getInstance();
            str2 = UrlConfig.getStatisticsHost() + "api/v1/realtime";
        } else if (i == 3) {
            UrlConfig.getInstance();
            str2 = UrlConfig.getStatisticsHost() + "api/info/registerFlow";
        }
        if (TextUtils.isEmpty(str2)) {
            AppMethodBeat.o(39837);
            return;
        }
        if (ServiceManager.Holder.getInstance().getService(LoginStatusService.class) != null) {
            new Object() {};
        }
        AppMethodBeat.o(39837);
    }

    /**
     * This method is synchronous and blocks the calling thread for the whole upload. It returns
     * the response body, or null on any exception; IOException is dropped silently and other
     * exceptions are printed.
     */
    public static String uploadPic(String str, Map<String, File> map, Map<String, String> map2, IUploadCallBack iUploadCallBack) {
        AppMethodBeat.i(39838);
        try {
            RequestBody requestBody = BaseBuilder.urlPost("application/octet-stream", map, map2);
            CommonRequestBody commonRequestBody = new CommonRequestBody(requestBody, iUploadCallBack);
            Request build = getInstance().addHeader(new Request.Builder().url(str).method("POST", commonRequestBody), null).build();
            Response doSync = BaseCall.getInstanse().doSync(build);
            String str2 = new BaseResponse(doSync).getResponseBodyToString();
            AppMethodBeat.o(39838);
            return str2;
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

    /**
     * With no callback and no parser, the response is discarded; only the request itself matters.
     */
    public static void pingUrl(String str) {
        AppMethodBeat.i(39840);
        baseGetRequest(str, null, null, null);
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
                // This parser always returns null, so a successful call delivers null to the
                // callback.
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
     * overrides str. "page" is always set, and becomes null when pageId is absent. Example:
     * {pageId=2, pageSize=20} gives {track_base_url=str, pageId=2, pageSize=20, page=2, count=20}.
     * map must not be null.
     */
    protected static Map<String, String> mainAppToOpenSDKParams(Map<String, String> map, String str) {
        AppMethodBeat.i(39845);
        Map hashMap = new HashMap();
        hashMap.put("track_base_url", str);
        hashMap.putAll(map);
        hashMap.put("page", map.get("pageId"));
        if (map.containsKey("pageSize")) {
            hashMap.put("count", map.get("pageSize"));
        }
        AppMethodBeat.o(39845);
        return hashMap;
    }

    /**
     * This mutates map in place and reverses mainAppToOpenSDKParams. Example: {page=3, pageId=2,
     * count=20, pageSize=20} becomes {pageId=3, pageSize=20}. If pageId is present but page is
     * not, pageId ends up null.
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
                // getJSONArray throws JSONException when "data" is missing or is not an array.
                // Each element is passed to TrackM as its string form.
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
     * A negative level means "use the download service's setting", and 100 means "choose by
     * network": 1 on WIFI, 0 otherwise. The two checks run in order, so -1 with a service level of
     * 100 still resolves to 0 or 1. mContext must be set before this is called.
     */
    public static int getRealTrackQuality(int i) {
        AppMethodBeat.i(39851);
        if (i < 0) {
            i = ServiceManager.Holder.getInstance().getService(IDownloadService.class).getTrackQualityLevel();
        }
        if (100 == i) {
            i = "WIFI".equals(NetworkUtil.getNetworkType(mContext)) ? 1 : 0;
        }
        AppMethodBeat.o(39851);
        return i;
    }

    /**
     * This method is synchronous and returns silently for a null track. A missing announcer sends
     * uid "0".
     */
    public static void getDownloadTrackInfoSyn(Track track) throws Exception {
        AppMethodBeat.i(39852);
        if (track == null) {
            AppMethodBeat.o(39852);
            return;
        }
        long j;
        Map hashMap = new HashMap();
        StringBuilder append = new StringBuilder();
        if (track.getAnnouncer() == null) {
            j = 0;
        } else {
            j = track.getAnnouncer().getAnnouncerId();
        }
        hashMap.put("uid", append.append(j).toString());
        hashMap.put("trackId", "" + track.getDataId());
        // The level is resolved by getRealTrackQuality before sending, so the server receives 0 or
        // 1 in place of 100.
        hashMap.put("trackQualityLevel", String.valueOf(getRealTrackQuality(track.getTrackQualityLevel())));
        hashMap.put("device", "android");
        try {
            UrlConfig.getInstance();
            Request.Builder urlGet = BaseBuilder.urlGet(UrlConfig.getDownloadTrackInfoUrl((String) hashMap.get("uid"), (String) hashMap.get("trackId")), hashMap);
            Request build = getInstance().addHeader(urlGet, new HashMap()).build();
            try {
                BaseResponse baseResponse = new BaseResponse(BaseCall.getInstanse().doSync(build));
                String responseBodyToString = baseResponse.getResponseBodyToString();
                Track parseTrackByGetDownloadInfo = TrackM.parseTrackByGetDownloadInfo(track, responseBodyToString);
                // The response counts as invalid if parsing fails or if album or announcer is
                // missing or has id 0. The server's "msg" is logged when present, and the raw body
                // is thrown as the exception message. If the body is not JSON, new JSONObject
                // throws first and that exception propagates instead.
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

    public static <T> void basePostRequest(String str, Map<String, String> map, IDataCallBack<T> iDataCallBack, ResponseParser<T> responseParser) {
        AppMethodBeat.i(39853);
        basePostRequest(str, map, iDataCallBack, responseParser, null);
        AppMethodBeat.o(39853);
    }

    /**
     * This variant sends the body alone with null params. An empty or null body falls back to a
     * form post of null params.
     */
    public static <T> void basePostRequestWithStr(String str, String body, IDataCallBack<T> iDataCallBack, ResponseParser<T> responseParser) {
        AppMethodBeat.i(39854);
        basePostRequest(str, null, iDataCallBack, responseParser, body);
        AppMethodBeat.o(39854);
    }

    public static <T> void basePostRequestWithStr(String str, Map<String, String> map, String body, IDataCallBack<T> iDataCallBack,
            ResponseParser<T> responseParser) {
        AppMethodBeat.i(39855);
        basePostRequest(str, map, iDataCallBack, responseParser, body);
        AppMethodBeat.o(39855);
    }

    public static <T> void basePostRequest(String str, Map<String, String> map, IDataCallBack<T> iDataCallBack, ResponseParser<T> responseParser,
            String body, int retryTimes) {
        AppMethodBeat.i(39856);
        // "application/json" takes effect only when body is non-empty, because an empty body uses
        // the form-post path.
        basePostRequest(str, map, iDataCallBack, responseParser, body, retryTimes, "application/json");
        AppMethodBeat.o(39856);
    }

    public static <T> void basePostRequest(String str, Map<String, String> map, IDataCallBack<T> iDataCallBack, ResponseParser<T> responseParser,
            String body, int retryTimes, String contentType) {
        AppMethodBeat.i(39857);
        // This overload passes no extra headers and always validates the URL length.
        basePostRequest(str, map, iDataCallBack, responseParser, body, retryTimes, contentType, null, true);
        AppMethodBeat.o(39857);
    }

    public static <T> void basePostRequest(String url, Map<String, String> params, IDataCallBack<T> primaryCallBack, ResponseParser<T> responseParser,
            String body, int retryTimes, String contentType, Map<String, String> headers, boolean checkUrl) {
        AppMethodBeat.i(39858);
        // When checkUrl is true and checkUrlValid rejects the url, nothing is queued. The caller
        // hears of it only through error 1015 posted via delivery, and hears nothing at all if
        // primaryCallBack is null.
        if (checkUrl && !checkUrlValid(url)) {
            if (primaryCallBack != null) {
                delivery.postError(1015, "请求失败，URL 超过" + BaseBuilder.URL_MAX_LENGTH + "b", primaryCallBack);
            }
            AppMethodBeat.o(39858);
            return;
        }
        // The request is built and sent on mExecutorService, so this method returns before any
        // network work starts. Results reach the caller only through primaryCallBack.
        Runnable task = new PostRequestTask<>(url, params, primaryCallBack, responseParser, body, retryTimes, contentType, headers);
        mExecutorService.execute(task);
        AppMethodBeat.o(39858);
    }
}
