/*
 * Pulls a readable message out of JSON responses and falls back to the raw text when parsing fails
 * or no known field exists.
 */
package com.chuanglan.shanyan_sdk.util;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

/**
 * description: 提取 JSON 中的 msg / desc 字段
 */
public final class JsonMessageParser {

    public static String extractMessage(String json) {
        AppMethodBeat.i(37763);
        try {
            JSONObject obj = new JSONObject(json);
            // optString yields "" when "msg" is missing. The input comes back unchanged only when
            // it is not valid JSON, because then the constructor throws.
            String msg = obj.optString("msg");
            AppMethodBeat.o(37763);
            return msg;
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(37763);
            return json;
        }
    }

    // 提取 desc / resultDesc
    public static String extractDesc(JSONObject obj) {
        AppMethodBeat.i(37764);
        if (obj == null) {
            AppMethodBeat.o(37764);
            return "";
        }
        try {
            // "resultDesc" wins when both keys exist. With neither key, the whole object comes
            // back serialized, so {"code":1} returns the text {"code":1}.
            if (obj.has("resultDesc")) {
                String resultDesc = obj.optString("resultDesc");
                AppMethodBeat.o(37764);
                return resultDesc;
            } else if (obj.has("desc")) {
                String desc = obj.optString("desc");
                AppMethodBeat.o(37764);
                return desc;
            }
            String json = obj.toString();
            AppMethodBeat.o(37764);
            return json;

        } catch (Exception e) {
            e.printStackTrace();
            String json = obj.toString();
            AppMethodBeat.o(37764);
            return json;
        }
    }

}
