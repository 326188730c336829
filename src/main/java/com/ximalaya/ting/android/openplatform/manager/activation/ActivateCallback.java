/*
 * Handles the server reply to the activation request sent by DeviceActivator.activate. A
 * successful reply stores the activated version code and clears the first-activation flag, so
 * later needsActivation checks return false. A rejected reply is only logged, while onError both
 * schedules a retry and logs.
 */
package com.ximalaya.ting.android.openplatform.manager.activation;

import android.content.Context;

import com.ximalaya.ting.android.openplatform.util.DeviceInfo;
import com.ximalaya.ting.android.openplatform.util.ToolUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import org.json.JSONObject;

final class ActivateCallback implements IDataCallBack {

    final Context context;
    final String command;

    ActivateCallback(Context context, String cmd) {
        this.context = context;
        this.command = cmd;
    }

    @Override
    public final void onSuccess(Object object) {
        String response = (String) object;
        // A non-null result from ToolUtil.parseResponse is taken as success; anything else falls
        // to the raw-JSON branch.
        JSONObject jsonObj = ToolUtil.parseResponse(response);
        if (jsonObj != null) {
            SharedPreferencesUtil.getInstance(context).saveInt("activated_version_code", DeviceInfo.getVersionCode(context));
            SharedPreferencesUtil.getInstance(context).saveBoolean("is_first_active", false);
            DeviceActivator.logActivation(true, jsonObj.optInt("ret"), jsonObj.optString("msg"));
        } else {
            try {
                JSONObject errObj = new JSONObject(response);
                DeviceActivator.logActivation(false, errObj.optInt("ret"), errObj.optString("msg"));
            } catch (Exception e) {
                e.printStackTrace();
                // Reached when the body is not JSON at all; -1 marks that no server ret code could
                // be read.
                DeviceActivator.logActivation(false, -1, e.getMessage());
            }
        }
    }

    @Override
    public final void onError(int code, String msg) {
        DeviceActivator.scheduleRetry(context, command);
        DeviceActivator.logActivation(false, code, msg);
    }
}
