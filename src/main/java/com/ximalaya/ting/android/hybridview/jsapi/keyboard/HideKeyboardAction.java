/*
 * Handles a JavaScript request to dismiss the soft keyboard. After the base page handling, it asks
 * the input method service to hide the keyboard for the window of the activity's focused view.
 */
package com.ximalaya.ting.android.hybridview.jsapi.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public class HideKeyboardAction extends PageJsAction {
	@Override
	public final void handlePage(HybridPage page, JSONObject obj, JsAction.Callback callback, Component comp, String scene) {
        AppMethodBeat.i(32425);
        super.handlePage(page, obj, callback, comp, scene);
        try {
            Activity activity = page.getActivity();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view there is no window token to hide from, so nothing is done.
            if (imm != null && activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Success is reported even when nothing was focused or hiding threw, because the exception
        // is only printed.
        callback.invoke(NativeResponse.success());
        AppMethodBeat.o(32425);
    }

}
