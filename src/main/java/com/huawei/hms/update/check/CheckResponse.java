/*
 * Holds the raw text of an update-check reply and two values read from it: a status and, when the
 * status is "0", the url of the first entry in its components array. parse fills both values.
 * getDownloadUrl returns that url with its trailing slashes normalised, but only for status "0"
 * and a non-empty url; otherwise it returns null. toString shows the raw text pretty-printed when
 * it is a JSON object.
 */
package com.huawei.hms.update.check;

import com.huawei.hms.support.log.a_2;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CheckResponse {
    /**
     * Both start empty, so a reply that fails to parse, or whose components array is empty, gives
     * a null download url.
     */
    private String status = "";
    private String url = "";
    private final String response;

    public CheckResponse(String str) {
        this.response = str;
    }

    public String getDownloadUrl() {
        AppMethodBeat.i(28528);
        if ("0".equals(this.status)) {
            String str = this.url;
            if (str == null || str.isEmpty()) {
                AppMethodBeat.o(28528);
                return null;
            }
            String normalized = normalizeUrl(this.url);
            AppMethodBeat.o(28528);
            return normalized;
        }
        AppMethodBeat.o(28528);
        return null;
    }

    @Override
    public String toString() {
        AppMethodBeat.i(28529);
        try {
            // Indents by two spaces; text that is not a JSON object is returned unchanged.
            String jSONObject = new JSONObject(this.response).toString(2);
            AppMethodBeat.o(28529);
            return jSONObject;
        } catch (JSONException unused) {
            String str = this.response;
            AppMethodBeat.o(28529);
            return str;
        }
    }

    public static CheckResponse parse(String str) {
        AppMethodBeat.i(28530);
        CheckResponse checkResponse = new CheckResponse(str);
        try {
            JSONObject jSONObject = new JSONObject(str);
            // getString throws if status is absent, which sends control to the catch.
            checkResponse.status = jSONObject.getString("status");
            if ("0".equals(checkResponse.status)) {
                JSONArray jSONArray = jSONObject.getJSONArray("components");
                if (jSONArray.length() > 0) {
                    checkResponse.url = jSONArray.getJSONObject(0).getString("url");
                }
            }
        } catch (JSONException e) {
            a_2.d("CheckResponse", "In parseResponse, Failed to parse json for check-update response." + e.getMessage());
            // A fresh object is returned, so a status set before the failure (for example "0" with
            // components missing) does not survive.
            CheckResponse checkResponse2 = new CheckResponse(str);
            AppMethodBeat.o(28530);
            return checkResponse2;
        }
        AppMethodBeat.o(28530);
        return checkResponse;
    }

    // Leaves exactly one trailing slash: extra ones are cut, a missing one is appended.
    private static String normalizeUrl(String str) {
        AppMethodBeat.i(28531);
        int i = -1;
        int length = str.length();
        while (length > 0 && str.charAt(length - 1) == '/') {
            i = length;
            length--;
        }
        if (i == -1) {
            str = str + "/";
            AppMethodBeat.o(28531);
            return str;
        }
        str = str.substring(0, i);
        AppMethodBeat.o(28531);
        return str;
    }
}
