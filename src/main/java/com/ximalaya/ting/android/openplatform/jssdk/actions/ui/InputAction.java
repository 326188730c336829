/*
 * Shows a text-input dialog for an "input" call, set up from the JSON fields placeholder, text,
 * type and maxLength. The dialog field holds at most one dialog: a new call dismisses any dialog
 * still showing before it builds its own, and onDestroy and reset both dismiss and clear it. The
 * confirm and cancel listeners receive this action and the callback, so they send the JavaScript
 * reply; doAction itself sends none.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.ui;

import android.text.TextUtils;

import core.lib.base.app.page.PageContext;
import core.lib.base.app.platform.jssdk.actions.ui.widget.InputDialog;
import core.lib.base.app.platform.jssdk.actions.ui.InputCancelListener;
import core.lib.base.app.platform.jssdk.actions.ui.InputConfirmListener;
import core.lib.base.app.platform.jssdk.actions.ui.InputDismissListener;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class InputAction extends BaseAction{

    public InputDialog dialog;

    @Override
    public boolean needStatRunloop() {
        return false;
    }

    @Override
    public void doAction(PageContext pageContext, JSONObject param, BaseJsSdkAction.ResponseCallback callback, Component component, String tag) {
        String placeholder = param.optString("placeholder");
        String text = param.optString("text");
        String type = param.optString("type");
        // -1 marks "not given", so a caller who passes -1 on purpose gets the same result as one
        // who omits it: the dialog keeps its own default.
        int maxLength = param.optInt("maxLength",-1);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new InputDialog(pageContext.getActivityContext());
        // For missing keys optString returns empty strings, which are skipped here, so the dialog
        // keeps its defaults for those fields.
        if(!TextUtils.isEmpty(placeholder)){
            dialog.placeholder = placeholder;
        }
        if(!TextUtils.isEmpty(text)){
            dialog.text = text;
        }
        if(!TextUtils.isEmpty(type)){
            dialog.type = type;
        }
        if(maxLength != -1){
            dialog.maxLength = maxLength;
        }
        InputConfirmListener confirmListener = new InputConfirmListener(this,callback);
        dialog.confirmText = "确定";
        dialog.confirmListener = confirmListener;
        // The dismiss listener gets the page context, while the confirm and cancel listeners get
        // the callback.
        dialog.setOnDismissListener(new InputDismissListener(this,pageContext));
        dialog.setOnCancelListener(new InputCancelListener(this,callback));
        dialog.show();
    }

    @Override
    public void onDestroy(PageContext pageContext) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    public void reset(PageContext pageContext) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
