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

/**
 * Each branch ends with exactly one result call, either here or later from an async callback, and
 * pairs AppMethodBeat.o with the number passed to AppMethodBeat.i on every exit path.
 */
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
        String str = methodCall.method;
        // The hash picks a candidate name and equals confirms it, since different strings can
        // share a hash; a non-matching name falls through to notImplemented.
        int hashCode = str.hashCode();
        if (hashCode != -286632332) {
            if (hashCode != 1044464602) {
                if (hashCode == 1445734314 && str.equals("createQRCode")) {
                    hashCode = 0;
                } else {
                    hashCode = -1;
                }
            } else if (str.equals("uploadImage")) {
                hashCode = 1;
            } else {
                hashCode = -1;
            }
        } else if (str.equals("getMainColor")) {
            hashCode = 2;
        } else {
            hashCode = -1;
        }
        switch (hashCode) {
            case 0:
                final Map map = (Map) methodCall.arguments;
                // Only these three keys are checked for presence; margin is optional.
                if (!map.containsKey("content") || !map.containsKey("width") || !map.containsKey("height")) {
                    result.error("fail", "params isn't exist", null);
                    AppMethodBeat.o(904);
                    return;
                }
                String str2 = (String) map.get("content");
                if (TextUtils.isEmpty(str2)) {
                    result.error("fail", "content is empty", null);
                    AppMethodBeat.o(904);
                    return;
                }
                int intValue = ((Integer) map.get("width")).intValue();
                int intValue2 = ((Integer) map.get("height")).intValue();
                // Without a margin, -1 keeps the QR code's default quiet zone.
                int intValue3 = map.get("margin") != null ? ((Integer) map.get("margin")).intValue() : -1;
                Bitmap bitmap = null;
                // The center image is optional; a missing or unreadable path leaves bitmap null
                // and the code is made without it.
                if (map.containsKey("centerImagePath")) {
                    String str3 = (String) map.get("centerImagePath");
                    if (!TextUtils.isEmpty(str3)) {
                        try {
                            bitmap = BitmapFactory.decodeFile(str3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // With no fileName, a time-based name such as qrcode-12345.png is used, so
                // separate calls do not share a file.
                String str4 = map.containsKey("fileName") ? (String) map.get("fileName") : "";
                if (TextUtils.isEmpty(str4)) {
                    str4 = "qrcode-" + System.currentTimeMillis() + ".png";
                }
                // The share service's image dir is created on demand; on success the full path
                // inside it is returned.
                File file2 = new File(ServiceManager.Holder.getInstance().getService(ShareService.class).getToken());
                if (!file2.exists()) {
                    file2.mkdirs();
                }
                File file = new File(file2, str4);
                if (QrCodeUtils.createQrCode(str2, intValue, intValue2, intValue3, bitmap, file.getPath())) {
                    result.success(file.getPath());
                    AppMethodBeat.o(904);
                    return;
                }
                result.error("fail", "createQRImage error", null);
                AppMethodBeat.o(904);
                return;
            case 1:
                Map map2 = (Map) methodCall.arguments;
                if (!map2.containsKey("filePath") || !map2.containsKey("url")) {
                    result.error("fail", "params isn't exist", null);
                    AppMethodBeat.o(904);
                    return;
                }
                final String str5 = (String) map2.get("filePath");
                final String str6 = (String) map2.get("type");
                final String str7 = (String) map2.get("url");
                // The file is checked for existence here, so every later step may assume it is
                // present.
                if (TextUtils.isEmpty(str5) || !new File(str5).exists() || TextUtils.isEmpty(str7)) {
                    result.error("fail", "filePath or uploadUrl isn't exist", null);
                    AppMethodBeat.o(904);
                    return;
                }
                Map params = map2.containsKey("params") ? map2.get("params") instanceof Map ? (Map) map2.get("params") : null : null;
                final File file3 = new File(str5);
                final Map createMap = new HashMap();
                createMap.put("uid", "" + AccountManager.getUid());
                createMap.put("type", str6);
                createMap.put("token", AccountManager.getToken());
                // putAll runs after uid, type and token are filled in, so caller params with those
                // keys replace them.
                if (!(params == null || params.isEmpty())) {
                    createMap.putAll(params);
                }
                final HashMap hashMap = new HashMap();
                if (file3.exists()) {
                    // handle returns at once; the upload starts only after compression reports
                    // done, and the reply comes from the upload callback.
                    BitmapUtils.compressAsync(Uri.fromFile(file3), new BitmapUtils.CompressCallback() {
                        @Override
                        public final void onDone() {
                            AppMethodBeat.i(1196);
                            hashMap.put("image", file3);
                            CommonRequestM.getInstance().uploadImage(hashMap, createMap, new IDataCallBack<String>() {
                                @Override
                                public final void onSuccess(String str) {
                                    AppMethodBeat.i(1317);
                                    result.success(str);
                                    AppMethodBeat.o(1317);
                                }

                                @Override
                                public final void onError(int i, String str) {
                                    AppMethodBeat.i(1316);
                                    // The numeric error code is passed to Flutter as a string.
                                    result.error(String.valueOf(i), str, null);
                                    AppMethodBeat.o(1316);
                                }
                            }, str7);
                            AppMethodBeat.o(1196);
                        }
                    });
                }
                AppMethodBeat.o(904);
                return;
            case 2:
                Context context = registrar.context();
                String str8 = (String) methodCall.arguments;
                if (TextUtils.isEmpty(str8)) {
                    result.error("false", "url is empty", null);
                    AppMethodBeat.o(904);
                    return;
                }
                // The main color is cached per url
                int i = SharedPreferencesUtil.getInstance(context).getInt(str8, 0);
                // A stored 0 means no cached value, so a fully transparent black main color is
                // never served from the cache and is extracted again on each call.
                if (i != 0) {
                    Map createMap2 = new HashMap();
                    createMap2.put("a", Integer.valueOf(Color.alpha(i)));
                    createMap2.put("r", Integer.valueOf(Color.red(i)));
                    createMap2.put("g", Integer.valueOf(Color.green(i)));
                    createMap2.put("b", Integer.valueOf(Color.blue(i)));
                    result.success(createMap2);
                    AppMethodBeat.o(904);
                    return;
                }
                // Cache miss: load the bitmap, extract its color, then cache it under the same url
                // key.
                ImageManager.getInstance(context).load(str8, new ImageManager.BitmapCallback() {
                    @Override
                    public final void onBitmap(Bitmap bitmap) {
                        AppMethodBeat.i(1258);
                        // A null or recycled bitmap cannot be read, so the call fails instead of
                        // extracting a color.
                        if (bitmap == null || bitmap.isRecycled()) {
                            result.error("false", "url is invalid", null);
                            AppMethodBeat.o(1258);
                            return;
                        }
                        ImageManager.extractBottomColor(bitmap, new ImageManager.ColorCallback() {
                            @Override
                            public final void onColor(int i) {
                                AppMethodBeat.i(872);
                                Map createMap = new HashMap();
                                createMap.put("a", Integer.valueOf(Color.alpha(i)));
                                createMap.put("r", Integer.valueOf(Color.red(i)));
                                createMap.put("g", Integer.valueOf(Color.green(i)));
                                createMap.put("b", Integer.valueOf(Color.blue(i)));
                                result.success(createMap);
                                // The result is sent first, then cached under the url so the next
                                // call returns without loading the image.
                                SharedPreferencesUtil.getInstance(context).saveInt(str8, i);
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
