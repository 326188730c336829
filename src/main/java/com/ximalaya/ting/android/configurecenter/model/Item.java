/*
 * Holds one configuration entry as a raw string value plus numeric type codes, and turns that
 * string into a typed result on request. The strict getters (getBool, getInt, getFloat, getString)
 * check metaType and throw ConfigException on a mismatch; the overloads taking a default call them
 * and swap any exception for that default. getList and getMap check for metaType 6 or 7, then hand
 * parsing to getListOrMap, which picks the element type from metaSubType and reads the value as
 * JSON with Gson. Every method that calls AppMethodBeat.i closes it with AppMethodBeat.o of the
 * same id on each return and throw path.
 */
package com.ximalaya.ting.android.configurecenter.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.base.IVFetch;
import com.ximalaya.ting.android.configurecenter.exception.ConfigException;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Item implements IVFetch {
    public String name;
    /**
     * Selects which strict getter accepts the value: 1 bool, 2 int, 3 float, 4 string, 6 list, 7
     * map.
     */
    public int metaType;
    /**
     * Element type for lists and maps: 1 Boolean, 2 Integer, 3 Float, 4 String; any other code
     * makes getListOrMap return null.
     */
    public int metaSubType;
    /**
     * Raw text of the entry; booleans and numbers are parsed from it, and lists and maps are read
     * from it as JSON.
     */
    public String value;

    /**
     * Copies the value and both type codes from item but keeps this entry's own name; a null item
     * throws NullPointerException.
     */
    @Override
    public void update(Item item) throws Exception {
        this.value = item.value;
        this.metaType = item.metaType;
        this.metaSubType = item.metaSubType;
    }

    /**
     * Never passes on an exception: a wrong metaType or any other failure in getBool() yields
     * defaultValue.
     */
    @Override
    public boolean getBool(boolean defaultValue) throws Exception {
        AppMethodBeat.i(6175);
        try {
            boolean z = getBool();
            AppMethodBeat.o(6175);
            return z;
        } catch (Exception e) {
            AppMethodBeat.o(6175);
            return defaultValue;
        }
    }

    /**
     * As with getBool(boolean), a metaType other than 2 or a value that is not an integer, such as
     * "1.5", returns defaultValue.
     */
    @Override
    public int getInt(int defaultValue) throws Exception {
        AppMethodBeat.i(6176);
        try {
            int i = getInt();
            AppMethodBeat.o(6176);
            return i;
        } catch (Exception e) {
            AppMethodBeat.o(6176);
            return defaultValue;
        }
    }

    @Override
    public float getFloat(float defaultValue) throws Exception {
        AppMethodBeat.i(6177);
        try {
            float f = getFloat();
            AppMethodBeat.o(6177);
            return f;
        } catch (Exception e) {
            AppMethodBeat.o(6177);
            return defaultValue;
        }
    }

    /**
     * Returns defaultValue only when getString() throws, that is when metaType is not 4 and the
     * value is null or empty.
     */
    @Override
    public String getString(String defaultValue) throws Exception {
        AppMethodBeat.i(6178);
        try {
            String string = getString();
            AppMethodBeat.o(6178);
            return string;
        } catch (Exception e) {
            AppMethodBeat.o(6178);
            return defaultValue;
        }
    }

    /**
     * Returns null rather than throwing when metaType is not 6; with metaSubType 2, a value of
     * "[1,2]" comes back as an ArrayList of Integer.
     */
    @Override
    public List getList() throws Exception {
        AppMethodBeat.i(6179);
        if (this.metaType != 6) {
            AppMethodBeat.o(6179);
            return null;
        }
        List list = (List) getListOrMap(6);
        AppMethodBeat.o(6179);
        return list;
    }

    /**
     * Same contract as getList for metaType 7, yielding a HashMap keyed by String; with
     * metaSubType 1, {"a":true} maps "a" to Boolean true.
     */
    @Override
    public Map getMap() throws Exception {
        AppMethodBeat.i(6180);
        if (this.metaType != 7) {
            AppMethodBeat.o(6180);
            return null;
        }
        Map map = (Map) getListOrMap(7);
        AppMethodBeat.o(6180);
        return map;
    }

    /**
     * Returns the raw value whatever metaType says, with no parsing and no type check.
     */
    @Override
    public String getJson() throws Exception {
        return this.value;
    }

    /**
     * Boolean.valueOf yields true only for "true" in any letter case; any other text, null
     * included, gives false rather than an error.
     */
    @Override
    public boolean getBool() throws Exception {
        AppMethodBeat.i(6181);
        if (this.metaType != 1) {
            ConfigException configException = new ConfigException();
            AppMethodBeat.o(6181);
            throw configException;
        }
        boolean booleanValue = Boolean.valueOf(this.value).booleanValue();
        AppMethodBeat.o(6181);
        return booleanValue;
    }

    /**
     * Integer.valueOf throws NumberFormatException for null or non-numeric text and for values
     * outside the int range; callers of getInt(int) then receive their default.
     */
    @Override
    public int getInt() throws Exception {
        AppMethodBeat.i(6182);
        if (this.metaType != 2) {
            ConfigException configException = new ConfigException();
            AppMethodBeat.o(6182);
            throw configException;
        }
        int intValue = Integer.valueOf(this.value).intValue();
        AppMethodBeat.o(6182);
        return intValue;
    }

    @Override
    public float getFloat() throws Exception {
        AppMethodBeat.i(6183);
        if (this.metaType != 3) {
            ConfigException configException = new ConfigException();
            AppMethodBeat.o(6183);
            throw configException;
        }
        float floatValue = Float.valueOf(this.value).floatValue();
        AppMethodBeat.o(6183);
        return floatValue;
    }

    /**
     * Unlike the other strict getters, this returns any non-empty value whatever metaType is, and
     * for metaType 4 it returns even an empty or null value; only a non-4 type with empty text
     * throws.
     */
    @Override
    public String getString() throws Exception {
        AppMethodBeat.i(6184);
        if (this.metaType == 4 || !TextUtils.isEmpty(this.value)) {
            String str = this.value;
            AppMethodBeat.o(6184);
            return str;
        }
        ConfigException configException = new ConfigException();
        AppMethodBeat.o(6184);
        throw configException;
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Parameter i is the container kind, 6 for list and 7 for map; any other i leaves the result
     * null. Gson parse errors are caught and printed and give null, so a caller sees the same null
     * for bad JSON as for an unknown subtype.
     */
    private Object getListOrMap(int i) {
        AppMethodBeat.i(6185);
        Object obj = null;
        try {
            switch (this.metaSubType) {
                case 1:
                    if (i == 6) {
                        obj = new Gson().fromJson(this.value, new TypeToken<ArrayList<Boolean>>() {
                        }.getType());
                    } else if (i == 7) {
                        obj = new Gson().fromJson(this.value, new TypeToken<HashMap<String, Boolean>>() {
                        }.getType());
                    }
                    break;
                case 2:
                    if (i == 6) {
                        obj = new Gson().fromJson(this.value, new TypeToken<ArrayList<Integer>>() {
                        }.getType());
                    } else if (i == 7) {
                        obj = new Gson().fromJson(this.value, new TypeToken<HashMap<String, Integer>>() {
                        }.getType());
                    }
                    break;
                case 3:
                    if (i == 6) {
                        obj = new Gson().fromJson(this.value, new TypeToken<ArrayList<Float>>() {
                        }.getType());
                    } else if (i == 7) {
                        obj = new Gson().fromJson(this.value, new TypeToken<HashMap<String, Float>>() {
                        }.getType());
                    }
                    break;
                case 4:
                    if (i == 6) {
                        obj = new Gson().fromJson(this.value, new TypeToken<ArrayList<String>>() {
                        }.getType());
                    } else if (i == 7) {
                        obj = new Gson().fromJson(this.value, new TypeToken<HashMap<String, String>>() {
                        }.getType());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(6185);
            return null;
        }
        AppMethodBeat.o(6185);
        return obj;
    }

    /**
     * Always returns null.
     */
    @Override
    public Enum getEnum() throws Exception {
        return null;
    }
}
