/*
 * Closes the loading dialog held by the shared LoadingDialogManager, which LoadingAction filled,
 * and then reports success to the page.
 */
package com.ximalaya.ting.android.openplatform.jssdk.ui;

import android.net.Uri;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction.Callback;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.openplatform.jssdk.ui.dialog.LoadingDialogManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

/**
 * 隐藏loading
 */
public class HideLoadingAction extends PageJsAction {

	@Override
	public final void handlePage(HybridPage inHybridPage, JSONObject inParams,
			Callback inCallback, Component inComponent, String inPart) {
		AppMethodBeat.i(40710);
		super.handlePage(inHybridPage, inParams, inCallback, inComponent, inPart);
		
		if("component.xm".equals(Uri.parse(inHybridPage.getUrl()).getHost())){
			inHybridPage.getClickHandler();
		}

		// dismiss is called without an isShowing check, and success is reported in either case.
		LoadingDialogManager.getInstance().dismiss();
		inCallback.invoke(NativeResponse.success());
		AppMethodBeat.o(40710);
	}

}
