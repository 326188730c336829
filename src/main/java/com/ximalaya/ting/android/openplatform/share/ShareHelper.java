/*
 * Shares content to Weibo by filling a WeiboShareParams and handing it, through dispatchShare, to
 * the OpenShareService registered in ServiceManager, keyed by content.channel. shareToWeibo picks
 * the path. Image-type content has its picture downloaded or read from a local path, and the image
 * path is stored in params. Other types become a link share whose thumbnail comes from a download,
 * a local file or a screen capture. Downloads finish asynchronously, so dispatching and failure
 * reporting happen inside the IDataCallBack callbacks, and failures reach the callback as
 * ShareFailMsg code 1.
 */
package com.ximalaya.ting.android.openplatform.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.share.sina.WeiboShareParams;
import com.ximalaya.ting.android.openplatform.util.AppInfo;
import com.ximalaya.ting.android.openplatform.util.BitmapUtils;
import com.ximalaya.ting.android.openplatform.util.SystemUtil;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.shareservice.ShareModel;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.IOException;

public final class ShareHelper {

    /**
     * 截屏并获取二进制流，超过1M（1024*1024）时先压缩
     */
    static byte[] captureScreenshot(Activity activity) {
        AppMethodBeat.i(40296);
        Bitmap screenshot = SystemUtil.captureScreen(activity);
        byte[] bitmap;
        // The 1048576 limit (1024*1024) is compared with the bitmap's in-memory size, not its PNG
        // size. For example, a 1080×1920 capture at 4 bytes per pixel is 8,294,400 bytes, so it
        // goes through scaleToSize before PNG encoding.
        if (screenshot.getByteCount() > 1048576) {
            bitmap = BitmapUtils.toPngBytes(BitmapUtils.scaleToSize(screenshot, 1024));
        } else {
            bitmap = BitmapUtils.toPngBytes(screenshot);
        }
        AppMethodBeat.o(40296);
        return bitmap;
    }

    /**
     * 分享到微博：图片类型分享图片，其余类型分享链接
     */
    public void shareToWeibo(final Activity activity, final ShareContent content, final ShareManager.ShareResultCallbackWrapper callback) {
        AppMethodBeat.i(40297);
        // One params object is shared by every branch and filled later by the callbacks, which is
        // why it and the arguments are final.
        final WeiboShareParams params = new WeiboShareParams();
        // Only the exact type string "image" takes the picture route. A null type or any other
        // type falls through to the link share below.
        if ("image".equals(content.type)) {
            String imagePath = content.imageUrl;
            // A leading slash marks a local file path, and anything else is treated as an address
            // to download. A null imageUrl makes this call throw NullPointerException out of
            // shareToWeibo.
            if (!content.imageUrl.startsWith("/")) {
                try {
                    CommonRequestM.getImageBytesByUrl(content.imageUrl, new IDataCallBack<byte[]>() {
                        @Override
                        public final void onSuccess(byte[] result) {
                            AppMethodBeat.i(40980);
                            // Null bytes mean no image arrived, so the share ends with a failure
                            // instead of decoding.
                            if (result == null) {
                                callback.onShareFail(new ShareFailMsg(1, ""));
                                AppMethodBeat.o(40980);
                                return;
                            }
                            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(result, 0, result.length);
                            // The 10485760-byte (10 MiB) check uses the downloaded length. For
                            // example, a 12 MiB file is re-saved through compressAndSaveBitmap,
                            // while a 2 MiB file is written through saveBitmapToCacheFile.
                            if (result.length > 10485760) {
                                String compressAndSaveBitmap = compressAndSaveBitmap(activity, decodeByteArray);
                                if (TextUtils.isEmpty(compressAndSaveBitmap)) {
                                    callback.onShareFail(new ShareFailMsg(1, ""));
                                    AppMethodBeat.o(40980);
                                    return;
                                }
                                params.setImageUrl(compressAndSaveBitmap);
                            } else {
                                params.setImageUrl(saveBitmapToCacheFile(decodeByteArray, activity));
                            }
                            // Content type 1 is set only once an image path is in place.
                            // prepareLocalImage sets the same value for "image" content.
                            params.setShareContentType(1);
                            dispatchShare(activity, content, params, callback);
                            AppMethodBeat.o(40980);
                        }

                        @Override
                        public final void onError(int i, String message) {
                            AppMethodBeat.i(40979);
                            // A failed download does not fail the share: a screen capture becomes
                            // the thumbnail data and the share is dispatched without an image
                            // path.
                            params.setThumbData(captureScreenshot(activity));
                            dispatchShare(activity, content, params, callback);
                            AppMethodBeat.o(40979);
                        }
                    });
                } catch (Exception e) {
                    callback.onShareFail(new ShareFailMsg(1, ""));
                    AppMethodBeat.o(40297);
                    return;
                }
                // Returns as soon as the request starts; the share itself happens later in a
                // callback.
                AppMethodBeat.o(40297);
                return;
            } else if (prepareLocalImage(activity, content, callback, params, imagePath)) {
                dispatchShare(activity, content, params, callback);
                AppMethodBeat.o(40297);
                return;
            } else {
                AppMethodBeat.o(40297);
                return;
            }
        }
        // Link share: content type 3 with text, URL, default text and a thumbnail or image path.
        params.setShareContentType(3);
        // The link is cut out of the text only when text and link are both non-empty, the text
        // contains the link and the Weibo app (package com.sina.weibo) is installed. For example,
        // text "Listen: L" with linkUrl "L" becomes "Listen: ". In every other case the text is
        // kept whole.
        params.setContent((TextUtils.isEmpty(content.content) || TextUtils.isEmpty(content.linkUrl) || !content.content.contains(content.linkUrl) || !AppInfo.isPackageInstalled(activity, "com.sina.weibo")) ? content.content : content.content.replace(content.linkUrl, ""));
        // Only a null linkUrl falls back to the fixed default page; an empty one is passed on as
        // it is.
        if (content.linkUrl == null) {
            params.setShareUrl("http://www.audio-share.example/");
        } else {
            params.setShareUrl(content.linkUrl);
        }
        // The default content keeps the untrimmed text, link included.
        params.setDefaultContent(content.content);
        // Without an image address the thumbnail is a screen capture. A local path goes through
        // prepareLocalImage, which sets an image path rather than thumbnail bytes. Remote
        // addresses are downloaded by loadThumbAndShare.
        if (TextUtils.isEmpty(content.imageUrl)) {
            params.setThumbData(captureScreenshot(activity));
            dispatchShare(activity, content, params, callback);
            AppMethodBeat.o(40297);
        } else if (prepareLocalImage(activity, content, callback, params, content.imageUrl)) {
            dispatchShare(activity, content, params, callback);
            AppMethodBeat.o(40297);
        } else {
            loadThumbAndShare(activity, content, params, callback);
            AppMethodBeat.o(40297);
        }
    }

    /**
     * Reads content.imageUrl as a local file and stores an image path in params, returning true
     * when params are ready. It returns false without reporting for empty or non-slash addresses.
     * Emptiness and the slash are tested on content.imageUrl, while the small-file branch stores
     * the imagePath argument; both callers pass the same string.
     */
    private static boolean prepareLocalImage(Activity activity, ShareContent content, ShareManager.ShareResultCallbackWrapper callback, WeiboShareParams params, String imagePath) {

        AppMethodBeat.i(40298);
        if (TextUtils.isEmpty(content.imageUrl) || !content.imageUrl.startsWith("/")) {
            AppMethodBeat.o(40298);
            return false;
        }
        File localFile = new File(content.imageUrl);
        if (!localFile.exists()) {
            callback.onShareFail(new ShareFailMsg(1, ""));
            AppMethodBeat.o(40298);
            return false;
        } else if (localFile.length() > 10485760) {
            Bitmap decodeFile = BitmapFactory.decodeFile(content.imageUrl);
            if (decodeFile == null) {
                callback.onShareFail(new ShareFailMsg(1, ""));
                AppMethodBeat.o(40298);
                return false;
            }
            String compressAndSaveBitmap = compressAndSaveBitmap(activity, decodeFile);
            if (TextUtils.isEmpty(compressAndSaveBitmap)) {
                callback.onShareFail(new ShareFailMsg(1, ""));
                AppMethodBeat.o(40298);
                return false;
            }
            params.setImageUrl(compressAndSaveBitmap);
            // Only "image" content gets type 1 here. Link shares keep the type 3 that shareToWeibo
            // set before the call.
            if ("image".equals(content.type)) {
                params.setShareContentType(1);
            }
            AppMethodBeat.o(40298);
            return true;
        } else {
            params.setImageUrl(imagePath);
            if ("image".equals(content.type)) {
                params.setShareContentType(1);
            }
            AppMethodBeat.o(40298);
            return true;
        }
    }

    /**
     * save origin bitmap to file
     */
    static String saveBitmapToCacheFile(Bitmap image, Activity activity) {
        // Writes the bitmap as a JPEG into the app's external cache directory, named by the
        // current millisecond time, and returns the file's absolute path. An IOException from the
        // write is printed.
        AppMethodBeat.i(40299);
        String imagePath = null;
        File imageFile = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        try {
            BitmapUtils.saveBitmap(image, imageFile.getAbsolutePath(), "jpg");
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        imagePath = imageFile.getAbsolutePath();
        AppMethodBeat.o(40299);
        return imagePath;
    }

    /**
     * Passes the bitmap through BitmapUtils.scaleToSize with 10240, then saves it to a new cache
     * file named by the current millisecond time. The file is created first if that name is free.
     * The absolute path is returned for the callers' isEmpty check.
     */
    static String compressAndSaveBitmap(Activity activity, Bitmap image) {
        String imagePath = null;
        AppMethodBeat.i(40300);
        final Bitmap bitmapSmall = BitmapUtils.scaleToSize(image, 10240);
        File imageFile = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        try {
            imagePath = imageFile.getAbsolutePath();
            BitmapUtils.saveBitmap(bitmapSmall, imagePath, ".jpg");
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        AppMethodBeat.o(40300);
        return imagePath;
    }

    static void dispatchShare(Activity activity, ShareContent content, ShareModel.ShareContentWithDefault shareParam, ShareManager.ShareResultCallbackWrapper callback) {
        AppMethodBeat.i(40301);
        // The service is looked up on every call, so OpenShareService has to be registered and
        // initialized before any share. The string-channel overload selects the destination.
        ServiceManager.Holder.getInstance().getService(OpenShareService.class).share(content.channel, activity, shareParam, callback);
        AppMethodBeat.o(40301);
    }

    /**
     * Downloads the image as thumbnail bytes and dispatches the share on each outcome. Non-null
     * bytes up to 32768 (32 KiB) are used directly, and larger ones go through
     * BitmapUtils.compressBytes; for example, 50,000 bytes get compressed. Null bytes or a request
     * error fall back to a screen capture.
     */
    private void loadThumbAndShare(final Activity activity, final ShareContent content, final WeiboShareParams params, final ShareManager.ShareResultCallbackWrapper callback) {
        AppMethodBeat.i(40302);
        try {
            CommonRequestM.getImageBytesByUrl(content.imageUrl, new IDataCallBack<byte[]>() {

                @Override
                public final void onSuccess(byte[] result) {
                    AppMethodBeat.i(40635);
                    if (result != null) {
                        Bitmap thumb = BitmapFactory.decodeByteArray(result, 0, result.length);
                        if (result.length > 32768) {
                            params.setThumbData(BitmapUtils.compressBytes(result));
                        } else {
                            params.setThumbData(result);
                        }
                    } else {
                        params.setThumbData(captureScreenshot(activity));
                    }
                    dispatchShare(activity, content, params, callback);
                    AppMethodBeat.o(40635);
                }

                @Override
                public final void onError(int i, String message) {
                    AppMethodBeat.i(40634);
                    params.setThumbData(captureScreenshot(activity));
                    dispatchShare(activity, content, params, callback);
                    AppMethodBeat.o(40634);
                }
            });
        } catch (Exception e2) {
            // If starting the request throws, the same screen-capture fallback as onError runs,
            // synchronously.
            e2.printStackTrace();
            params.setThumbData(captureScreenshot(activity));
            dispatchShare(activity, content, params, callback);
            AppMethodBeat.o(40302);
            return;
        }
        AppMethodBeat.o(40302);
    }
}
