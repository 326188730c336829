/*
 * Builds push service URLs: getBindUrl and getServerPushHost pick a host by environment code
 * unless serverHost is set, pushReceive and pushClick append fixed paths to that host, and
 * getUrlWithParams turns a map into a query string. serverHost is read on every call, so setting
 * it redirects all later URLs.
 */
package com.ximalaya.ting.android.xmpushservice.internal;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Iterator;
import java.util.Map;

public class XmPushUrlConstants {

    /**
     * When set (scheme://host[:port], no trailing slash), the bind and statistics servers are
     * reached there whatever the environment.
     */
    public static String serverHost;

    public static String pushReceive(int env) {
        AppMethodBeat.i(28331);
        String url = getServerPushHost(env) + "pns-portal/push/receive";
        AppMethodBeat.o(28331);
        return url;
    }

    public static String pushClick(int env) {
        AppMethodBeat.i(28332);
        String url = getServerPushHost(env) + "pns-portal/push/click";
        AppMethodBeat.o(28332);
        return url;
    }

    public static String getUrlWithParams(String url, Map<String, String> requestParams) {
        AppMethodBeat.i(28333);
        // A null map returns the URL untouched; an empty map also leaves it unchanged, since the
        // appended "?" or "&" is cut off again by the final substring.
        if (requestParams == null) {
            AppMethodBeat.o(28333);
            return url;
        }

        StringBuilder sBuilder = new StringBuilder(url);
        if (url.contains("?")) {
            sBuilder.append("&");
        } else {
            sBuilder.append("?");
        }

        Iterator<Map.Entry<String, String>> entries = requestParams.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, String> entry = entries.next();
            String value = entry.getValue() == null ? "" : (String) entry.getValue();
            sBuilder.append(entry.getKey())
                    .append("=")
                    .append(value)
                    .append("&");
        }
        // Every pair ends with "&", so dropping the last character removes the trailing one.
        url = sBuilder.substring(0, sBuilder.length() - 1);
        AppMethodBeat.o(28333);
        return url;
    }

    public static String getBindUrl(int env) {
        if (serverHost != null) {
            return serverHost + "/pns-portal/pns/xiaomi/bind/v2";
        }
        String url = "http://mobile.audio-platform.example/pns-portal/pns/xiaomi/bind/v2";

        // Only env 2 selects the test host; any env other than 2 and 3 keeps the production
        // default.
        switch (env) {
            case 2:

                url = "http://mobile.test.audio-platform.example/pns-portal/pns/xiaomi/bind/v2";
                break;
            case 3:
                url = "";
                break;
        }

        return url;
    }


    private static String getServerPushHost(int env) {
        if (serverHost != null) {
            // The slash is added here because pushReceive and pushClick append paths without a
            // leading one.
            return serverHost + "/";
        }
        String url = "http://pns.audio-platform.example/";

        switch (env) {
            case 2:
                url = "http://pns.test.audio-platform.example/";
                break;
            case 3:
                url = "";
                break;
        }
        return url;
    }


}
