/*
 * Supplies an HTTP connection for a URL and timeout, the common request headers, and whether the
 * network is connected.
 */
package com.ximalaya.android.resource.offline;

import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 网络连接器
 *        connector作用：设置公共请求头信息
 */


public interface HttpConnector {
    HttpURLConnection openConnection2(String url, long timeout);

    //设置请求头信息，一些公共参数
    Map<String, String> getHeaders();

    boolean isConnected();
}
