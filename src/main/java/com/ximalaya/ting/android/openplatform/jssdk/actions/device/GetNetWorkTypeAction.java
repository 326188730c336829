/*
 * Reports the current connection type to the page as one of wifi, 2g, 3g, 4g, none or unknown. The
 * name from NetworkType is mapped onto these values, and the telephony manager is asked to tell 4g
 * apart from 3g. The result goes out as a success response or, on a JSON error, as code -1 with
 * the message.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.platform.client.main.hybrid.PageContext;
import app.platform.client.main.open.AppContextHolder;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.xmutil.NetworkType;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNetWorkTypeAction extends BaseAction
{

    @Override
    public void doAction(PageContext pageContext, JSONObject jsonData, BaseJsSdkAction.ResponseCallback responseCb, Component callerComp, String moduleName)
    {
        String networkStatus = NetworkType.getNetworkType(AppContextHolder.appContext).getName();
        String networkName = "unknown";
        // Any name other than the four cases stays unknown, and no_network becomes none.
        switch (networkStatus) {
            case "wifi":
                networkName = "wifi";
                break;
            case "2g":
                networkName = "2g";
                break;
            case "3g":
                networkName = "3g";
                // A 3g name becomes 4g only when the telephony network type is NETWORK_TYPE_LTE.
                if (is4g()) {
                    networkName = "4g";
                }
                break;
            case "no_network":
                networkName = "none";
                break;
            default:
                break;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("networkType", networkName);
            NativeResponse response = NativeResponse.success(jsonObject);
            if (responseCb.enabled) {
                responseCb.onResponse(response);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String message = e.getMessage();
            NativeResponse response = new NativeResponse(-1L,message);
            if (responseCb.enabled) {
                responseCb.onResponse(response);
            }
        }
    }
    /**
     * Any exception while reading the telephony service, such as a null service, leaves the type
     * at 0. That is not LTE, so the result falls back to false and the name stays 3g.
     */
    private static boolean is4g()
    {
        Context context = AppContextHolder.appContext;
        int networkType = 0;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkType = telephonyManager.getNetworkType();
        } catch (Exception e) {
            networkType = 0;
        }
        return networkType == TelephonyManager.NETWORK_TYPE_LTE;
    }

    @Override
    public boolean needStatRunloop()
    {
        return false;
    }
}
