/*
 * Deprecated action that asks the input method manager to show the soft keyboard for the page's
 * web view with SHOW_FORCED when the page context is valid.
 */
package com.ximalaya.ting.android.hybridview.provider.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.hybrid.sdk.android.core.PageContext;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

@Deprecated
public class ShowKeyboardAction extends BaseAction {
    @Override
    public void doAction(PageContext pageContext, JSONObject data, BaseJsSdkAction.ResponseCallback callback, Component dispatcher, String origin) {
        try {
            // No reply is ever sent to the callback; an invalid context just does nothing, and
            // exceptions are printed and swallowed.
            if (pageContext.isValid()) {
                InputMethodManager imm = (InputMethodManager) (pageContext.getActivityContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                imm.showSoftInput(pageContext.getWebView(), InputMethodManager.SHOW_FORCED);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
