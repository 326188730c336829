/*
 * Turns a raw response body into an org.json JSONObject for a CommonRequestM request, returned as
 * a plain Object. A callback such as AudioSwitchCallback then casts it back to JSONObject.
 */
package com.ximalaya.android.sleeping.sleepreport;

import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public final class JsonObjectParser implements CommonRequestM.ResponseParser {

    @Override // com.ximalaya.ting.android.openplatform.request.CommonRequestM.ResponseParser
    public final Object success(String str) throws Exception {
        AppMethodBeat.i(1015);
        // Parses the body into a JSONObject. Malformed text throws out of success instead of
        // returning null.
        JSONObject jSONObject = new JSONObject(str);
        AppMethodBeat.o(1015);
        return jSONObject;
    }
}
