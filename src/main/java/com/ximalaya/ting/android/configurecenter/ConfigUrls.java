/*
 * Builds the request URL for the batch diff endpoint and picks its host from the environment
 * reported by the ConfigureCenter singleton. buildBatchUrl takes the host from getBaseUrl, appends
 * the batch path, then adds a query string built from the form map. Test and UAT hosts are fixed
 * strings, while every other environment uses the mutable onlineBaseUrl field.
 */
package com.ximalaya.ting.android.configurecenter;

import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public final class ConfigUrls {

    /**
     * Host of the online environment; a test or a local run points it at a stand-in server.
     */
    public static String onlineBaseUrl = "http://mobile.ximalaya.com/";

    /**
     * 构建批量获取 diff 数据的url
     *
     * @param queryForm 查询表单
     * @return 请求 url 信息
     */
    static String buildBatchUrl(Map<String, String> queryForm) {
        AppMethodBeat.i(6164);
        String url = getBaseUrl();
        // The shown hosts end in a slash, so the path is appended without a leading one.
        url += "football-portal/diff3/batch";

        if (queryForm != null && queryForm.size() > 0) {
            url += "?";
            for (Map.Entry<String, String> entry : queryForm.entrySet()) {
                // Keys and values are concatenated as they are, in the map's iteration order; for
                // {a=1, b=2} the loop leaves "?a=1&b=2&".
                url += entry.getKey() + "=" + entry.getValue() + "&";
            }
        }

        // Drops the separator left after the last pair, so "...batch?a=1&b=2&" becomes
        // "...batch?a=1&b=2"; a null or empty form adds neither '?' nor '&'.
        if (url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }
        AppMethodBeat.o(6164);
        return url;
    }

    /**
     * 获取请求的域名
     *
     * @return baseurl
     */
    static String getBaseUrl() {
        AppMethodBeat.i(6165);
        String baseUrl;

        // Any environment other than TEST or UAT falls through to onlineBaseUrl, ON_LINE included.
        if (ConfigureCenter.getInstance().getEnvironment() == IConfigureCenter.Environment.ENVIRONMENT_TEST) {
            baseUrl = "http://mobile.test.ximalaya.com/";
        } else if (ConfigureCenter.getInstance().getEnvironment() == IConfigureCenter.Environment.ENVIRONMENT_UAT) {
            baseUrl = "http://mobile.uat.ximalaya.com/";
        } else {
            baseUrl = onlineBaseUrl;
        }
        AppMethodBeat.o(6165);
        return baseUrl;
    }
}
