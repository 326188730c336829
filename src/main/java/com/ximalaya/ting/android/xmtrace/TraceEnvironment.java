/*
 * Contract the host app supplies to the trace library. It covers identity (app key, device id,
 * version code), an OkHttpClient for network calls, common and extra request parameters, debug and
 * enabled flags, the session time, and three ways to record an event: with an info string, with an
 * UploadEvent, or with custom properties.
 */
package com.ximalaya.ting.android.xmtrace;

import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import java.util.Map;

import okhttp3.OkHttpClient;

public interface TraceEnvironment
{
    String getAppKey();
    
    OkHttpClient getHttpClient();
    
    String getDeviceId();
    
    Map<String, String> getCommonParams();
    
    Map<String, String> getExtraParams();
    
    void recordEvent(String eventName, String pageName, String eventInfo);
    
    void recordUploadEvent(String eventName, String pageName, String eventInfo, UploadEvent uploadEvent);
    
    void recordEventWithProps(String eventName, String pageName, Map<String, Object> customProps);
    
    boolean isDebug();
    
    boolean isEnabled();
    
    int getVersionCode();
    
    long getSessionTime();
}
