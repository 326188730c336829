/*
 * Builds WeChat share messages as ShareModel.ShareMiniProgramContent and sends them through the
 * OpenShareService found in ServiceManager. content.channel serves both as the destination string
 * and, via toWxScene, to choose the scene value. shareMedia is the entry point. "link" and "music"
 * content goes to shareLink with thumbnail bytes from a download or a screen capture. Any other
 * type is decoded into content.bitmap from a local file or a download and passed to shareImage.
 * Thumbnails over 32768 bytes are compressed, and shareLink records its content in the static
 * shareParams.
 */
package com.ximalaya.ting.android.openplatform.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.BitmapUtils;
import com.ximalaya.ting.android.openplatform.util.SystemUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.shareservice.ShareModel;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLDecoder;

public final class WeChatShareHelper {

    /**
     * Public and static, and written by each shareLink call that gets past its null check. It
     * therefore holds the most recent link or music content for all callers; image shares leave it
     * alone.
     */
    public static ShareContent shareParams;

    /**
     * Encodes a full screen capture as PNG at quality 100, without the size check that
     * ShareHelper.captureScreenshot applies. It serves as the fallback thumbnail.
     */
    static byte[] captureScreenshotPng(Activity activity) {
        AppMethodBeat.i(40775);
        Bitmap bmp = SystemUtil.captureScreen(activity);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] array = baos.toByteArray();
        AppMethodBeat.o(40775);
        return array;
    }
    /**
     * Only the exact channel "weixin" maps to 0; any other channel, null included, maps to 1.
     */
    private static int toWxScene(String shareType) {
        AppMethodBeat.i(40776);
        if ("weixin".equals(shareType)) {
            AppMethodBeat.o(40776);
            return 0;
        }
        AppMethodBeat.o(40776);
        return 1;
    }

    public final void shareMedia(final ShareContent content, final Activity activity, final ShareManager.ShareResultCallbackWrapper callback) {
        AppMethodBeat.i(40777);
        // A missing or finishing activity fails at once, before any download starts.
        if (activity == null || activity.isFinishing()) {
            callback.onShareFail(new ShareFailMsg(1, ""));
            AppMethodBeat.o(40777);
        } else if (!"link".equals(content.type) && !"music".equals(content.type)) {
            try {
                // A null imageUrl throws here and is reported as a failure by the catch below. A
                // leading slash means a local file: it is decoded synchronously if it exists,
                // otherwise the share fails immediately.
                if (content.imageUrl.startsWith("/")) {
                    if (new File(content.imageUrl).exists()) {
                        content.bitmap = BitmapFactory.decodeFile(content.imageUrl);
                        shareImage(activity, content, callback);
                        AppMethodBeat.o(40777);
                        return;
                    }
                    callback.onShareFail(new ShareFailMsg(1, ""));
                    AppMethodBeat.o(40777);
                    return;
                }
                CommonRequestM.getImageBytesByUrl(content.imageUrl, new IDataCallBack<byte[]>() {
                    @Override
                    public final void onSuccess(byte[] photo) {
                        AppMethodBeat.i(40788);
                        // The activity can finish while the download runs, so it is checked again
                        // before the message is built.
                        if (activity.isFinishing()) {
                            callback.onShareFail(new ShareFailMsg(1, ""));
                            AppMethodBeat.o(40788);
                            return;
                        }
                        // An answer that is no image arrives as null bytes: no bitmap, so shareImage fails.
                        content.bitmap = photo == null ? null : BitmapFactory.decodeByteArray(photo, 0, photo.length);
                        shareImage(activity, content, callback);
                        AppMethodBeat.o(40788);
                    }

                    @Override
                    public final void onError(int i, String s) {
                        AppMethodBeat.i(40787);
                        // A download error fails the image share outright. The link route below
                        // falls back to a screen capture instead.
                        callback.onShareFail(new ShareFailMsg(1, ""));
                        AppMethodBeat.o(40787);
                    }
                });
                AppMethodBeat.o(40777);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onShareFail(new ShareFailMsg(1, ""));
                AppMethodBeat.o(40777);
            }
        } else if (TextUtils.isEmpty(content.imageUrl)) {
            shareLink(activity, content, captureScreenshotPng(activity), content, callback);
            AppMethodBeat.o(40777);
        } else {
            try {
                // The image address is URL-decoded before the download. If the activity has
                // finished when a callback arrives, that callback neither shares nor reports.
                CommonRequestM.getImageBytesByUrl(URLDecoder.decode(content.imageUrl), new IDataCallBack<byte[]>() {
                    @Override
                    public final void onSuccess(byte[] photo) {
                        AppMethodBeat.i(40662);
                        if (!activity.isFinishing()) {
                            // photo may be null here, in which case shareLink substitutes a screen
                            // capture.
                            WeChatShareHelper.shareLink(activity, content, photo, content, callback);
                        }
                        AppMethodBeat.o(40662);
                    }

                    @Override
                    public final void onError(int i, String s) {
                        AppMethodBeat.i(40661);
                        if (!activity.isFinishing()) {
                            WeChatShareHelper.shareLink(activity, content, captureScreenshotPng(activity), content, callback);
                        }
                        AppMethodBeat.o(40661);
                    }
                });
                AppMethodBeat.o(40777);
            } catch (Exception e2) {
                e2.printStackTrace();
                shareLink(activity, content, captureScreenshotPng(activity), content, callback);
                AppMethodBeat.o(40777);
            }
        }
    }

    /**
     * Fails when content.bitmap is null, for example after an undecodable download. A bitmap whose
     * in-memory size exceeds 10485760 bytes is first passed to scaleToSize with 10240; a 2000×2000
     * bitmap at 4 bytes per pixel is 16,000,000 bytes and gets scaled. The bitmap is attached with
     * setImgBmp, and its PNG becomes the thumbnail, compressed when over 32768 bytes.
     */
    public static void shareImage(Activity activity, ShareContent content, ShareManager.ShareResultCallbackWrapper callback) {
        AppMethodBeat.i(40778);
        Bitmap bmp = content.bitmap;
        if (bmp == null) {
            callback.onShareFail(new ShareFailMsg(1, ""));
            AppMethodBeat.o(40778);
            return;
        }
        if (bmp.getByteCount() > 10485760) {
            bmp = BitmapUtils.scaleToSize(bmp, 10240);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // The second constructor argument is 1 here, against 0 for music and 3 for links in
        // shareLink.
        ShareModel.ShareMiniProgramContent msg = new ShareModel.ShareMiniProgramContent(toWxScene(content.channel), 1);
        msg.setImgBmp(bmp);
        byte[] thumbData = baos.toByteArray();
        if (thumbData.length > 32768) {
            msg.setThumbData(BitmapUtils.compressBytes(thumbData));
        } else {
            msg.setThumbData(thumbData);
        }
        ServiceManager.Holder.getInstance().getService(OpenShareService.class).share(content.channel, activity, msg, callback);
        AppMethodBeat.o(40778);
    }

    /**
     * Every shown call passes the same ShareContent as both content and self, and fields are read
     * from either. A null self returns without sharing or reporting. Null thumbData is replaced by
     * a screen capture.
     */
    private static void shareLink(final Activity activity, ShareContent content, byte[] thumbData, ShareContent self, ShareManager.ShareResultCallbackWrapper callback) {
        ShareModel.ShareMiniProgramContent msg;
        AppMethodBeat.i(40779);
        if (self == null) {
            AppMethodBeat.o(40779);
            return;
        }
        if (thumbData == null) {
            thumbData = captureScreenshotPng(activity);
        }
        shareParams = content;
        // A music message (type 0) carries linkUrl as the music URL, and musicUrl as the audio
        // URL, taken from content or else from self. The text is set as both description and
        // content.
        if ("music".equals(self.type)) {
            msg = new ShareModel.ShareMiniProgramContent(toWxScene(self.channel), 0);
            if (content.linkUrl != null) {
                msg.setMusicUrl(content.linkUrl);
            }
            if (content.musicUrl != null) {
                msg.setAudioUrl(content.musicUrl);
            } else if (self.musicUrl != null) {
                msg.setAudioUrl(self.musicUrl);
            }
            msg.setTitle(content.title);
            msg.setDescription(content.content);
            msg.setContent(content.content);
        } else {
            // Every other type is sent as a web page message (type 3). A null linkUrl falls back
            // to the fixed default page.
            msg = new ShareModel.ShareMiniProgramContent(toWxScene(self.channel), 3);
            msg.setTitle(content.title);
            msg.setDescription(content.content);
            if (content.linkUrl != null) {
                msg.setWebpageUrl(content.linkUrl);
            } else {
                msg.setWebpageUrl("http://www.audio-share.example/");
            }
        }
        // Same 32768-byte (32 KiB) threshold as shareImage: a 40,000-byte PNG goes through
        // compressBytes, while a 20,000-byte one is sent as it is.
        if (thumbData.length > 32768) {
            msg.setThumbData(BitmapUtils.compressBytes(thumbData));
        } else {
            msg.setThumbData(thumbData);
        }
        ServiceManager.Holder.getInstance().getService(OpenShareService.class).share(self.channel, activity, msg, callback);
        AppMethodBeat.o(40779);
    }

}
