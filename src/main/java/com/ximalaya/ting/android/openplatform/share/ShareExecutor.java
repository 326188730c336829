/*
 * Builds a Bundle of share parameters for one channel and hands it, wrapped in a ShareDestContent,
 * to the OpenShareService from ServiceManager, which shares and reports to the given callback.
 * Link, news and image content each have their own entry point. Image sharing first resolves the
 * image to a local file, either from an existing absolute path, from a cache file, or from a
 * download written into the cache, and then shares it by path. Each request registers this object
 * as its lifecycle listener, so a UI listener handed back through setTencentIUIListener lands in
 * one static field shared by all instances.
 */
package com.ximalaya.ting.android.openplatform.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.AppInfo;
import com.ximalaya.ting.android.openplatform.util.CacheFileUtils;
import com.ximalaya.ting.android.openplatform.util.IoUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.shareservice.base.ISDKShareLifeCycleListener;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.android.shareservice.ShareModel.ShareDestContent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public final class ShareExecutor implements ISDKShareLifeCycleListener {

    /**
     * Static, so the listener set most recently by any instance replaces the previous one and
     * stays until it is replaced.
     */
    private static com.tencent.tauth.IUiListener tencentUiListener;

    /**
     * Maps only the exact key "qq" to 0. Every other key, including null, gives 1; for example
     * "qzone" gives 1 and "weixin" gives 1.
     */
    private static int toChannelId(String channel) {
        AppMethodBeat.i(40588);
        if ("qq".equals(channel)) {
            AppMethodBeat.o(40588);
            return 0;
        }
        AppMethodBeat.o(40588);
        return 1;
    }

    /**
     * 分享链接
     *
     * @param shareContent share content
     * @param activity     shared activity
     * @param callback     share result callback
     */
    public final void shareLink(ShareContent shareContent, Activity activity, ShareManager.ShareResultCallbackWrapper callback) {
        AppMethodBeat.i(40589);
        // This guard runs before any bundle is built. The callback must be non-null, since every
        // failure is reported through it.
        if (shareContent == null || activity == null || activity.isFinishing()) {
            callback.onShareFail(new ShareFailMsg(1, "页面已关闭"));
            AppMethodBeat.o(40589);
            return;
        }
        ShareDestContent content = new ShareDestContent(toChannelId(shareContent.channel));
        Bundle bundle = new Bundle();
        // The imageUrl key is left out entirely when the URL is empty, rather than stored as an
        // empty value.
        if (!TextUtils.isEmpty(shareContent.imageUrl)) {
            bundle.putString("imageUrl", shareContent.imageUrl);
        }
        // Music is chosen only when the type is "music" and musicUrl is non-empty. For example,
        // type "music" with an empty musicUrl falls through to req_type 1 with no audio_url.
        if ("music".equals(shareContent.type) && !TextUtils.isEmpty(shareContent.musicUrl)) {
            bundle.putInt("req_type", 2);
            bundle.putString("audio_url", shareContent.musicUrl);
        } else {
            bundle.putInt("req_type", 1);
        }
        // Concatenating with "" turns a null linkUrl into the text "null" instead of a null value.
        bundle.putString("targetUrl", shareContent.linkUrl + "");
        bundle.putString("title", shareContent.title);
        bundle.putString("summary", shareContent.content);
        bundle.putString("appName", AppInfo.getAppName(activity));
        content.setBundle(bundle);
        content.setSdkShareLifeCycleListener(this);
        ServiceManager.getInstance()
                          .getService(OpenShareService.class)
                          .share(shareContent.channel, activity, content, callback);
        AppMethodBeat.o(40589);
    }

    /**
     * 新闻分享
     *
     * @param shareContent shareContent
     * @param activity     activity
     * @param callback     shareResultCallback
     */
    public final void shareNews(ShareContent shareContent, Activity activity, ShareManager.ShareResultCallbackWrapper callback) {
        AppMethodBeat.i(40590);
        // There is no guard here, unlike shareLink: shareContent must be non-null and the activity
        // must be live when this is called.
        Bundle bundle = new Bundle();
        ShareDestContent content = new ShareDestContent(toChannelId(shareContent.channel));
        bundle.putInt("req_type", 1);
        // With a title, content becomes the summary. Without a title, content is used as the title
        // and no summary is set.
        if (!TextUtils.isEmpty(shareContent.title)) {
            bundle.putString("title", shareContent.title);
            bundle.putString("summary", shareContent.content);
        } else {
            bundle.putString("title", shareContent.content);
        }
        bundle.putString("targetUrl", shareContent.linkUrl);
        ArrayList<String> imageUrls = new ArrayList<>();
        // Only a non-empty URL that does not start with "/" is used. An empty value or a local
        // path falls back to the fixed default image, so the list always holds exactly one entry.
        if (!TextUtils.isEmpty(shareContent.imageUrl) && !shareContent.imageUrl.startsWith("/")) {
            imageUrls.add(shareContent.imageUrl);
        } else {
            imageUrls.add("http://static.cdn.example/css/img/common/track_640.jpg");
        }
        bundle.putStringArrayList("imageUrl", imageUrls);
        content.setBundle(bundle);
        content.setSdkShareLifeCycleListener(this);
        ServiceManager.getInstance()
                          .getService(OpenShareService.class)
                          .share(shareContent.channel, activity, content, callback);
        AppMethodBeat.o(40590);
    }

    /**
     * 图片分享
     *
     * @param shareContent shareContent
     * @param imageUrl     imageUrl
     * @param callback     shareResultCallback
     */
    public final void shareImage(ShareContent shareContent, Activity activity, String imageUrl,
                                 ShareManager.ShareResultCallbackWrapper callback) {
        AppMethodBeat.i(40591);
        // A value starting with "/" is treated as an absolute local file. It is shared directly,
        // or fails if the file is missing, and is never cached or downloaded.
        if (imageUrl.startsWith("/")) {
            if (new File(imageUrl).exists()) {
                shareLocalImage(shareContent, activity, imageUrl, callback);
                AppMethodBeat.o(40591);
            } else {
                callback.onShareFail(new ShareFailMsg(1, "文件不存在"));
                AppMethodBeat.o(40591);
            }
            return;
        }
        // The cache file lives in the directory returned by the routed ShareService's getUrl,
        // under a name CacheFileUtils derives from the URL. A repeated share of the same URL
        // therefore reuses the file without downloading it again.
        String fileName = CacheFileUtils.getCacheFileName(imageUrl);
        String cahcePath = ((com.ximalaya.ting.android.routeservice.service.share.ShareService) ServiceManager.getInstance()
                .getService(com.ximalaya.ting.android.routeservice.service.share.ShareService.class)).getUrl() + "/" + fileName;
        final File cacheFile = new File(cahcePath);
        if (cacheFile.exists()) {
            shareLocalImage(shareContent, activity, cahcePath, callback);
            AppMethodBeat.o(40591);
            return;
        }
        try {
            CommonRequestM.getImageBytesByUrl(imageUrl, new IDataCallBack<byte[]>() {
                @Override
                public final void onSuccess(byte[] response) {
                    AppMethodBeat.i(40236);
                    // The download may complete after the page has closed, so the activity is
                    // checked again before anything is written.
                    if (activity.isFinishing()) {
                        callback.onShareFail(new ShareFailMsg(1, "页面已关闭"));
                        AppMethodBeat.o(40236);
                        return;
                    }
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(cacheFile);
                        fos.write(response);
                        shareLocalImage(shareContent, activity, cahcePath, callback);
                    } catch (Exception e) {
                        IoUtil.closeQuietly(fos);
                        cacheFile.delete();
                        callback.onShareFail(new ShareFailMsg(1, "网络异常"));
                    } finally {
                        IoUtil.closeQuietly(fos);
                        AppMethodBeat.o(40236);
                    }
                }

                @Override
                public final void onError(int code, String message) {
                    AppMethodBeat.i(40235);
                    callback.onShareFail(new ShareFailMsg(1, "网络异常"));
                    AppMethodBeat.o(40235);
                }
            });
        } catch (Exception e) {
            callback.onShareFail(new ShareFailMsg(1, "网络异常"));
            AppMethodBeat.o(40591);
            return;
        }
        AppMethodBeat.o(40591);
    }

    /**
     * 分享本地的图片
     *
     * @param shareContent shareContent
     * @param imagePath    imagePath
     * @param callback     shareResultCallback
     */
    private void shareLocalImage(ShareContent shareContent, Activity activity, String imagePath, ShareManager.ShareResultCallbackWrapper callback) {
        AppMethodBeat.i(40592);
        Bundle bundle = new Bundle();
        // A local image is sent by file path under req_type 5 with a fixed app name, instead of
        // the activity's app name that shareLink uses.
        bundle.putInt("req_type", 5);
        bundle.putString("imageLocalUrl", imagePath);
        bundle.putString("appName", "示例电台");
        bundle.putInt("cflag", 2);
        ShareDestContent content = new ShareDestContent(toChannelId(shareContent.channel));
        content.setBundle(bundle);
        content.setSdkShareLifeCycleListener(this);
        ServiceManager.getInstance()
                          .getService(OpenShareService.class)
                          .share(shareContent.channel, activity, content, callback);
        AppMethodBeat.o(40592);
    }

    /**
     * Returns the listener last passed to setTencentIUIListener by any instance, or null if none
     * has been set yet.
     */
    public static com.tencent.tauth.IUiListener getTencentUiListener() {
        return tencentUiListener;
    }

    @Override
    public final void setTencentIUIListener(com.tencent.tauth.IUiListener uiListener) {
        tencentUiListener = uiListener;
    }
}
