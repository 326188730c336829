/*
 * Holds a login token and turns it into request parameters, a one-entry map under the key "token".
 */
package com.ximalaya.ting.android.quicklogin.model;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

public class OneKeyResponse {
    private String token;

    public Map<String, String> getRequestParams() {
        AppMethodBeat.i(2615);
        // Builds a new map on every call. A null token is stored as a null value.
        HashMap<String, String> params = new HashMap<>();
        params.put("token", this.token);
        AppMethodBeat.o(2615);
        return params;
    }
}
