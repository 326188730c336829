package com.ss.android.downloadlib.util;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    /**
     * notification_jump_url is written only when non-empty. The other keys are always put, though
     * JSONObject drops a key whose value is null.
     */
    public static String buildExtraJson(String extra, String notificationJumpUrl, boolean showToast, String businessType) {
        AppMethodBeat.i(16703);
        JSONObject json = new JSONObject();
        try {
            json.put("extra", extra);
            if (!TextUtils.isEmpty(notificationJumpUrl)) {
                json.put("notification_jump_url", notificationJumpUrl);
            }
            json.put("show_toast", showToast);
            json.put("business_type", businessType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = json.toString();
        AppMethodBeat.o(16703);
        return result;
    }

    /**
     * Reads a long that may be stored as a number or as a numeric string (buildExtraJson stores
     * "extra" as a string). Gives 0 for a missing key or a value that is no number.
     */
    public static long optLong(JSONObject json, String key) {
        return json.optLong(key, 0);
    }
}
