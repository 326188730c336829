/*
 * Stateless string helpers for upload requests: an MD5 hex digest, a query string built from a
 * map, and a join of parts with a separator. Each builds its result in one pass, with the JDK
 * digest or a StringBuilder.
 */
package com.ximalaya.ting.android.upload.util;

import com.ximalaya.ting.android.upload.utils.HexUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public final class DataUtil {
    private DataUtil() {
    }

    /** Lower-case hex MD5 of the bytes. */
    public static String md5(byte[] bytes) {
        try {
            // MD5 must be present in every Java platform, so the catch only turns the checked
            // exception into an unchecked one.
            return HexUtil.toHexString(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** key=value pairs joined by '&amp;'; values are taken as given (already encoded). */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every pair but the first, and order follows the map's
            // iteration order; {a=1, b=null} gives "a=1&b=".
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.toString();
    }

    public static String join(String[] parts, String separator) {
        StringBuilder builder = new StringBuilder();
        // An empty array gives an empty string, {"x","y"} with "/" gives "x/y", and a null part is
        // appended as "null".
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(parts[i]);
        }
        return builder.toString();
    }
}
