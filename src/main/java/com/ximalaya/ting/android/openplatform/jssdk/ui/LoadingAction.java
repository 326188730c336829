/*
 * Shows a loading dialog for a page through the LoadingDialogManager singleton, where
 * HideLoadingAction and attachPage can later close it. handlePage first closes any dialog already
 * showing. It then builds one of two LoadingDialog classes, chosen by showIcon, stores it in the
 * manager's dialog field and shows it. Success is reported to the page.
 */
package com.ximalaya.ting.android.openplatform.jssdk.ui;

import android.app.Activity;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction.Callback;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.openplatform.jssdk.ui.dialog.LoadingDialog;
import com.ximalaya.ting.android.openplatform.jssdk.ui.dialog.LoadingDialogManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

/**
 * 显示loading
 */
public class LoadingAction extends PageJsAction {

	@Override
	public final void handlePage(HybridPage inHybridPage, JSONObject inParams,
			Callback inCallback, Component inComponent, String inPart) {
		AppMethodBeat.i(40619);
		super.handlePage(inHybridPage, inParams, inCallback, inComponent, inPart);

		// 是否显示图标
		boolean showIcon = inParams.optBoolean("showIcon", false);
		
		// 显示的文本
		String text = inParams.optString("text");

		// Closing an open dialog first lets a repeated showLoading replace it with the new text,
		// rather than being skipped by the isShowing check below.
		if(LoadingDialogManager.getInstance().isShowing()){
			LoadingDialogManager.getInstance().dismiss();
		}

		LoadingDialogManager manager = LoadingDialogManager.getInstance();
		Activity activity = inHybridPage.getActivity();
		if (!manager.isShowing()) {
			// With showIcon, LoadingDialog gets both the text and the icon flag. Otherwise
			// the view package's LoadingDialog is used and only receives the text as its message.
			if (showIcon) {
				manager.dialog = new LoadingDialog(activity);
				((LoadingDialog) manager.dialog).message = text;
				((LoadingDialog) manager.dialog).showProgress = showIcon;
				manager.dialog.show();
			} else {
				manager.dialog = new com.ximalaya.ting.android.openplatform.view.LoadingDialog(activity);
				((com.ximalaya.ting.android.openplatform.view.LoadingDialog) manager.dialog).setMessage(text);
				manager.dialog.show();
			}
		}
		
		// Success is reported even when the manager still reports a dialog showing and nothing new
		// is shown.
		inCallback.invoke(NativeResponse.success());
		AppMethodBeat.o(40619);
	}

	@Override
	public final void attachPage(HybridPage inHybridPage) {
		AppMethodBeat.i(40620);
		super.attachPage(inHybridPage);
		// Attaching the page closes any loading dialog left from before.
		LoadingDialogManager.getInstance().dismiss();
		AppMethodBeat.o(40620);
	}
	
	
}
