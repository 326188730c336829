/*
 * Fetches images for Picasso over OkHttp, turning Picasso's network-policy flags into OkHttp cache
 * directives and returning either a decoded Bitmap or a raw byte stream. Every request carries a
 * User-Agent built once from the app version, device model and SDK level, cached in static fields
 * shared by all instances. Requests normally go through the injected client; https requests while
 * the free-flow service is active use BaseCall's non-proxy client instead. shutdown closes the
 * client's disk cache, if it has one.
 */
package com.ximalaya.ting.android.openplatform.manager.image;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.util.freeflow.FreeFlowServiceUtil;
import com.ximalaya.ting.android.opensdk.util.FileUtilBase;
import com.ximalaya.ting.android.routeservice.service.http.HttpService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public final class OkHttpImageDownloader implements Downloader {
    /**
     * Both statics cache derived strings process-wide; an empty value means not yet computed, so a
     * failed computation is retried on the next request.
     */
    private static String versionName = "";
    private static String userAgent = "";

    private Call.Factory client;
    /**
     * Taken from the client at construction so shutdown can close it; null when the client has no
     * cache.
     */
    private okhttp3.Cache cache;
    private Context context;

    public OkHttpImageDownloader(Context context, OkHttpClient client) {
        AppMethodBeat.i(40962);
        this.client = client;
        this.cache = client.cache();
        // Only the application context is kept, so the downloader holds no Activity; without a
        // context the platform's Application is used.
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = OpenPlatform.getApplication();
        }
        AppMethodBeat.o(40962);
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        AppMethodBeat.i(40963);
        CacheControl cacheControl = null;
        // Policy 0 adds no directive and leaves OkHttp's default caching. Offline-only forces the
        // cache; otherwise each disabled Picasso flag maps to one directive, so a policy that
        // skips the disk read but allows writing yields no-cache without no-store.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }

                cacheControl = builder.build();
            }
        }
        // The URL is passed through FileUtilBase.reduceHttpsToHttp before anything else, so the
        // https check below sees the rewritten string.
        String url = FileUtilBase.reduceHttpsToHttp(OpenPlatform.getApplication(), uri.toString());
        HttpService httpService = FreeFlowServiceUtil.getFreeFlowService();

        Request.Builder requestBuilder = new Request.Builder().url(url).header("User-Agent", getUserAgent());
        if (cacheControl != null) {
            requestBuilder.cacheControl(cacheControl);
        }
        okhttp3.Response response;
        // https requests under free flow go through the client without proxy
        if (url!=null && url.startsWith("https") && httpService!=null && httpService.isUsingFreeFlow()) {
            Call call = BaseCall.getInstanse().getOkHttpClientNotProxy().newCall(requestBuilder.build());
            response = call.execute();
        } else {
            Call call =client.newCall(requestBuilder.build());
            response = call.execute();
        }

        int responseCode = response.code();
        // Any code of 300 or more fails the load; the body is closed first so the connection is
        // released, and the exception carries the code and policy back to Picasso.
        if (responseCode >= 300) {
            if (null != response.body()) {
                response.body().close();
            }

            Downloader.ResponseException responseException = new Downloader.ResponseException(responseCode + " " + response.message(), networkPolicy, responseCode);
            AppMethodBeat.o(40963);
            throw responseException;
        }

        // When this is true Picasso reports the image as loaded from disk rather than the network.
        boolean fromCache = response.cacheResponse() != null;
        ResponseBody responseBody = response.body();


        Bitmap bitmap = null;
        // GIF and WebP URLs, as judged by ImageManager.isGifOrWebp, are read fully into memory and
        // decoded here, so Picasso receives a Bitmap instead of a stream; BitmapFactory returns
        // null when the bytes cannot be decoded. Close errors are ignored because the bytes are
        // already read.
        if (ImageManager.isGifOrWebp(url)) {
            BufferedSource buffer =responseBody.source();
            byte [] data =  buffer.readByteArray();
            bitmap =BitmapFactory.decodeByteArray(data, 0, data.length);
            try{ buffer.close();}catch (Exception e){}
            Downloader.Response downloaderResponse = new Downloader.Response(bitmap, fromCache);
            AppMethodBeat.o(40963);
            return downloaderResponse;
        }

        // Other images go back as an open stream with the declared length, which OkHttp reports as
        // -1 when the server sends none; Picasso decodes from it.
        Downloader.Response downloaderResponse = new Downloader.Response(responseBody.byteStream(), fromCache, responseBody.contentLength());
        AppMethodBeat.o(40963);
        return downloaderResponse;
    }

    @Override
    public void shutdown() {
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }

    private String getVersionName() throws Exception {
        AppMethodBeat.i(40964);
        if (context == null) {
            AppMethodBeat.o(40964);
            return "";
        }
        String appVersion = "";
        if (TextUtils.isEmpty(versionName)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
                if (!TextUtils.isEmpty(versionName)) {
                    String [] versionArr = versionName.split("\\.");
                    if (versionArr != null && versionArr.length > 3) {
                        StringBuilder appVersionBuilder = null;
                        // The first pass seeds the builder with part 0 and each later pass adds a
                        // dot and the next part, giving parts 0, 1 and 2.
                        for (int i = 0; i < 3; i++) {
                            if (appVersionBuilder == null) {
                                appVersionBuilder = new StringBuilder();
                                appVersionBuilder.append(versionArr[0]);
                            } else {
                                appVersionBuilder.append(".");
                                appVersionBuilder.append(versionArr[i]);
                            }
                        }
                        versionName = appVersionBuilder.toString();
                    }
                }
            } catch (Exception ignored) {
                versionName = appVersion;
            }
        }
        String name = versionName;
        AppMethodBeat.o(40964);
        return name;
    }

    /**
     * Builds the header as ting_ followed by the version, then the model and SDK level in
     * parentheses, e.g. "ting_6.5.3(Pixel+3,Android28)" for model "Pixel 3" on API 28; the model
     * is URL-encoded, which turns spaces into '+'. Returns "" without caching when there is no
     * context.
     */
    private String getUserAgent() {
        AppMethodBeat.i(40965);
        if (this.context == null) {
            AppMethodBeat.o(40965);
            return "";
        }
        if (TextUtils.isEmpty(userAgent)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("ting_");
            try {
                stringBuilder.append(getVersionName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            stringBuilder.append("(");
            try {
                stringBuilder.append(URLEncoder.encode(android.os.Build.MODEL, "utf-8"));
            } catch (UnsupportedEncodingException ignored) {

            }
            stringBuilder.append(",").append("Android").append(android.os.Build.VERSION.SDK_INT).append(")");

            userAgent = stringBuilder.toString();
        }
        String s = userAgent;
        AppMethodBeat.o(40965);
        return s;
    }

}
