package com.ximalaya.ting.android.openplatform.request;
import android.content.Context;
import android.text.TextUtils;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.ParamSigner;
import com.ximalaya.ting.android.openplatform.util.SignUtils;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.manager.account.UserBaseInfoModel;
import com.ximalaya.ting.android.openplatform.model.cloudhistory.CloudHistoryModel;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.upload.http.UploadClient;
import com.ximalaya.ting.android.xmutil.Logger2;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request helper that builds, signs and sends calls to the app's HTTP endpoints. Results are
 * delivered through IDataCallBack, after a ResponseParser turns the raw response body into the
 * callback's type.
 */
public class CommonRequestM implements UploadClient.HeaderSetter {

    protected static Context mContext;
    private static ExecutorService mExecutorService;

    /**
     * Holder idiom: the instance is created when SingletonHolder is first touched. JVM class
     * initialisation makes that creation happen once, even across threads.
     */
    static final class SingletonHolder {
        private static final CommonRequestM instance = new CommonRequestM();
    }

    /**
     * Turns the response body string into the value handed to the callback. It may throw, for
     * example on a body that is not JSON.
     */
    public interface ResponseParser<T> {
        T success(String result) throws Exception;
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
        // Adds the page with "&" when the URL already has a query, or "?" otherwise. For page 2,
        // "a?x=1" becomes "a?x=1&page=2" and "a" becomes "a?page=2".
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
        // Synchronous call that blocks the calling thread. The request is built outside the try,
        // so failures while building it are not caught here.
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
        // Returns silently when params is null or url is empty; the callback is not called.
        if (params == null || TextUtils.isEmpty(url)) return;
        // The return value is not used, and the same params map is then posted. Signing must
        // happen before the request is built.
        SignUtils.sign(params);
        basePostRequest(url, params, callBack, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                // The body is discarded, so a successful call passes null to the callback.
                return null;
            }
        });
    }


    public void postRequest(Map<String, String> params, String url) {
        // Fire-and-forget: there is no callback and no parser.
        basePostRequest(url, params, null, null);
    }

    /**
     * 不回调结果请求
     */
    public void getRequest(Map<String, String> params, String url) {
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
        // The same path is appended to whichever environment host is chosen.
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
        // uid and token are added only for a logged-in user. A uid of 0 is sent as an empty
        // string. The caller's map is filled in place and returned, so it must be non-null and
        // mutable.
        if (AccountManager.isLogin()) {
            cookies.put("uid", String.valueOf(AccountManager.getUid() == 0 ? "" : AccountManager.getUid()));
            cookies.put("token", (AccountManager.getInstance().getUser()).getToken());
        }
        cookies.put("device", "android");
        cookies.put("deviceId", DeviceUtil.getDeviceId(mContext));
        cookies.put("version", DeviceUtil.getVersionName(mContext));
        // channel and impl each have their own try. If one lookup fails, its key is left out and
        // the other is still added.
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
        SignUtils.sign(params);
        UrlConfig.getInstance();
        String url = UrlConfig.getHistoryHost() + "nyx/v1/history/offlineAdd/android";
        basePostRequest(url, params, largeCallback, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                // Success is reported as true whatever the body contains.
                Logger2.info("offlineRecords", String.valueOf(result));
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
        SignUtils.sign(params);
        // Logs every parameter, including whatever signing added.
        Logger2.log((Object) ("recTracktrackStatistics" + params.toString()));
        UrlConfig.getInstance();
        String url = UrlConfig.getTrackStatisticsUrl();
        basePostRequest(url, params, largeCallback, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                return parseSyncPoint(result);
            }

            // Returns -1 when the body is empty, has no "data" or no "syncPoint", or fails to
            // parse. optString turns a nested object into its JSON text. For example,
            // {"data":{"syncPoint":123}} gives "{\"syncPoint\":123}", and then 123L.
            private Long parseSyncPoint(String response) {
                long syncPoint = -1;
                try {
                    if (TextUtils.isEmpty(response)) return syncPoint;
                    JSONObject json = new JSONObject(response);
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
                // optString gives "" when access_token is absent.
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
        // The "/ts-<millis>" suffix gives each call a distinct URL.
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
                                JSONObject json = new JSONObject(data);
                                if (json.has("age")) {
                                    return json.optInt("age");
                                }
                            }
                        }
                    }
                }
                // -1 covers an empty body, a missing or non-zero "ret", no "data", or no "age".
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
        // The timestamp path segment makes each request URL distinct.
        String url = UrlConfig.getUserInfoUrl() + "/" + System.currentTimeMillis();
        baseGetRequest(url, new HashMap<String, String>(), callBack, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Unlike getUserAge, "ret" is not required here: optInt returns 0 when it is
                    // missing, so such a body counts as success.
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
        basePostRequest(BASELINK + path, params, callBack, new ResponseParser() {
            @Override
            public final Object success(String result) throws Exception {
                // Throws on a non-JSON body. A missing "ret" reads as 0 and reports true.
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

        // The endpoint is chosen by isLike. The body is the caller's JSON string, sent as is.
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
                if (json.optInt("ret") == 0) {
                    json = json.optJSONObject("data");
                    if (json != null) {
                        JSONArray jsonArray = json.optJSONArray("contentId");
                        // Entries that are not numbers become 0 through optLong. Missing "data" or
                        // "contentId", or a non-zero "ret", give an empty list rather than null.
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
        JSONObject json = new JSONObject();
        try {
            json.put("contentId", contentId);
            json.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both branches produce the same body; only the endpoint chosen in likeSound differs
        // between like and unlike.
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
        // Builds a one-id query body. For contentId 42 and type 1 it is {"contentIds":
        // [42],"type": 1}. The request key is "contentIds", while the response key read in
        // islikeSound is "contentId".
        String json = "{\"contentIds\": [" + contentId + "],\"type\": " + type + "}";
        islikeSound(json, new IDataCallBack<List<Long>>() {
            @Override
            public void onSuccess(List<Long> longs) {
                if (callback != null) {
                    // contentId is boxed to Long, so contains compares by value against the parsed
                    // ids. A null list is treated as not liked.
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
        // The signature is written into the caller's params only after signParams has been built
        // and signed. The same value is returned.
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
        basePostRequest(url, params, null, null);
    }

    public void submitRequestRunnable(final Runnable runnable) {
        // A null runnable is ignored.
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
        baseGetRequest(url, null, callBack, new ResponseParser<String>() {
            @Override
            public String success(String result) throws Exception {
                // Yields "" when the response has no "nonce"; a non-JSON body throws.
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
