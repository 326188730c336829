/*
 * String emptiness checks and a builder for a small error JSON object.
 */
package com.chuanglan.shanyan_sdk.util;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

/**
 * description: StringUtils.java
 */
public final class StringUtils {

    public static boolean isEmpty(String str) {
        AppMethodBeat.i(37872);
        // Whitespace-only strings such as "  " count as empty.
        boolean result = str == null || "".equals(str) || str.trim().length() == 0;
        AppMethodBeat.o(37872);
        return result;
    }

    public static boolean isNotEmpty(String str) {
        AppMethodBeat.i(37873);
        // Not the opposite of isEmpty. It rejects the literal "null" but accepts whitespace, so "
        // " passes both checks.
        boolean result = str != null && !"null".equals(str) && !"".equals(str);
        AppMethodBeat.o(37873);
        return result;
    }

    public static String buildErrorJson(int code, String message, String response) {

        AppMethodBeat.i(37874);
        // A null message or response leaves its key out, because JSONObject.put removes the key
        // when the value is null.
        JSONObject errorJson = new JSONObject();
        try {
            errorJson.put("innerCode", code);
            errorJson.put("innerDesc", message);
            errorJson.put("message", response);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String s = errorJson.toString();
        AppMethodBeat.o(37874);
        return s;
    }
}
