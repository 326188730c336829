/*
 * Registers this package's page-facing UI actions with the JavaScript bridge under the names pages
 * call: toast, showLoading, hideLoading, input and setStatusBar.
 */
package com.ximalaya.ting.android.openplatform.jssdk.ui;

import com.ximalaya.ting.android.hybridview.jsapi.JsProvider;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * 界面提示相关Module
 *
 */
public class UiModule extends JsProvider {

	public UiModule() {
		AppMethodBeat.i(40814);
		// 小气泡显示
		registerActionClass("toast", ToastAction.class);

		// 显示加载气泡或菊花
		registerActionClass("showLoading", LoadingAction.class);

		// 隐藏加载气泡或菊花
		registerActionClass("hideLoading", HideLoadingAction.class);

		// 弹出输入框
		registerActionClass("input", InputAction.class);
		
		// 修改状态栏颜色
		registerActionClass("setStatusBar", StatusBarAction.class);

		AppMethodBeat.o(40814);
	}
}
