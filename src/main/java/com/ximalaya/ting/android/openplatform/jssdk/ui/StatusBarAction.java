/*
 * Sets the status bar mode of the hosting activity's window when a page asks, and sets it back to
 * dark mode when the page is attached.
 */
package com.ximalaya.ting.android.openplatform.jssdk.ui;

import com.ximalaya.ting.android.hybridview.HybridHost;
import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction.Callback;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.openplatform.util.StatusBarUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

/**
 * 设置状态栏模式
 */
public class StatusBarAction extends PageJsAction {

	/**
	 * Overrides handle rather than handlePage, so it receives a HybridHost instead of a
	 * HybridPage.
	 */
	@Override
	public final void handle(HybridHost inHybridPage, JSONObject inParams,
			Callback inCallback, String inPart) {
		AppMethodBeat.i(40051);
		super.handle(inHybridPage, inParams, inCallback, inPart);

		// 状态栏模式
		String mode = inParams.optString("mode");
		// "dark" passes true and "light" passes false. Any other mode, including a missing one,
		// leaves the bar as it is but still reports success.
		if("dark".equals(mode)){
			StatusBarUtil.setStatusBarDarkMode(inHybridPage.getActivity().getWindow(), true);
		}else if("light".equals(mode)){
			StatusBarUtil.setStatusBarDarkMode(inHybridPage.getActivity().getWindow(), false);
		}
		
		inCallback.invoke(NativeResponse.success());
		AppMethodBeat.o(40051);
	}

	@Override
	public final void attachPage(HybridPage inHybridPage) {
		AppMethodBeat.i(40052);
		super.attachPage(inHybridPage);
		// Attaching the page restores dark mode, whatever mode the page set before.
		StatusBarUtil.setStatusBarDarkMode(inHybridPage.getActivity().getWindow(), true);
		AppMethodBeat.o(40052);
	}
	
	
}
