/*
 * Serves three Flutter image calls. createQRCode writes a QR code PNG and returns its path.
 * uploadImage compresses a local file and posts it, with account fields, to a URL the caller
 * gives. getMainColor returns an image's extracted bottom color as ARGB parts and caches it per
 * URL. handle maps the method name to a case index, then either replies at once or hands result to
 * asynchronous callbacks that reply later. Each failed argument check replies with an error and
 * returns before any work starts.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.android.sleeping.flutter.channels.AbstractChannelHandler;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.manager.image.ImageManager;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.BitmapUtils;
import com.ximalaya.ting.android.openplatform.util.QrCodeUtils;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.share.ShareService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ImagePlugin extends AbstractChannelHandler {

    @Override
    public final List<String> methodNames() {
        AppMethodBeat.i(903);
        ArrayList arrayList = new ArrayList();
        arrayList.add("createQRCode");
        arrayList.add("uploadImage");
        arrayList.add("getMainColor");
        AppMethodBeat.o(903);
        return arrayList;
    }

    @Override
    public final void handle(PluginRegistry.Registrar registrar, MethodCall methodCall, MethodChannel.Result result) {
        AppMethodBeat.i(904);
        String method = methodCall.method;
        // Hash constants pick a candidate index and equals confirms it: 0, 1 and 2 select the
        // switch cases below, and -1 falls to notImplemented.
        int hashCode = method.hashCode();
        if (hashCode != -286632332) {
            if (hashCode != 1044464602) {
                if (hashCode == 1445734314 && method.equals("createQRCode")) {
                    hashCode = 0;
                } else {
                    hashCode = -1;
                }
            } else if (method.equals("uploadImage")) {
                hashCode = 1;
            } else {
                hashCode = -1;
            }
        } else if (method.equals("getMainColor")) {
            hashCode = 2;
        } else {
            hashCode = -1;
        }
        switch (hashCode) {
            case 0:
                // The arguments arrive as a map. width and height must be Integers, because they
                // are cast and unboxed without a type check.
                final Map map = (Map) methodCall.arguments;
                // Only these three keys are checked for presence; margin is optional.
                if (!map.containsKey("content") || !map.containsKey("width") || !map.containsKey("height")) {
                    result.error("fail", "params isn't exist", null);
                    AppMethodBeat.o(904);
                    return;
                }
                String content = (String) map.get("content");
                if (TextUtils.isEmpty(content)) {
                    result.error("fail", "content is empty", null);
                    AppMethodBeat.o(904);
                    return;
                }
                int width = ((Integer) map.get("width")).intValue();
                int height = ((Integer) map.get("height")).intValue();
                // Without a margin, -1 keeps the QR code's default quiet zone.
                int margin = map.get("margin") != null ? ((Integer) map.get("margin")).intValue() : -1;
                Bitmap bitmap = null;
                // The center image is optional: a missing key, an empty path or a failed decode
                // leaves bitmap null, and the code is drawn without a center image.
                if (map.containsKey("centerImagePath")) {
                    String centerImagePath = (String) map.get("centerImagePath");
                    if (!TextUtils.isEmpty(centerImagePath)) {
                        try {
                            bitmap = BitmapFactory.decodeFile(centerImagePath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An absent or empty fileName becomes "qrcode-" plus the current milliseconds plus
                // ".png", so calls only reuse a name when they fall in the same millisecond.
                String fileName = map.containsKey("fileName") ? (String) map.get("fileName") : "";
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "qrcode-" + System.currentTimeMillis() + ".png";
                }
                // The output directory path comes from ShareService's getToken(). The directory is
                // created, with its parents, when it is missing.
                File imageDir = new File(ServiceManager.Holder.getInstance().getService(ShareService.class).getToken());
                if (!imageDir.exists()) {
                    imageDir.mkdirs();
                }
                File qrFile = new File(imageDir, fileName);
                // createQrCode writes the PNG to qrFile and reports success as a boolean. The file
                // path is returned only when it reports true.
                if (QrCodeUtils.createQrCode(content, width, height, margin, bitmap, qrFile.getPath())) {
                    result.success(qrFile.getPath());
                    AppMethodBeat.o(904);
                    return;
                }
                result.error("fail", "createQRImage error", null);
                AppMethodBeat.o(904);
                return;
            case 1:
                Map uploadArgs = (Map) methodCall.arguments;
                if (!uploadArgs.containsKey("filePath") || !uploadArgs.containsKey("url")) {
                    result.error("fail", "params isn't exist", null);
                    AppMethodBeat.o(904);
                    return;
                }
                final String filePath = (String) uploadArgs.get("filePath");
                final String type = (String) uploadArgs.get("type");
                final String uploadUrl = (String) uploadArgs.get("url");
                // The file must exist on disk and both strings must be non-empty. type is not
                // checked and may go into the form fields as null.
                if (TextUtils.isEmpty(filePath) || !new File(filePath).exists() || TextUtils.isEmpty(uploadUrl)) {
                    result.error("fail", "filePath or uploadUrl isn't exist", null);
                    AppMethodBeat.o(904);
                    return;
                }
                // A params entry that is not a Map is ignored, the same as a missing one.
                Map params = uploadArgs.containsKey("params") ? uploadArgs.get("params") instanceof Map ? (Map) uploadArgs.get("params") : null : null;
                final File imageFile = new File(filePath);
                final Map formParams = new HashMap();
                formParams.put("uid", "" + AccountManager.getUid());
                formParams.put("type", type);
                formParams.put("token", AccountManager.getToken());
                // Caller params are merged last, so a caller key named uid, type or token replaces
                // the value set above.
                if (!(params == null || params.isEmpty())) {
                    formParams.putAll(params);
                }
                final HashMap files = new HashMap();
                if (imageFile.exists()) {
                    // The upload starts only after compression reports done, and handle returns
                    // before that happens. result is answered later from the upload callback, with
                    // the server response or with the error code converted to a string.
                    BitmapUtils.compressAsync(Uri.fromFile(imageFile), new BitmapUtils.CompressCallback() {
                        @Override
                        public final void onDone() {
                            AppMethodBeat.i(1196);
                            // The file is sent under the form field name "image".
                            files.put("image", imageFile);
                            CommonRequestM.getInstance().uploadImage(files, formParams, new IDataCallBack<String>() {
                                @Override
                                public final void onSuccess(String response) {
                                    AppMethodBeat.i(1317);
                                    result.success(response);
                                    AppMethodBeat.o(1317);
                                }

                                @Override
                                public final void onError(int code, String message) {
                                    AppMethodBeat.i(1316);
                                    result.error(String.valueOf(code), message, null);
                                    AppMethodBeat.o(1316);
                                }
                            }, uploadUrl);
                            AppMethodBeat.o(1196);
                        }
                    });
                }
                AppMethodBeat.o(904);
                return;
            case 2:
                Context context = registrar.context();
                // For this call the argument is the image URL itself, not a map.
                String url = (String) methodCall.arguments;
                if (TextUtils.isEmpty(url)) {
                    result.error("false", "url is empty", null);
                    AppMethodBeat.o(904);
                    return;
                }
                // The main color is cached per url
                int color = SharedPreferencesUtil.getInstance(context).getInt(url, 0);
                // A stored 0 cannot be told apart from a missing entry, so a main color of exactly
                // 0 is extracted again on every call. For example, 0xFF336699 is sent as a=255,
                // r=51, g=102, b=153.
                if (color != 0) {
                    Map colorMap = new HashMap();
                    colorMap.put("a", Integer.valueOf(Color.alpha(color)));
                    colorMap.put("r", Integer.valueOf(Color.red(color)));
                    colorMap.put("g", Integer.valueOf(Color.green(color)));
                    colorMap.put("b", Integer.valueOf(Color.blue(color)));
                    result.success(colorMap);
                    AppMethodBeat.o(904);
                    return;
                }
                ImageManager.getInstance(context).load(url, new ImageManager.BitmapCallback() {
                    @Override
                    public final void onBitmap(Bitmap bitmap) {
                        AppMethodBeat.i(1258);
                        // A null or recycled bitmap means the load gave nothing to extract a color
                        // from, so the URL is reported as invalid.
                        if (bitmap == null || bitmap.isRecycled()) {
                            result.error("false", "url is invalid", null);
                            AppMethodBeat.o(1258);
                            return;
                        }
                        ImageManager.extractBottomColor(bitmap, new ImageManager.ColorCallback() {
                            @Override
                            public final void onColor(int color) {
                                AppMethodBeat.i(872);
                                Map colorMap = new HashMap();
                                colorMap.put("a", Integer.valueOf(Color.alpha(color)));
                                colorMap.put("r", Integer.valueOf(Color.red(color)));
                                colorMap.put("g", Integer.valueOf(Color.green(color)));
                                colorMap.put("b", Integer.valueOf(Color.blue(color)));
                                // The color is sent before it is saved. The saved value lets the
                                // next call for this URL skip loading and extraction.
                                result.success(colorMap);
                                SharedPreferencesUtil.getInstance(context).saveInt(url, color);
                                AppMethodBeat.o(872);
                            }
                        });
                        AppMethodBeat.o(1258);
                    }
                });
                AppMethodBeat.o(904);
                return;
            default:
                result.notImplemented();
                AppMethodBeat.o(904);
                return;
        }
    }
}
