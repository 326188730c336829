/*
 * Relays a page's message to the rest of the app as a local broadcast, then replies success to the
 * page.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.broadcast;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.platform.client.main.hybrid.PageContext;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class SendBroadcastAction extends BaseAction {
    @Override
    public void doAction(PageContext pageContext, JSONObject jsonData, BaseJsSdkAction.ResponseCallback responseCb, Component callerComp, String moduleName) {
        // optString gives an empty string for a missing key, so a missing action and an empty
        // action both end here with code -1.
        String action = jsonData.optString("action");
        if(TextUtils.isEmpty(action))
        {
            NativeResponse response = new NativeResponse(-1L, "action不能为空");
            if (responseCb.enabled) {
                responseCb.onResponse(response);
            }
            return;
        }
        // Every message shares the intent action hybrid_global_msg, and receivers tell them apart
        // by the action extra. They get the whole request JSON, action key included, as the data
        // string. For example, {"action":"x","n":1} sends action x with that full text as data.
        Intent intent = new Intent("hybrid_global_msg");
        intent.putExtra("action", action);
        String data = jsonData.toString();
        intent.putExtra("data", data);
        // LocalBroadcastManager delivers only within this app's process.
        LocalBroadcastManager.getInstance(pageContext.getActivityContext()).sendBroadcast(intent);
        NativeResponse response = NativeResponse.success();
        if (responseCb.enabled) {
            responseCb.onResponse(response);
        }
    }
    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
