/*
 * Registers the device bridge actions, mapping getDeviceInfo and getNetworkType to the classes
 * that answer them.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.device;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;

public class JsSdkDeviceProvider extends BaseJsSdkProvider {
	public JsSdkDeviceProvider() {
		addAction("getDeviceInfo", DeviceInfoAction.class);
		addAction("getNetworkType", GetNetWorkTypeAction.class);
	}
}
