/*
 * Adds common request parameters to a map and computes a signature from them.
 */
package com.ximalaya.android.resource.offline;

import java.util.Map;

/**
 *
 * 请求参数处理
 *
 */


public interface RequestParams {

    void fillParams(Map<String, String> params);

    String buildSignature(Map<String, String> params);

}
