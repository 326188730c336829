/*
 * Shared front end for navigation actions. It rejects a detached page or a missing url with error
 * responses, then runs the base page handling and the subclass's handleAction, and finally hides
 * the soft keyboard. Subclasses therefore only ever receive an attached page and a non-empty url
 * in the JSON.
 */
package com.ximalaya.ting.android.hybridview.jsapi.navigation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;

import org.json.JSONObject;

public abstract class NavigationAction extends PageJsAction {

    @Override
    public final void handlePage(HybridPage page, JSONObject obj, JsAction.Callback callback, Component comp, String scene) {
        // Each rejection answers the callback with a code and message and returns before
        // handleAction runs.
        if (!page.isAttached()) {
            callback.invoke(NativeResponse.withCode(50012L, "get context error"));
            return;
        }
        String url = obj.optString("url", "");
        if (TextUtils.isEmpty(url)) {
            callback.invoke(NativeResponse.withCode(50001L, "url is empty"));
            return;
        }
        super.handlePage(page, obj, callback, comp, scene);
        handleAction(page, obj, callback);
        // The keyboard is hidden after handleAction, whether the subclass loaded a URL or started
        // another page; failures are only printed.
        try {
            Activity activity = page.getActivity();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implementations must invoke the callback themselves; this class answers it only on the two
     * rejection paths.
     */
    protected abstract void handleAction(HybridPage page, JSONObject json, JsAction.Callback callback);
}
