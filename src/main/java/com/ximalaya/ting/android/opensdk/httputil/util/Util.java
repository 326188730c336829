/*
 * encoderName's output can be fed to ConvertMap2HttpParams to get an encoded query string, since
 * the join itself encodes nothing; both follow the map's iteration order, which for the HashMap
 * built here is unspecified.
 */
package com.ximalaya.ting.android.opensdk.httputil.util;

import android.content.Context;

import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * User agent and query-string helpers of the HTTP layer.
 */
public class Util {

    public static String getUserAgent(Context context) {
        return BaseDeviceUtil.getUserAgent(context);
    }

    /** A copy of the map with every value URL-encoded (UTF-8); null values become "". */
    public static Map<String, String> encoderName(Map<String, String> params) {
        Map<String, String> result = new HashMap<>();
        if (params == null) {
            return result;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                // Keys are copied as they are and only values change, e.g. "a b&c" becomes
                // "a+b%26c".
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always there
            }
            result.put(entry.getKey(), value);
        }
        return result;
    }

    /** key=value pairs joined with '&', as given (no encoding). */
    public static String ConvertMap2HttpParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is written as the text "null", e.g. {a=1, b=null} gives "a=1&b=null" in
            // iteration order, and an empty map gives "".
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
