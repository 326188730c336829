/*
 * Builds a request signature: genSignature merges two parameter maps into one case-insensitively
 * sorted map, joins each key with its non-empty value, lowercases the text and passes it to md5.
 * md5 runs the bytes through a MessageDigest and renders the digest as an unsigned hexadecimal
 * string.
 */
package com.ximalaya.ting.android.xmpushservice.internal;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class SignatureUtil {

    /** security_key，这里将它置为空 */
    private static final String SECURETY_KEY = "";

    public static String genSignature(Context context, Map<String, String> appParams,
                                      Map<String, String> requestParams) {
        AppMethodBeat.i(28409);
        // CASE_INSENSITIVE_ORDER sorts keys ignoring case and treats keys such as "Sign" and
        // "sign" as one entry, so a request parameter replaces an app parameter that differs only
        // in case, keeping the first key's spelling.
        TreeMap<String, String> treeMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (appParams != null) {
            treeMap.putAll(appParams);
        }
        if (requestParams != null) {
            treeMap.putAll(requestParams);
        }

        StringBuffer paramsBuffer = new StringBuffer();

        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            if (!TextUtils.isEmpty(paramsBuffer)) {
                paramsBuffer.append("");
            }

            String key = entry.getKey();
            String value = entry.getValue();
            // Null or empty values are skipped together with their key, so {a=1, b=} contributes
            // only the pair for a.
            if (!TextUtils.isEmpty(value)) {
                paramsBuffer.append(key).append("").append(value);
            }
        }

        paramsBuffer.append("");

        String sign = paramsBuffer.toString();
        // Lowercasing covers values as well as keys, so the signature ignores letter case
        // everywhere.
        sign = sign.toLowerCase();
        sign = md5(sign);

        AppMethodBeat.o(28409);
        return sign;
    }

    public static String md5(String s) {
        AppMethodBeat.i(28410);
        String md5Str = s;
        if (s != null) {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("");
                digest.update(s.getBytes());
                // Signum 1 reads the digest bytes as a positive number, so toString(16) gives
                // lowercase hex with no minus sign but drops leading zeros, e.g. a first byte 0x0f
                // starts the string with "f".
                md5Str = new BigInteger(1, digest.digest()).toString(16);

                while (md5Str.length() < 32) {
                    md5Str = "" + md5Str;
                }
            } catch (Exception e) {
                // If getting or running the digest fails, the message is logged and md5Str still
                // holds the input, so the caller gets the unhashed string back; null input returns
                // null.
                Logger.log((Object) ("" + e.getMessage()));
            }

        }
        AppMethodBeat.o(28410);
        return md5Str;
    }
}
