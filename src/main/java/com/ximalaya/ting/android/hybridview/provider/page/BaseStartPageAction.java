/*
 * Shared entry point for the page-opening bridge actions: doAction is final, so every subclass
 * gets the same checks and follow-up. It rejects an invalid page context with code 50012 and an
 * empty "url" field with code 50001, replying only when the callback is enabled. It then hands the
 * untouched arguments to toStartPage and finally dismisses the soft keyboard of the current
 * activity.
 */
package com.ximalaya.ting.android.hybridview.provider.page;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.hybrid.sdk.android.core.PageContext;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public abstract class BaseStartPageAction extends BaseAction {

    @Override
    public final void doAction(PageContext pageContext, JSONObject data, BaseJsSdkAction.ResponseCallback callback, Component dispatcher, String origin) {
        if (!pageContext.isValid()) {
            NativeResponse response = new NativeResponse(50012L, "get context error");
            if (callback.enabled) {
                callback.onResponse(response);
            }
            return;
        }

        // 判断参数是否为空
        String url = data.optString("url", "");
        if (TextUtils.isEmpty(url)) {
            NativeResponse response = new NativeResponse(50001L, "url is empty");
            if (callback.enabled) {
                callback.onResponse(response);
            }
            return;
        }
        
        // Subclasses own the reply for a request that passes the checks; nothing more is sent here
        // after this call.
        toStartPage(pageContext, data, callback, dispatcher, origin);
        
        Activity activity;
        // Runs after navigation so a keyboard left open by the web page is hidden; any exception
        // here is printed and swallowed, so it cannot change the reply already given.
        try {
            activity = pageContext.getActivityContext();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0); //强制隐藏键盘
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }

    public abstract void toStartPage(PageContext pageContext, JSONObject data, BaseJsSdkAction.ResponseCallback callback, Component dispatcher, String origin);

}
