/*
 * Hides the soft keyboard for whichever view holds focus in the page's activity, then always
 * replies success when the callback is enabled.
 */
package com.ximalaya.ting.android.hybridview.provider.ui;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.hybrid.sdk.android.core.PageContext;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class HideKeyboardAction extends BaseAction {

    @Override
    public void doAction(PageContext pageContext, JSONObject data, BaseJsSdkAction.ResponseCallback callback, Component dispatcher, String origin) {

        Activity activity;
        // Any exception, including one from a null page context, is printed and swallowed, so the
        // success reply below is sent even when nothing was hidden.
        try {
            activity = pageContext.getActivityContext();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Without a focused view there is no window token to pass, so the call is skipped.
            if (imm != null && activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0); //强制隐藏键盘
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        NativeResponse response = NativeResponse.success();
        if (callback.enabled) {
            callback.onResponse(response);
        }
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
