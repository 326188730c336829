/*
 * Reports the current connection type to a page as a single networkType field. The name from
 * NetworkType is first mapped to an index by a switch on its hash code, confirmed with equals. The
 * index then picks what is reported: "no_network" becomes "none", "wifi" passes through unchanged,
 * and names that match no case become "unknown". One branch replaces the name only when the
 * telephony service says the radio is on LTE.
 */
package com.ximalaya.ting.android.openplatform.jssdk.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction.Callback;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.NetworkType;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTypeHandler extends PageJsAction {

    @Override
    public final void handlePage(HybridPage page, JSONObject params, Callback callback, Component component, String pageId) {
        AppMethodBeat.i(40594);
        super.handlePage(page, params, callback, component, pageId);

        String networkType = NetworkType.getNetworkType(OpenPlatform.getApplication()).getName();

        // Select the branch by the hash code of the name first, then confirm with equals
        int typeIndex;
        // A hash match whose equals check fails gives -1, the same as no match, so a collision
        // falls into the "unknown" branch.
        switch (networkType.hashCode()) {
            case 1001110960:
                typeIndex = networkType.equals("no_network") ? 0 : -1;
                break;
            case 1653:
                typeIndex = networkType.equals("") ? 1 : -1;
                break;
            case 1684:
                typeIndex = networkType.equals("") ? 2 : -1;
                break;
            case 3649301:
                typeIndex = networkType.equals("wifi") ? 3 : -1;
                break;
            default:
                typeIndex = -1;
                break;
        }

        switch (typeIndex) {
            case 0:
                networkType = "none";
                break;
            case 1:
                break;
            case 2:
                // Only this branch asks the telephony service, and the name is replaced only when
                // isLteNetwork is true.
                if(isLteNetwork(OpenPlatform.getApplication())){
                    networkType = "";
                }
                break;
            case 3:
                break;
            default:
                networkType = "unknown";
                break;
        }

        JSONObject data = new JSONObject();
        try {
            // Only a JSONException from put leads to the -1 response; otherwise the page gets a
            // success result holding this one field.
            data.put("networkType", networkType);
            callback.invoke(NativeResponse.successWithData(data));
        } catch (JSONException e) {
            e.printStackTrace();
            callback.invoke(NativeResponse.withCode(-1, e.getMessage()));
        }
        AppMethodBeat.o(40594);
    }

    /**
     * 判断是否是4G
     */
    private static boolean isLteNetwork(Context ctx) {
        AppMethodBeat.i(40595);
        // The value starts at 0, so if the service lookup or the call throws, the exception is
        // swallowed and the method returns false.
        int networkType = 0;
        try {
            networkType = ((TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE))
                    .getNetworkType();
        } catch (Exception e) {

        }
        // Only NETWORK_TYPE_LTE counts, and any other radio type, including unknown, gives false.
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            AppMethodBeat.o(40595);
            return true;
        } else {
            AppMethodBeat.o(40595);
            return false;
        }
    }

}
