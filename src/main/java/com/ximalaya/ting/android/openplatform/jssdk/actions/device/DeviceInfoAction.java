/*
 * Builds a device description for the page and sends it as a success response. It covers status
 * bar height, screen size, pixel ratio, brand, model, OS level, app version and a device id.
 * Values cached in DeviceConfig's static fields are filled on first use and reused on later calls.
 * A JSON failure replies with code -1 and the exception message.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.device;

import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.platform.client.main.hybrid.PageContext;
import app.platform.client.main.open.AppContextHolder;
import app.platform.client.main.open.util.DeviceUtils;
import app.platform.client.main.open.util.ScreenUtils;
import app.device.info.core.env.config.store.DeviceConfig;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoAction extends BaseAction {

	@Override
	public void doAction(PageContext pageContext,JSONObject jsonData, BaseJsSdkAction.ResponseCallback responseCb, Component callerComp, String moduleName) {
		JSONObject jsonObject = new JSONObject();
		try {
			Resources resources = AppContextHolder.appContext.getResources();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			int statusBarHeight = ScreenUtils.getStatusBarHeight(pageContext.getActivityContext());
			// The pixel height is divided by density and sent as a string. For example, 72 px at
			// density 3.0 gives "24.0".
			jsonObject.put("statusBarHeight", statusBarHeight / displayMetrics.density + "");
			// A zero width or height means the sizes are not yet set. The height check calls
			// initScreenSize again only if the height is still zero after the width check.
			if(DeviceConfig.screenWidth==0){
				DeviceConfig.initScreenSize();
			}
			jsonObject.put("screenWidth", DeviceConfig.screenWidth);
			if(DeviceConfig.screenHeight==0){
				DeviceConfig.initScreenSize();
			}
			jsonObject.put("screenHeight", DeviceConfig.screenHeight);
			// pixelRatio is stored as the density string, for example "2.75", and kept for later
			// calls.
			if(TextUtils.isEmpty(DeviceConfig.pixelRatio)){
				DeviceConfig.pixelRatio = AppContextHolder.appContext.getResources().getDisplayMetrics().density + "";
			}
			jsonObject.put("pixelRatio", DeviceConfig.pixelRatio);
			jsonObject.put("brand", Build.BRAND);
			// model joins manufacturer and model with a space. osVersion is the SDK level as text,
			// for example "29".
			jsonObject.put("model", Build.MANUFACTURER + " " + Build.MODEL);
			jsonObject.put("osVersion", Build.VERSION.SDK_INT + "");
			if(TextUtils.isEmpty(DeviceConfig.appVersion)){
				DeviceConfig.appVersion = DeviceUtils.getAppVersionName(AppContextHolder.appContext);
			}
			jsonObject.put("appVersion", DeviceConfig.appVersion);
			if(TextUtils.isEmpty(DeviceConfig.uuid)){
				DeviceConfig.uuid = DeviceUtils.getDeviceUuid(AppContextHolder.appContext);
			}
			jsonObject.put("uuid", DeviceConfig.uuid);
			//Android 暂时没有idfa,返回uuid兼容处理
			if(TextUtils.isEmpty(DeviceConfig.uuid)){
				DeviceConfig.uuid = DeviceUtils.getDeviceUuid(AppContextHolder.appContext);
			}
			jsonObject.put("idfa", DeviceConfig.uuid);
			jsonObject.put("deviceType", "android");
			jsonObject.put("isBangScreen", true);
			NativeResponse response = NativeResponse.success(jsonObject);
			if (responseCb.enabled) {
				responseCb.onResponse(response);
			}
		} catch (JSONException e) {
			String message = e.getMessage();
			NativeResponse response = new NativeResponse(-1L,message);
			if (responseCb.enabled) {
				responseCb.onResponse(response);
			}
			e.printStackTrace();
		}
	}

	@Override
	public boolean needStatRunloop() {
		return false;
	}
}
