/*
 * Turns one config item into typed values: update gives it an Item, and the getters return that
 * value as a boolean, number, string, list, map, JSON text or enum. Getters with an argument take
 * a default value; every method may throw.
 */
package com.ximalaya.ting.android.configurecenter.base;

import com.ximalaya.ting.android.configurecenter.model.Item;

import java.util.List;
import java.util.Map;

/**
 * Typed reads of one config item's value.
 */
public interface IVFetch {
    void update(Item item) throws Exception;

    boolean getBool(boolean defaultValue) throws Exception;

    int getInt(int defaultValue) throws Exception;

    float getFloat(float defaultValue) throws Exception;

    String getString(String defaultValue) throws Exception;

    List getList() throws Exception;

    Map getMap() throws Exception;

    String getJson() throws Exception;

    boolean getBool() throws Exception;

    int getInt() throws Exception;

    float getFloat() throws Exception;

    String getString() throws Exception;

    Enum getEnum() throws Exception;
}
