/*
 * Starts the push manager at most once, using BaseCall's OkHttp client; any later call sees
 * hasInit and returns without calling init again.
 */
package com.ximalaya.ting.android.openplatform;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.xmpushservice.XmPushManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class OpenSdkInitializer {

    public static void initXmPush(Context ctx) {
        AppMethodBeat.i(40260);
        if(XmPushManager.getInstance().hasInit()) {
            AppMethodBeat.o(40260);
            return;
        }
        XmPushManager.getInstance().init(ctx, BaseCall.getInstanse().getOkHttpClient());
        AppMethodBeat.o(40260);
    }

}
