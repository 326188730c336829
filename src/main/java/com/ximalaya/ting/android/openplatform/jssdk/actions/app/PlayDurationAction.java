/*
 * Reports a play duration to the page through a provider that the host installs with setProvider;
 * until one is set, or when it throws, the page receives a plain failure.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.app;

import com.ximalaya.ting.android.hybridview.HybridHost;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public class PlayDurationAction extends PageJsAction {

    public interface PlayDurationProvider {

        int getDuration();
    }

    /**
     * Static, so one provider is shared by every instance of this action; setProvider replaces it,
     * and passing null sends later requests back to the failure path.
     */
    private static PlayDurationProvider provider;

    @Override
    public final void handle(HybridHost hybridHost, JSONObject jsonObject, JsAction.Callback callback, String behaviorName) {
        AppMethodBeat.i(39952);
        super.handle(hybridHost, jsonObject, callback, behaviorName);
        if (provider == null) {
            callback.invoke(NativeResponse.fail());
            AppMethodBeat.o(39952);
        } else {
            try {
                // The int from getDuration is sent as the response data unchanged; an exception
                // from it is caught below and turned into a failure response.
                callback.invoke(NativeResponse.successWithData(provider.getDuration()));
                AppMethodBeat.o(39952);
            } catch (Exception e) {
                callback.invoke(NativeResponse.fail());
                AppMethodBeat.o(39952);
            }
        }
    }

    public static void setProvider(PlayDurationProvider playDurationProvider) {
        provider = playDurationProvider;
    }

}
