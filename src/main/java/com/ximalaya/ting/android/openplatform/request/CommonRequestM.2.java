package com.ximalaya.ting.android.openplatform.request;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.model.AlbumM;
import com.ximalaya.ting.android.openplatform.model.TrackM;
import com.ximalaya.ting.android.openplatform.view.DialogBuilder;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.upload.http.UploadClient;
import com.ximalaya.ting.android.xmutil.Logger2;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.q;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc:
 * 该类对Okhttp 封装的工具类，单例对象。
 */
public class CommonRequestM implements UploadClient.HeaderSetter{

    /**
     * Used without null checks by every callback path, so it must be assigned before any request
     * completes.
     */
    protected static ExecutorDeliveryM delivery;

    public interface ResponseParser<T> {
        T success(String response) throws Exception;
    }

    /**
     * Holder idiom: the instance is created when this class is first initialized, which the JVM
     * does once and thread-safely.
     */
    static final class SingletonHolder {
        private static final CommonRequestM instance = new CommonRequestM();
    }

    public static void pingInmobi(String url,String userAgent) {
        q.a_2 builder = new q.a_2();

        // The user agent is URL-encoded before it goes into a header, so spaces become '+'.
        Request request = new Request.Builder()
                .removeHeader("User-Agent")
                .b("User-Agent", URLEncoder.encode(userAgent))
                .url(url)
                .method("POST", builder.a())
                .build();

        // No callback is given, so the response is neither read nor reported.
        BaseCall.getInstanse().doAsync(request, null);
    }

    /**
     * The body is returned unparsed, but a JSON body with a nonzero "ret" still goes to onError
     * instead.
     */
    public static <T> void getJsonData(String url, final IDataCallBack<String> back) {
        baseGetRequest(url, null, back, new ResponseParser<String>() {

            @Override
            public String success(String response) throws Exception {
                return response;
            }
        });
    }

    public static <T> void getRecordFocusImage(String url, final IDataCallBack<String> back) {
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
        Response response = null;
        try {
            // The caller owns the returned Response and must close it. Null means the call threw.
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
        try {
            Request.Builder urlGet = BaseBuilder.urlGet(url, params);
            Request request = CommonRequestM.getInstance().addHeader(urlGet, null, url).build();

            Response response = BaseCall.getInstanse().doSync(request);
            if (response != null) {
                BaseResponse baseResponse = new BaseResponse(response);
                return baseResponse.getResponseBodyToString();
            }
        } catch (XimalayaException e) {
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
            Request.Builder put = BaseBuilder.urlPut(url, params);
            // The same params feed both the PUT body and the header builder.
            Request request = CommonRequestM.getInstance().addHeader(put, params, url).build();

            doAsync(request, url, params, back, parser, BaseCall.DEFAULT_TIMEOUT);
        } catch (XimalayaException e) {
            if (back != null) {
                back.onError(e.getErrorCode(), e.getMessage());
            }
        }

    }

    /**
     * doAsync
     */
    private static <T> void doAsync(final Request request, final String url, final Map<String, String> params, final IDataCallBack<T> back, final ResponseParser<T> parser1, int timeOut) {
        doAsync(request, url, params, back, parser1, null, timeOut);
    }

    /**
     * doAsync
     */
    private static <T> void doAsync(Request request, final String url, final Map<String, String> params, final IDataCallBack<T> back, final ResponseParser<T> parser, final String localPath, int timeOut) {
        BaseCall.getInstanse().doAsync(request, new IHttpCallBack() {

            @Override
            public void onResponse(Response response) {
                // With no callback the body is never read, so the response is closed here to
                // release the connection.
                if (back == null) {
                    response.close();
                    return;
                }
                BaseResponse baseResponse = new BaseResponse(response);
                String json = "";
                try {
                    json = baseResponse.getResponseBodyToString();
                } catch (Exception e) {
                    Logger2.log("XIMALAYASDK", "response json str:" + json);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);

                    int ret = jsonObject.optInt("ret", -1);

                    // A body that has no "ret" field counts as success; only a present, nonzero
                    // "ret" is reported as an error, with "msg" as the text.
                    if (jsonObject.has("ret") && ret != 0) {
                        delivery.deliverError(ret, jsonObject.optString("msg", "网络请求失败"), back);
                        return;
                    }

                    if (parser != null) {
                        delivery.deliverSuccess(back, parser.success(json), response.f);
                    }
                } catch (Exception e) {
                    // Reached when the body is not a JSON object (or the parser threw), so the raw
                    // body goes to the parser once more for endpoints that answer in another
                    // format.
                    try {
                        e.printStackTrace();
                        //如果请求的地址 不是标准数据类型
                        delivery.deliverSuccess(back, parser.success(json), response.f);
                    } catch (Exception te) {
                        Logger2.log("XIMALAYASDK", "response json str:" + json);
                    }
                }
            }

            @Override
            public void onFailure(int code, String errMessage) {
                onFailureHandle(code, errMessage, url, params, back, parser, true);
            }
        }, timeOut);
    }

    /**
     * doSync
     */
    private static <T> void doSync(Request request, final String url, final Map<String, String> params, final IDataCallBack<T> back, final ResponseParser<T> parser, final String localPath, int timeOut) {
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

                        // requestErrorDoSomething returns false on every path, so the "ret" check
                        // below still runs after any dialog has been scheduled.
                        if (!requestErrorDoSomething(jsonObject, url, params, back, parser, true, localPath)) {
                            int ret = jsonObject.optInt("ret", -1);

                            if (jsonObject.has("ret") && ret != 0) {
                                delivery.deliverError(ret, jsonObject.optString("msg", "网络请求失败"), back);
                                return;
                            }

                            if (parser != null) {
                                delivery.deliverSuccess(back, parser.success(json), response.f);
                            }
                        }
                        return;
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                            //如果请求的地址 不是标准数据类型
                            delivery.deliverSuccess(back, parser.success(json), response.f);
                            return;
                        } catch (Exception e1) {
                            error = e1;
                        }
                    }
                }

                Logger2.log("XIMALAYASDK", "response json str:" + json);
                // Reached only when reading the body or both parse attempts failed. The exception
                // text is shown in debug builds only; users get a generic message.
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
        }, timeOut);
    }


    /**
     * onFailureHandle
     */
    public static <T> void onFailureHandle(final int code, String errMessage, final String url, final Map<String, String> params, final IDataCallBack<T> back, final ResponseParser<T> parser, final boolean asc) {
        // An empty failure message is replaced by a generic one, so callers never get an empty
        // error text.
        if (TextUtils.isEmpty(errMessage)) {
            delivery.deliverError(code, "网络请求失败", back);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(errMessage);

            // Error bodies that are JSON but carry neither "ret" nor "alert" are passed on
            // verbatim.
            if (!jsonObject.has("ret") && !jsonObject.has("alert")) {
                delivery.deliverError(code, errMessage, back);
                return;
            }

            // "ret" from the error body takes priority over the transport code. For example, code
            // 500 with {"ret":3,"msg":"x"} reports 3, while {"alert":{...}} alone keeps 500.
            int errorCode = jsonObject.has("ret") ? jsonObject.optInt("ret", BaseCall.ERROR_CODE_DEFALUT) : code;

            try {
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
        if (jsonObject == null) return false;

        final Activity topActivity = OpenPlatform.getCurrentActivity();
        // Shows no dialog when there is no current activity or it is finishing, since a dialog
        // cannot be attached to it.
        if (topActivity == null || topActivity.isFinishing()) {
            return false;
        }

        int ret = -1;
        if (jsonObject.has("ret")) {
            ret = jsonObject.optInt("ret");//optInt("ret", -1)缺少ret的情况，使ret=-1
        }

        if (jsonObject.has("alert")) {
            RequestError requestError = null;
            try {
                requestError = new Gson().fromJson(jsonObject.optString("alert"), RequestError.class);
            } catch (JsonSyntaxException errer) {
                errer.printStackTrace();
            }

            if (requestError != null) {
                // "alter" is matched ignoring case, but "confirm" only matches exactly.
                if ("alter".equalsIgnoreCase(requestError.getType()) || "confirm".equals(requestError.getType())) {
                    final RequestError finalRequestError = requestError;
                    // Callers run on network threads, so the dialog is built and shown on the UI
                    // thread.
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

                            // The two-button confirm layout is used only when there is confirm
                            // text and a cancel button with text. Any other case uses the
                            // single-button warning layout.
                            if (showButtonCount == 2) {
                                dialogBuilder.setEvnetName("dialog_builder_show_confirm");
                                dialogBuilder.show();
                                dialogBuilder.setupOkButton();
                                dialogBuilder.setupCancelButton(true);
                                dialogBuilder.hideNeutralButton();
                                dialogBuilder.setButtonSeparators(1);
                            } else {
                                dialogBuilder.setEvnetName("dialog_builder_show_warning");
                                dialogBuilder.show();
                                dialogBuilder.hideNeutralButton();
                                dialogBuilder.setupCancelButton(false);
                                dialogBuilder.setupOkButton();
                                if (dialogBuilder.getContentView() != null) {
                                    dialogBuilder.getContentView().findViewById(R.id.ok_btn).setBackgroundResource(R.drawable.framework_round_bottom_btn_bg_selector);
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

        String from = params.get("url_from");
        // For "0" and "2" the mobile endpoints expect pageId and pageSize, so the caller's map is
        // renamed in place. A missing "page" or "count" is stored as null.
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
            // Builds path segments in a fixed order, for example albumId 123, isAsc true, page 1,
            // count 20 gives "/123/true/1/20".
            builder.append("/").append(params.get("albumId"));
            builder.append("/").append(params.get("isAsc"));
            builder.append("/").append(params.get("page"));
            builder.append("/").append(params.get("count"));
        }

        final Map<String, String> trackParams = new HashMap<>();
        UrlConfig.init();
        // Put before putAll, so a caller-supplied "track_base_url" overrides this one.
        trackParams.put("track_base_url", UrlConfig.getTrackBaseUrl());
        // The copy is taken after the renaming above, so it holds pageId and pageSize for the
        // mobile endpoints.
        trackParams.putAll(params);

        baseGetRequest(builder.toString(), params, back, new ResponseParser<AlbumM>() {

            @Override
            public AlbumM success(String response) throws Exception {

                JSONObject jsonObject = new JSONObject(response);
                AlbumM album = null;
                // Returns null when the body has no "album" field. Tracks are parsed only when an
                // album exists.
                if (jsonObject.has("album")) {
                    album = new AlbumM(jsonObject.optString("album"));
                }

                if (jsonObject.has("tracks") && album != null) {
                    album.parseTracks(jsonObject.optJSONObject("tracks"), false);

                    if (album.getCommonTrackList() != null) {
                        trackParams.put("total_page", String.valueOf(album.getCommonTrackList().getTotalPage()));
                        // Restores page and count names, so the track list params use the same
                        // keys whichever endpoint served the page.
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
        baseGetRequest(UrlConfig.getTrackInfoUrl(), params, back, new ResponseParser<TrackM>() {

            @Override
            public TrackM success(String response) throws Exception {
                return parseTrackInfo(response);
            }
        });
    }

}
