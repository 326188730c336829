/*
 * Response parser that turns the raw response text into a JSONObject; text that is not a valid
 * JSON object makes the JSONException propagate out of success.
 */
package com.ximalaya.android.sleeping.util;

import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public final class JsonResponseParser implements CommonRequestM.ResponseParser {
    @Override
    public final Object success(String response) throws Exception {
        AppMethodBeat.i(1838);
        JSONObject json = new JSONObject(response);
        AppMethodBeat.o(1838);
        return json;
    }
}
