/*
 * Shows a loading dialog for a "showLoading" call and replies with success straight away. The
 * dialog is kept in the shared LoadingManager singleton, the same one HideLoadingAction dismisses,
 * so only one loading dialog is tracked at a time. onDestroy and reset also dismiss it.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.ui;

import android.app.Activity;

import core.lib.base.app.page.PageContext;
import core.lib.base.app.platform.jssdk.actions.ui.widget.IconLoadingDialog;
import core.lib.base.app.platform.jssdk.actions.ui.widget.LoadingManager;
import core.lib.base.app.platform.dialog.MessageDialog;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class ShowLoadingAction extends BaseAction {
    @Override
    public boolean needStatRunloop() {
        return false;
    }

    @Override
    public void doAction(PageContext pageContext, JSONObject param, BaseJsSdkAction.ResponseCallback callback, Component component, String tag) {
        // showIcon defaults to false, and a missing text reads as an empty string from optString.
        boolean showIcon = param.optBoolean("showIcon",false);
        String text = param.optString("text");
        // Any earlier dialog is dismissed first, so repeated calls replace the shown text instead
        // of stacking dialogs.
        if (LoadingManager.Holder.INSTANCE.isShowing()) {
            LoadingManager.Holder.INSTANCE.dismiss();
        }
        LoadingManager manager = LoadingManager.Holder.INSTANCE;
        Activity activity = pageContext.getActivityContext();
        if (!manager.isShowing()) {
            // With showIcon true, an IconLoadingDialog shows the text next to an icon; otherwise a
            // MessageDialog shows the text as its message.
            if (showIcon) {
                manager.dialog = new IconLoadingDialog(activity);
                IconLoadingDialog iconDialog = (IconLoadingDialog) manager.dialog;
                iconDialog.text = text;
                iconDialog.showIcon = showIcon;
                iconDialog.show();
            } else {
                manager.dialog = new MessageDialog(activity);
                ((MessageDialog) manager.dialog).setMessage(text);
                manager.dialog.show();
            }
        }
        // The success reply does not wait for the dialog to appear on screen.
        NativeResponse response = NativeResponse.success();
        if(callback.enabled){
            callback.onResponse(response);
        }
    }

    @Override
    public void onDestroy(PageContext pageContext) {
        LoadingManager.Holder.INSTANCE.dismiss();
    }

    @Override
    public void reset(PageContext pageContext) {
        LoadingManager.Holder.INSTANCE.dismiss();
    }
}
