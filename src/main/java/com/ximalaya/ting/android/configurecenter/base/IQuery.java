/*
 * The sync and async forms of each read take the same group and key. A getter with a default and
 * its throwing twin take the same arguments, so the caller picks one by whether it wants a
 * fallback value or an exception. The ByAsync methods return void and deliver their result through
 * IConfigureCenter.AsyncConfigCallback.
 */
package com.ximalaya.ting.android.configurecenter.base;

import com.ximalaya.ting.android.configurecenter.exception.ConfigLoadException;
import com.ximalaya.ting.android.configurecenter.model.Item;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Reads of config values by group and key: typed getters (with a default, or throwing
 * ConfigLoadException when there is no such value) and the same reads delivered asynchronously.
 */
public interface IQuery extends IRequest {

    boolean getBool(String group, String key, boolean defaultValue);

    int getInt(String group, String key, int defaultValue);

    float getFloat(String group, String key, float defaultValue);

    String getString(String group, String key, String defaultValue);

    boolean getBool(String group, String key) throws ConfigLoadException;

    int getInt(String group, String key) throws ConfigLoadException;

    float getFloat(String group, String key) throws ConfigLoadException;

    String getString(String group, String key) throws ConfigLoadException;

    /**
     * getEnum, getList, getMap, getJson and getItemSetting take no default and declare no
     * exception.
     */
    Enum getEnum(String group, String key);

    List getList(String group, String key);

    Map getMap(String group, String key);

    JSONObject getJson(String group, String key);

    /**
     * getJsonString is the only structured read that takes a default.
     */
    String getJsonString(String group, String key, String defaultValue);

    Item getItemSetting(String group, String key);

    void getBoolByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);

    void getIntByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);

    void getFloatByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);

    void getStringByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);

    void getMapByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);

    void getJsonByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);

    void getJsonStringByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);

    void getItemSettingByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);
}
