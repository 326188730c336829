/*
 * Builds a request signature: parameters are sorted by key ignoring case, joined as key=value with
 * '&', given a fixed suffix, lowercased as a whole and hashed with MD5 through Md5Util.
 */
package com.ximalaya.android.sleeping.util;

import android.text.TextUtils;

import com.ximalaya.ting.android.openplatform.util.Md5Util;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;
import java.util.TreeMap;

public final class SignUtil {
    public static String sign(Map<String, String> map) {
        AppMethodBeat.i(890);
        // Keys that differ only in case collapse into one entry, and which value survives depends
        // on the source map's iteration order.
        Map<String, String> treeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            treeMap.put(entry.getKey(), entry.getValue());
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            // The '&' goes in before the empty-value check, so keys a=1, b="" and c=3 give
            // "a=1&&c=3", while an empty first value adds nothing.
            if (!TextUtils.isEmpty(stringBuffer)) {
                stringBuffer.append("&");
            }
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                stringBuffer.append(key).append("=").append(value);
            }
        }
        stringBuffer.append("&SIGN_SECRET_PLACEHOLDER");
        // Lowercasing covers keys, values and the suffix, so the signature ignores case
        // everywhere.
        String sign = Md5Util.md5(stringBuffer.toString().toLowerCase().getBytes());
        AppMethodBeat.o(890);
        return sign;
    }
}
