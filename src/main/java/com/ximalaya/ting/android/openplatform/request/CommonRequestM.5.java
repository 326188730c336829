package com.ximalaya.ting.android.openplatform.request;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.util.GsonUtils;
import com.ximalaya.ting.android.openplatform.util.SignUtils;
import com.ximalaya.ting.android.openplatform.model.AlbumM;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.httputil.util.BASE64Encoder;
import com.ximalaya.ting.android.upload.http.UploadClient;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.zip.GZIPOutputStream;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 内部通用请求
 */
public class CommonRequestM implements UploadClient.HeaderSetter {
	/**
	 * The gzip methods use delivery and mExecutorService without a null check, so both must be set
	 * before any of them is called.
	 */
	protected static ExecutorDeliveryM delivery;
    private static ExecutorService mExecutorService;

	/**
	 * The holder class is initialised on its first use, so the instance is created lazily and only
	 * once, under the JVM's class-initialisation locking.
	 */
	static final class SingletonHolder {
        private static final CommonRequestM instance;

        static {
            AppMethodBeat.i(40647);
            instance = new CommonRequestM();
            AppMethodBeat.o(40647);
        }
    }
	
	public interface ResponseParser<T>{
		T success(String response) throws Exception;
	}

	/**
	 * This uses BaseCall.DEFAULT_TIMEOUT. Callers needing another timeout use the overload
	 * directly.
	 */
	public static <T> void basePostRequest(String url, Map<String, String> params, IDataCallBack<T> callback, final ResponseParser<T> parser,String content) {
		AppMethodBeat.i(39859);
		basePostRequest(url,params,callback,parser,content,BaseCall.DEFAULT_TIMEOUT);
		AppMethodBeat.o(39859);
	}
	
	/**
	 * The params travel only as the JSON body; the POST itself passes null params. The request is
	 * issued from inside the JSON callback.
	 */
	public static <T> void basePostRequestParmasToJson(final String url, Map<String, String> params, final IDataCallBack<T> callback,final ResponseParser<T> parser) {
		AppMethodBeat.i(39860);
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
	
	/**
	 * This blocks the calling thread. It returns null if the call throws or the body cannot be
	 * read. Only a XimalayaException raised while building the request reaches the caller. The
	 * same params form the JSON body and are also passed to addHeader.
	 */
	public static String basePostRequestParamsToJsonSync(String url,Map<String,String> params) throws XimalayaException{
		AppMethodBeat.i(39861);
		String json = new Gson().toJson(params);
		Request okRequest = null;
		try {
			Request.Builder okBuilder = BaseBuilder.urlPost(url,json,"application/json");
			okRequest = getInstance().addHeader(okBuilder,params,url).build();
			Response okResponse = null;
			try {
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
		if (TextUtils.isEmpty(content)) {
			if (callback != null) {
				callback.onError(BaseCall.ERROR_CODE_DEFALUT, "upload string cannot be null");
			}
			AppMethodBeat.o(39862);
			return;
		}

		// Empty or null content is rejected on the calling thread before anything is queued. In
		// that case onError is called directly, and a null callback is allowed.
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				AppMethodBeat.i(40223);
				try {
					Request okRequest;
					ByteArrayOutputStream bos = null;
					try {
						byte[] bytes;
						// StandardCharsets exists only from KITKAT onward. Both branches produce
						// the same UTF-8 bytes.
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
							bytes = content.getBytes(StandardCharsets.UTF_8);
						} else {
							bytes = content.getBytes("UTF-8");
						}
						bos = new ByteArrayOutputStream();
						GZIPOutputStream gos;
						gos =new GZIPOutputStream(bos);
						gos.write(bytes);
						// The gzip stream must be closed before bos.toByteArray() is read. Closing
						// writes the gzip trailer, and reading earlier would give a truncated body
						// the server cannot decompress.
						gos.close();
						Request.Builder okBuilder = BaseBuilder.urlGzipedPost(url, bos.toByteArray(), "application/json");
						okRequest = getInstance().addHeader(okBuilder,null).a("Content-Encoding", "gzip").a("Transfer-Encoding", "chunked").build();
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
					// This runs on the executor thread and outside the inner try, so its own
					// exceptions are not handled by the catches above.
					executeRequest(okRequest, url, null, callback, parser, BaseCall.DEFAULT_TIMEOUT);
				} finally {
					AppMethodBeat.o(40223);
				}
			}
		});
		AppMethodBeat.o(39862);
	}

	/**
	 * This runs entirely on the calling thread. Unlike the async variant, an empty content is
	 * reported through delivery.
	 */
	public static <T> void basePostRequestWithGzipedStrSync(final String url, final String content, final IDataCallBack<T> callback, final ResponseParser<T> parser) {
		AppMethodBeat.i(39863);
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
			okRequest = getInstance().addHeader(okBuilder,null,url).a("Content-Encoding", "gzip").a("Transfer-Encoding", "chunked").build();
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
						// The caller's params map is written to here, so it must be non-null and
						// mutable. sendDataTime stays in it after the request is built.
						String sendDataTime = System.currentTimeMillis() + "";
						params.put("sendDataTime", sendDataTime);
						// the compressed payload takes part in the signature, but is not sent as a parameter
						params.put("data", BASE64Encoder.encode(bos.toByteArray()));
						SignUtils.sign(params);
						params.remove("data");
						Request.Builder okBuilder = BaseBuilder.urlGzipedPost(url, bos.toByteArray(), "application/json");
						okRequest = getInstance().addHeader(okBuilder,null).a("Content-Encoding", "gzip").a("Transfer-Encoding", "chunked").build();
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
					executeRequest(okRequest, url, null, callback, parser, BaseCall.DEFAULT_TIMEOUT);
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
		// Appending "/ts-" plus the current milliseconds makes every request URL distinct, even
		// for identical params.
		baseGetRequest(url + "/ts-" + System.currentTimeMillis(), params, callback, new ResponseParser() {
			@Override
			public Object success(String response) throws Exception {
				AppMethodBeat.i(40392);
				// An empty response yields a null result instead of a JSON parse exception.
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

	/**
	 * This delegates with the flag set to false.
	 */
	public static void getAlbumSimpleInfo(Map<String, String> params, final IDataCallBack<AlbumM> callback) {
		AppMethodBeat.i(39867);
		getAlbumSimpleInfo(params,callback,false);
		AppMethodBeat.o(39867);
	}

}
