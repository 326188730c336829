/*
 * Delegates offline request signing to SignUtils.sign. fillParams calls it with true and ignores
 * the return value, while buildSignature calls it with false and returns the resulting string.
 */
package com.ximalaya.android.sleeping.offline;

import com.ximalaya.android.resource.offline.RequestParams;
import com.ximalaya.ting.android.openplatform.util.SignUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public final class OfflineHeaders implements RequestParams {

    @Override
    public final void fillParams(Map<String, String> params) {
        AppMethodBeat.i(1382);
        SignUtils.sign(params, true);
        AppMethodBeat.o(1382);
    }

    @Override
    public final String buildSignature(Map<String, String> params) {
        AppMethodBeat.i(1383);
        String signature = SignUtils.sign(params, false);
        AppMethodBeat.o(1383);
        return signature;
    }
}
