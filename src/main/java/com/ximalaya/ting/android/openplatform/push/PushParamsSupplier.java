/*
 * Supplies the push service with signing parameters from the app's ParamSigner and request headers
 * from CommonRequestM, so push requests are built like the app's own. It keeps only the
 * application context taken at construction.
 */
package com.ximalaya.ting.android.openplatform.push;

import android.content.Context;

import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.ParamSigner;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.xmpushservice.IPushParamsSupplier;

import java.util.Map;

import okhttp3.Request;

/**
 * Gives the push service the app's common signing parameters and request headers, the same
 * ones the app's own requests carry.
 */
public final class PushParamsSupplier implements IPushParamsSupplier {
    private final Context context;

    public PushParamsSupplier(Context context) {
        // The application context is kept instead of the given one, so no activity is held alive;
        // a null context throws here.
        this.context = context.getApplicationContext();
    }

    @Override
    public Map<String, String> getSignatureCommonParams() {
        return ParamSigner.getInstance(context).buildSignParams(null);
    }

    @Override
    public Request.Builder addCommonHeader(Request.Builder builder, String url) {
        try {
            return CommonRequestM.getInstance().addHeader(builder, null, url);
        } catch (XimalayaException e) {
            // When the headers can't be added, the builder comes back as it was, so the caller
            // still gets a usable builder without the common headers.
            e.printStackTrace();
            return builder;
        }
    }
}
