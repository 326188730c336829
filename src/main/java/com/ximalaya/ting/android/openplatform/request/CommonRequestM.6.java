package com.ximalaya.ting.android.openplatform.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.model.AlbumM;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.httputil.util.Util;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.upload.http.UploadClient;
import com.ximalaya.ting.android.xmutil.Logger2;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CommonRequestM implements UploadClient.HeaderSetter {
    /**
     * Holds the application context once getContext() has fetched it; it stays null until the
     * first getContext() call that gets a non-null value.
     */
    protected static Context mContext;


    /**
     * Turns a raw response body into the callback's type. It may throw, for example JSONException
     * on a malformed body.
     */
    public interface ResponseParser<T> {
        T success(String response) throws Exception;
    }

    // Lazily created singleton instance
    static final class SingletonHolder {
        /**
         * The JVM initializes a class only once, so this instance is built exactly once, on first
         * access, without extra locking.
         */
        private static final CommonRequestM INSTANCE;

        static {
            AppMethodBeat.i(40647);
            INSTANCE = new CommonRequestM();
            AppMethodBeat.o(40647);
        }
    }

    /**
     * When useV1Url is false, the paid-info path gets "/ts-" plus the current millis appended,
     * e.g. ".../mobile/album/paid/info/ts-123456", so no two calls share a URL.
     */
    public static void getAlbumSimpleInfo(Map<String, String> params, final IDataCallBack<AlbumM> callback, boolean useV1Url) {
        AppMethodBeat.i(39868);
        String url;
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
                // An empty body yields a null AlbumM rather than a parse exception.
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

    /**
     * Caches OpenPlatform.getApplication() on first use. If that returns null, every later call
     * asks again.
     */
    public static Context getContext() {
        AppMethodBeat.i(39869);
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
        // With isDownload false, the quality level of 0 is never sent.
        getVideoInfo(track, videoId, false, 0, callback);
        AppMethodBeat.o(39870);
    }

    public static void getVideoInfo(final Track track, long videoId, boolean isDownload, int videoQualityLevel, final IDataCallBack<String[]> callback) {
        AppMethodBeat.i(39871);
        Map<String, String> params = new HashMap();
        params.put("device", "android");
        // Download-only parameters are added just when isDownload is true.
        if (isDownload) {
            params.put("isDownload", String.valueOf(isDownload));
            params.put("videoQualityLevel", String.valueOf(videoQualityLevel));
        }
        final IDataCallBack<String> dataCallBack = new IDataCallBack<String>() {
            @Override
            public void onSuccess(String jsonResult) {
                AppMethodBeat.i(40604);
                // Goes through this wrapper's onError, which forwards to the caller's callback.
                if (jsonResult == null) {
                    onError(BaseCall.ERROR_CODE_DEFALUT, "updateAnswerTrackForPlay return result be null");
                    AppMethodBeat.o(40604);
                    return;
                }
                int ret = 0;
                // Any exception in this block is caught below and reported through
                // callback.onError with ERROR_CODE_DEFALUT. That includes the empty-URL
                // RuntimeException and anything thrown by callback.onSuccess.
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    ret = jsonObject.optInt("ret");
                    if (ret == 0) {
                        String realUrl = CommonRequestM.parseChargeJsonAndGetUrl(track, jsonObject, true);
                        if (TextUtils.isEmpty(realUrl)) {
                            RuntimeException runtimeException = new RuntimeException("realUrl zan error");
                            AppMethodBeat.o(40604);
                            throw runtimeException;
                        }
                        // Element 0 is the resolved play URL and element 1 is the untouched JSON
                        // body.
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
        // The parser passes the body through unchanged; ret handling and URL building happen in
        // the callback above.
        baseGetRequest(UrlConfig.getVideoInfoUrl(videoId), params, dataCallBack, new ResponseParser<String>() {
            @Override
            public String success(String response) throws Exception {
                return response;
            }
        });
        AppMethodBeat.o(39871);
    }



    /**
     * Builds the charged play/download URL from the response fields and writes the results into
     * track when it is non-null. The "sampleDuration" key wins over "sample_duration" when both
     * are present.
     */
    protected static String parseChargeJsonAndGetUrl(Track track, JSONObject jsonObject, boolean isVideo) throws Exception {
        AppMethodBeat.i(39872);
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
        // The snake_case keys are the ones the anti-leech URL builders read and remove.
        Map<String, String> dicMap = new HashMap();
        dicMap.put("file_id", fileId);
        dicMap.put("ep", ep);
        dicMap.put("duration", duration);
        dicMap.put("api_version", apiVersion);
        String domain = jsonObject.optString("domain");
        dicMap.put("domain", domain);
        // If this yields null, the StringBuilder constructor throws NullPointerException, which
        // propagates to the caller.
        String preFixUrl = getAntiLeechUrl(dicMap);
        StringBuilder playUrl = new StringBuilder(preFixUrl);
        // totalLength is appended only for a non-empty prefix containing "preview" and a non-empty
        // totalLength, e.g. "...preview...?x=y&totalLength=2048&is_charge=true".
        if (!(TextUtils.isEmpty(preFixUrl) || TextUtils.isEmpty(totalLength) || !preFixUrl.contains("preview"))) {
            playUrl.append("&totalLength=").append(totalLength);
        }
        playUrl.append("&").append("is_charge").append("=true");
        String url = playUrl.toString();
        if (track != null) {
            // Video URLs go to the download field; audio sets both m4a fields to the same URL.
            if (isVideo) {
                track.setVideoDownloadUrl(url);
            } else {
                track.setPlayUrl64M4a(url);
                track.setPlayUrl24M4a(url);
            }
            // An empty or non-numeric "duration" throws NumberFormatException here, but only when
            // track is non-null. A zero or negative duration leaves the track's duration
            // untouched.
            int durationInt = Integer.valueOf(duration).intValue();
            if (durationInt > 0) {
                track.setDuration(durationInt);
            }
        }
        AppMethodBeat.o(39872);
        return url;
    }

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
        return url;
    }



    /**
     * Consumes the caller's map. The known keys are removed, then the map is cleared and refilled
     * as the query parameters, so the caller sees the token map afterwards. A null map throws in
     * debug builds and returns null otherwise.
     */
    public static String getWeikeAntiLeechUrl(Map<String, String> specificParams) {
        AppMethodBeat.i(39874);
        if (specificParams == null) {
            if (ConstantsOpenSdk.isDebug) {
                RuntimeException runtimeException = new RuntimeException("getAntiLeechUrl specificParams == null(getAntiLeechUrl func)");
                AppMethodBeat.o(39874);
                throw runtimeException;
            }
            Logger2.log((Object)"getAntiLeechUrl specificParams == null(getAntiLeechUrl func)");
            AppMethodBeat.o(39874);
            return null;
        }
        String fileId = specificParams.remove("file_id");
        String ep = specificParams.remove("ep");
        specificParams.remove("sample_length");
        String duration = specificParams.remove("duration");
        String apiVersion = specificParams.remove("api_version");
        String domain = specificParams.remove("domain");
        // With no domain the default download host is used; otherwise the result is domain +
        // "/download/".
        String url = TextUtils.isEmpty(domain) ? UrlConfig.getDefaultDownloadHostName() : domain + "/download/";
        if (TextUtils.isEmpty(fileId)) {
            Logger2.log((Object)"getAntiLeechUrl specificParams fileId is null");
            AppMethodBeat.o(39874);
            return null;
        }
        String decryptStr;
        // The return value is discarded; the call only fills mContext.
        getContext();
        // fileId is Base64-decoded with flags 0 (DEFAULT) and then decrypted, before ep is
        // checked.
        byte[] encryptStr = EncryptUtil.getInstance().decrypt(Base64.decode(fileId, 0));
        // StandardCharsets is available from API 19; older devices use the charset name and its
        // checked exception.
        if (Build.VERSION.SDK_INT >= 19) {
            decryptStr = new String(encryptStr, StandardCharsets.UTF_8).trim();
        } else {
            try {
                decryptStr = new String(encryptStr, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                decryptStr = "";
            }
        }
        Logger2.log((Object)("encryptStr xxx result:" + decryptStr));
        if (TextUtils.isEmpty(ep)) {
            Logger2.log((Object)"getAntiLeechUrl specificParams no ep");
            AppMethodBeat.o(39874);
            return null;
        }
        getContext();
        String deEp = EncryptUtil.getInstance().decryptString(ep).trim();
        if (TextUtils.isEmpty(deEp)) {
            Logger2.log((Object)"getAntiLeechUrl specificParams ep decode fail");
            AppMethodBeat.o(39874);
            return null;
        }
        // The decrypted ep must have exactly four dash-separated parts in the order buy_key, sign,
        // token, timestamp. For example, "k-s-t-9" gives buy_key=k, sign=s, token=t, timestamp=9.
        String[] deEps = deEp.split("-");
        if (deEps.length != 4) {
            Logger2.log((Object)("getAntiLeechUrl specificParams ep decode fail length error deEp:" + deEp));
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
        // Shape: host + apiVersion + "/" + decrypted file path + "?" + encoded token query.
        result.append(url).append(apiVersion).append("/").append(decryptStr).append("?").append(Util.ConvertMap2HttpParams(Util.encoderName(token)));
        Logger2.log((Object)("encryptStr url:" + result));
        decryptStr = result.toString();
        AppMethodBeat.o(39874);
        return decryptStr;
    }



    public static String getChargeDownloadUrl(final Map<String, String> params, Track track) throws Exception {
        AppMethodBeat.i(39875);
        String chargeDownloadUrl = getChargeDownloadUrl(params, track, false);
        AppMethodBeat.o(39875);
        return chargeDownloadUrl;
    }

    /**
     * A null params returns "" without a request. track must be non-null. params also serves as an
     * output: albumId, totalLength, highestQualityLevel, downloadQualityLevel and authorizedType
     * are written into it after the response.
     */
    public static String getChargeDownloadUrl(final Map<String, String> params, final Track track, boolean isVideo) throws Exception {
        AppMethodBeat.i(39876);
        String downloadUrl = "";
        if (params == null) {
            AppMethodBeat.o(39876);
            return downloadUrl;
        }
        // The "/ts-" millis suffix makes each request URL distinct.
        String url = UrlConfig.getChargeDownloadUrl() + track.getDataId() + "/ts-" + System.currentTimeMillis();
        int err = 0;
        try {
            params.put("device", "android");
            if (!isVideo) {
                params.put("trackQualityLevel", String.valueOf(getRealTrackQuality(track.getTrackQualityLevel())));
            }
            Request request = CommonRequestM.getInstance().addHeader(BaseBuilder.urlGet(url, params), params).build();
            Response response = BaseCall.getInstanse().doSync(request);
            if (response != null && response.a() && response.g != null) {
                String jsonResultString = response.g.g();
                if (!TextUtils.isEmpty(jsonResultString)) {
                    // albumId is added after the request is sent, so it reaches
                    // requestErrorDoSomething and the caller but not the server.
                    JSONObject jsonObject = new JSONObject(jsonResultString);
                    if (track.getAlbum() != null) {
                        params.put("albumId", "" + track.getAlbum().getAlbumId());
                    }
                    err = jsonObject.optInt("ret");
                    // If requestErrorDoSomething returns true, or ret is non-zero, nothing is
                    // parsed and "" is returned without an exception.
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
            // err still holds the parsed ret when the failure came after it was read. A ret of -1
            // or 726 is rethrown as XimalayaException; anything else rethrows the original
            // exception.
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
     * A non-zero ret returns "" silently. A missing "data" makes getString throw, and with err at
     * 0 that exception is rethrown as-is.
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
            // track must be non-null; its id is sent as the trackId query parameter.
            params.put("trackId", String.valueOf(track.getDataId()));
            Request request = CommonRequestM.getInstance().addHeader(BaseBuilder.urlGet(url, params), params).build();
            Response response = BaseCall.getInstanse().doSync(request);
            if (response != null && response.a() && response.g != null) {
                String jsonResultString = response.g.g();
                if (!TextUtils.isEmpty(jsonResultString)) {
                    JSONObject jsonObject = new JSONObject(jsonResultString);
                    err = jsonObject.optInt("ret");
                    if (err == 0) {
                        playUrl = jsonObject.getString("data");
                        // The same URL goes into both m4a fields, and only when it is non-empty.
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
     * Same flow as getChargeDownloadUrl, except that a non-zero ret not handled by
     * requestErrorDoSomething throws.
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
            if (response != null && response.a() && response.g != null) {
                String jsonResultString = response.g.g();
                if (!TextUtils.isEmpty(jsonResultString)) {
                    JSONObject jsonObject = new JSONObject(jsonResultString);
                    if (track.getAlbum() != null) {
                        params.put("albumId", "" + track.getAlbum().getAlbumId());
                    }
                    err = jsonObject.optInt("ret");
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
                            // This is caught by the catch below. A ret of -1 or 726 is replaced by
                            // an exception with a message; any other code is rethrown with the
                            // empty message.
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
}
