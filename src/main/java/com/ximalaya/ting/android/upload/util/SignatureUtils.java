/*
 * Builds one canonical text from the request and MACs it with the given key. The caller must pass
 * exactly the headers, parameters and body the server receives, or the two signatures will not
 * match.
 */
package com.ximalaya.ting.android.upload.util;

import com.ximalaya.ting.android.upload.utils.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request of the signed upload API: HMAC-SHA256, in hex, over the method, the headers
 * named in "x-xfm-signature-headers", the sorted parameters and the body.
 */
public final class SignatureUtils {
    private SignatureUtils() {
    }

    public static String sign(Map<String, String> headers, Map<String, String> params, String method, String body, String key) {
        // The text is the method line, then one "name:value" line per signed header, then sorted
        // "key=value&" pairs, then a newline and the body. For example, GET with no signed
        // headers, params {b=2, a=1} and no body gives "GET\na=1&b=2&\n".
        StringBuilder text = new StringBuilder(method).append('\n');
        String signed = headers.get("x-xfm-signature-headers");
        if (signed != null) {
            // Names are trimmed, so "a, b" works, and headers are written in the listed order; a
            // listed header that is absent is signed with an empty value.
            for (String name : signed.split(",")) {
                String value = headers.get(name.trim());
                text.append(name.trim()).append(':').append(value == null ? "" : value).append('\n');
            }
        }
        // TreeMap orders keys in natural String order, which is case-sensitive with uppercase
        // first; a null value is appended as "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append('\n').append(body == null ? "" : body);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // Any failure here, including a null key, surfaces as IllegalStateException.
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexUtil.toHexString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
