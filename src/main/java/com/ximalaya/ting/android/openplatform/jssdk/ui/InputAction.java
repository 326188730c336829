/*
 * Shows a native text input dialog for a page and returns the entered text through the page's
 * callback. handlePage builds a new InputDialog from the placeholder, text, type and maxLength
 * parameters, replacing any dialog still on screen. It wires three listeners: input sends the text
 * as success data, cancel sends code -1, and dismiss hides the soft keyboard. The dialog is kept
 * in a field so that attachPage can close it when the page is attached.
 */
package com.ximalaya.ting.android.openplatform.jssdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction.Callback;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.openplatform.jssdk.ui.dialog.InputDialog;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 弹出输入框
 */
public class InputAction extends PageJsAction {

	/**
	 * The dialog from the latest handlePage; null before the first call and after attachPage.
	 */
	private InputDialog dialog;

	@Override
	public final void handlePage(HybridPage inHybridPage, JSONObject inParams,
			final Callback inCallback, Component inComponent, String inPart) {
		AppMethodBeat.i(40621);
		super.handlePage(inHybridPage, inParams, inCallback, inComponent, inPart);

		// 提示文本
		String hint  = inParams.optString("placeholder");

		// 文本
		String confirmText  = inParams.optString("text");

		// 类型
		String type  = inParams.optString("type");
		
		//限制最大字符数
		int maxLength  = inParams.optInt("maxLength", -1);

		// Only one input dialog is kept, so one still on screen is closed before a new one takes
		// its place.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = new InputDialog(inHybridPage.getActivity());
		// optString gives an empty string for a missing key, and empty parameters leave
		// InputDialog's own defaults unchanged.
		if (!TextUtils.isEmpty(hint)) {
			dialog.hint = hint;
		}
		if (!TextUtils.isEmpty(confirmText)) {
			dialog.confirmText = confirmText;
		}
		if (!TextUtils.isEmpty(type)) {
			dialog.inputType = type;
		}
		// -1 is the default used when maxLength is absent; in that case the dialog's maxLength is
		// left as it is.
		if(maxLength != -1){
			dialog.maxLength = maxLength;
		}

		dialog.okButtonText = "确定";
		dialog.listener = new InputDialog.OnInputListener() {
			
			@Override
			public void onInput(String inText) {
				AppMethodBeat.i(40155);
				JSONObject info = new JSONObject();
				try {
					// The entered text goes back to the page as {"text": ...} inside the success
					// response.
					info.put("text", inText);
					inCallback.invoke(NativeResponse
							.successWithData(info));
				} catch (JSONException inE) {
					inE.printStackTrace();
				}
				AppMethodBeat.o(40155);
			}
		};

		// The final copy lets the dismiss listener reach this dialog even after a later call has
		// replaced the field.
		final InputDialog inputDialog = dialog;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				AppMethodBeat.i(39634);
				Activity act = inHybridPage.getActivity();
				// The first keyboard hide goes through the dialog's focused view. It runs only
				// while the WebView still has a parent and the dialog has a focused view.
				if (inHybridPage.getWebView() != null
						&& inHybridPage.getWebView().getParent() != null
						&& inputDialog.getCurrentFocus() != null) {
					// Inside this listener the parameter named dialog hides the field, so the
					// dialog built above is reached through inputDialog.
					InputMethodManager imm = (InputMethodManager) inputDialog.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(inputDialog.getCurrentFocus()
							.getWindowToken(), 0);
				}
				ViewGroup viewGroup = (ViewGroup) act
						.findViewById(android.R.id.content);
				// A second hide runs 100 ms later with the window token of the first child of the
				// activity's content view, which reaches a keyboard left on the activity window.
				// It is skipped when that child is null.
				final View childAt = viewGroup.getChildAt(0);
				if (childAt != null) {
					childAt.postDelayed(new Runnable() {

						@Override
						public void run() {
							AppMethodBeat.i(40355);
							try {
								InputMethodManager imm = (InputMethodManager) childAt
										.getContext()
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								if (imm != null) {
									imm.hideSoftInputFromWindow(
											childAt.getWindowToken(), 0);
								}
							} catch (Exception inE) {
								inE.printStackTrace();
							}
							AppMethodBeat.o(40355);
						}
					}, 100);
				}
				AppMethodBeat.o(39634);
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				AppMethodBeat.i(40466);
				// Cancelling answers with code -1 and a message, not success, so the page receives
				// no text.
				inCallback.invoke(NativeResponse.withCode(-1, "用户取消"));
				AppMethodBeat.o(40466);
			}
		});

		dialog.show();
		AppMethodBeat.o(40621);
	}

	@Override
	public final void attachPage(HybridPage inHybridPage) {
		AppMethodBeat.i(40622);
		super.attachPage(inHybridPage);
		// Attaching the page closes any dialog still showing and drops the reference.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		AppMethodBeat.o(40622);
	}
}
