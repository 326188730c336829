package com.ximalaya.ting.android.openplatform.request;

import android.text.TextUtils;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.model.TrackM;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequestBody;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.datatrasfer.IUploadCallBack;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.upload.http.UploadClient;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonRequestM implements UploadClient.HeaderSetter {
	/**
	 * Must be assigned before getImageBytesByUrl, updataHead or uploadImage runs, since their
	 * callbacks dereference it without a check.
	 */
	protected static ExecutorDeliveryM delivery;

	/**
	 * 批量获取声音基本信息
	 */
	public static void getTrackInfoListDetail(Map<String, String> params, IDataCallBack<List<Track>> callback){
		// Called only for its side effect; the returned instance is discarded before the static
		// host getters are used.
		UrlConfig.getInstance();
		// The millisecond timestamp gives every call a distinct URL path.
		baseGetRequest(UrlConfig.getServerHost() + "mobile/track/baseInfo/list/" + System.currentTimeMillis(), params, callback, new ResponseParser<List<Track>>() {
			@Override
			public List<Track> success(String response) throws Exception {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray infos=jsonObject.optJSONArray("trackInfos");
				List<Track> tracks = new ArrayList<Track>();
				if (infos != null && infos.length() > 0) {
					for (int i = 0; i < infos.length(); i++) {
						// Each element is passed to TrackM as a string, so an object element
						// arrives as its JSON text.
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
		baseGetRequest(UrlConfig.getVipHost() + "vip/check/user/ts-" + System.currentTimeMillis(), new HashMap<String, String>(), callback, new ResponseParser<Boolean>() {
			@Override
			public Boolean success(String response) throws Exception {
				try {
					JSONObject jsonObject = new JSONObject(response);
					// If "data" is missing, optJSONObject returns null and the dereference throws.
					// The catch turns that into false, so a malformed reply reads as "not VIP"
					// rather than an error.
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
			Response response=BaseCall.getInstanse().doSync(mRequest);
			String result=new BaseResponse(response).getResponseBodyToString();
			return parseToTrackMByBaseInfo(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure, network or parsing, is swallowed and shows up only as a null return.
		return null;
	}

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
		TrackM track = new TrackM(jsonObject.optString("trackInfo"));
		JSONObject albumInfo = jsonObject.optJSONObject("albumInfo");
		if (albumInfo != null) {
			track.setAutoBuy(albumInfo.optBoolean("isAutoBuy"));
			JSONObject template = albumInfo.optJSONObject("paidVoiceAlertTemplate");
			track.setVipFreeType(albumInfo.optInt("vipFreeType"));
			track.setAgeLevel(albumInfo.optInt("ageLevel"));
			if (template != null) {
				// templateId falls back to -1 when absent. The other album fields fall back to 0,
				// false or the empty string.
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
				// A non-zero ret is delivered through onSuccess as a null token, not as an error.
				if(jsonObject.optInt("ret") == 0){
					return jsonObject.optString("token");
				}
				return null;
			}
		});
	}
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
		basePostRequest(UrlConfig.getServerHost() + "mobile/pns/cb", params, callback, null);
	}

	
	private static Response follow(Map<String, String> data) throws Exception{
		UrlConfig.getInstance();
		Request.Builder bd = BaseBuilder.urlPost(UrlConfig.getFollowUrl(), data);
		Request mRequest = getInstance().addHeader(bd, data).build();
		Response response = BaseCall.getInstanse().doSync(mRequest);
		return response;
	}

	public static void getImageBytesByUrl(String url,final IDataCallBack<byte[]> callback) throws Exception{
		Request.Builder bd = BaseBuilder.urlGet(url,null);
		// Only user-agent is set; this request does not pass through addHeader.
		bd.header("user-agent", getInstance().getUserAgent());
		IHttpCallBack httpCallBack = new IHttpCallBack() {
			
			@Override
			public void onResponse(Response response) {
				// A null response reaches neither deliverSuccess nor deliverError, so the callback
				// is never invoked.
				if (response != null) {
					// 校验content-type
					try {
						String contentType = response.header("Content-Type");
						// A missing Content-Type is treated as an image. Any other type, or a
						// failure reading the body, still goes to deliverSuccess but with null
						// bytes, so callers must null-check the result rather than wait for
						// onError.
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
		// params must not be null. If it has no "trackId" key, string concatenation puts the
		// literal "null" into the path.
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
		// Adds a per-call timestamp parameter; no callback or parser is supplied.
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
		        // getInt throws when "ret" is absent, unlike optInt elsewhere, so such a body
		        // fails parsing instead of yielding false.
		        return json.getInt("ret") == 0 ? true : false;
			}
		});
	}
	
	/**
	 * The upload runs on a MyAsyncTask worker, and the raw result is then handed to delivery with
	 * an adapter that checks "ret".
	 */
	public void updataHead(final Map<String, File> params,final Map<String, String> data, final IDataCallBack<String> callback, boolean avatar){
		final String url;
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
								// A body without "ret" counts as success. Only a present, non-zero
								// ret becomes an error carrying the server's msg. A body that is
								// not valid JSON lands in the catch and reports 数据异常.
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
					// A token is returned only when ret is present and 0 and "token" exists. Every
					// other case, including bad JSON, yields null through the success path.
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

	public static String uploadFile(String fileType, Map<String, File> fileData, Map<String, String> paramsData, IUploadCallBack callback){
		UrlConfig.getInstance();
		// fileType becomes a path segment between "dtres/" and "/upload".
		String url = UrlConfig.getUploadHost() + "dtres/"+fileType+"/upload";
		try{
			RequestBody body = BaseBuilder.urlPost("application/octet-stream",fileData,paramsData);
			CommonRequestBody commonRequestBody=new CommonRequestBody(body, callback);
			Request request=getInstance().addHeader(new Request.Builder().url(url).method("POST", commonRequestBody), null).build();
			Response response=BaseCall.getInstanse().doSync(request);
			// Integer division keeps the status class: 204 gives 2 and passes, 404 gives 4 and is
			// reported. The body is still read and returned after onError, so a caller can get
			// both an error and a non-null string.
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
			// Progress and completion events from the body are discarded; only iHttpCallBack hears
			// the outcome.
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
			// Unlike the synchronous upload variants, paramsData is also passed to addHeader here.
			Request request=getInstance().addHeader(new Request.Builder().url(url).method("POST", commonRequestBody), paramsData).build();
			BaseCall.getInstanse().doAsync(request,iHttpCallBack);
		}catch (Exception e){
			// iHttpCallBack must be non-null, or this failure report itself throws.
			iHttpCallBack.onFailure(0, ConstantsOpenSdk.isDebug?e.getMessage():"数据异常");
			return;
		}
	}

	public static String uploadFileWithUrl(String url, Map<String, File> fileData, Map<String, String> paramsData, IUploadCallBack callback){
		try{
			RequestBody body = BaseBuilder.urlPost("application/octet-stream",fileData,paramsData);
			CommonRequestBody commonRequestBody=new CommonRequestBody(body, callback);
			Request request=getInstance().addHeader(new Request.Builder().url(url).method("POST", commonRequestBody), null).build();
			Response response=BaseCall.getInstanse().doSync(request);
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
		// The params argument is ignored; the request goes out with no parameters.
		baseGetRequest(UrlConfig.getServerHost() + "mobile/sync/get", null, callback, new ResponseParser<String>() {
			@Override
			public String success(String response) throws Exception {
				return response;
			}
		});
	}
	/**
	 * Turns a raw response body into the callback's type. It may throw on malformed input.
	 */
	public interface ResponseParser<T>{
		public T success(String response) throws Exception ;
	}

	/**
	 * Holder-class idiom: the JVM creates the single instance once, the first time this class is
	 * initialized.
	 */
	static final class SingletonHolder {
		private static final CommonRequestM instance = new CommonRequestM();
	}

}
