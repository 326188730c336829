/*
 * Answers a page's device-info request by building one JSON object of display, build and app
 * details and passing it to the callback as a success response. Screen size, pixel ratio and app
 * version come from the static fields of DeviceInfoCache. They are filled in there on first use,
 * so later calls reuse them, while the status bar height is measured on each call.
 */
package com.ximalaya.ting.android.openplatform.jssdk.device;

import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction.Callback;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.jssdk.deviceinfo.DeviceInfoCache;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.DisplayUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoHandler extends PageJsAction {

    @Override
    public final void handlePage(HybridPage page, JSONObject params, Callback callback, Component component, String pageId) {
        AppMethodBeat.i(40907);
        super.handlePage(page, params, callback, component, pageId);
        JSONObject data = new JSONObject();
        try {
            DisplayMetrics displayMetrics = OpenPlatform.getApplication().getResources().getDisplayMetrics();

            // The status bar height in pixels is divided by the density to give
            // density-independent units, e.g. 72 px at density 3.0 becomes "24.0", and it is sent
            // as a string.
            data.put("statusBarHeight", String.valueOf(DisplayUtil.getStatusBarHeight(page.getActivity())/ displayMetrics.density));
            // updateScreenSize measures only while either dimension is still zero, so once the
            // first check fills both, the second check below does nothing.
            if (DeviceInfoCache.screenWidth == 0) {
                DeviceInfoCache.updateScreenSize();
            }
            data.put("screenWidth", DeviceInfoCache.screenWidth);
            if (DeviceInfoCache.screenHeight == 0) {
                DeviceInfoCache.updateScreenSize();
            }
            data.put("screenHeight", DeviceInfoCache.screenHeight);
            // The density is cached as text, so 2.75 becomes "2.75", and an empty or null cache
            // value triggers a fresh read.
            if (TextUtils.isEmpty(DeviceInfoCache.pixelRatio)) {
                DeviceInfoCache.pixelRatio = OpenPlatform.getApplication().getResources().getDisplayMetrics().density + "";
            }
            data.put("pixelRatio", DeviceInfoCache.pixelRatio);
            data.put("brand", android.os.Build.BRAND);
            String model = Build.MANUFACTURER + " " + Build.MODEL;
            data.put("model", model);
            data.put("osVersion", Build.VERSION.SDK_INT + "");

            if (TextUtils.isEmpty(DeviceInfoCache.appVersion)) {
                DeviceInfoCache.appVersion = DeviceUtil.getAppVersion(OpenPlatform.getApplication());
            }
            data.put("appVersion", DeviceInfoCache.appVersion);
            // Both uuid and idfa carry the same value, which DeviceInfoCache fetches once and then
            // keeps.
            data.put("uuid", DeviceInfoCache.getUuid());
            data.put("idfa", DeviceInfoCache.getUuid());
            data.put("deviceType", "android");
            data.put("isBangScreen", true);
            callback.invoke(NativeResponse.successWithData(data));

        } catch (JSONException e) {
            // If building the object throws, the page gets code -1 with the exception message
            // instead of a partial object.
            callback.invoke(NativeResponse.withCode(-1, e.getMessage()));
            e.printStackTrace();
        }
        AppMethodBeat.o(40907);
    }


}
