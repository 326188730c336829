/*
 * Turns component descriptions in JSON into Component objects and reads which component and page
 * an Intent points at. The two parseToComponent overloads, one for Gson and one for org.json, pick
 * PresetComponent when the description has a non-empty files value and plain Component otherwise.
 * The list parsers feed each array element through them with a null version. resolveComponent
 * looks the id up in CompRegistry, while converToScheme rebuilds one URL string from the same
 * Intent and extra Bundle.
 */
package com.ximalaya.ting.android.hybridview.compmanager.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import lib.json.util.gson.parse.helper.JsonHelper;
import lib.hybrid.base.core.bridge.HybridObject;
import lib.hybrid.base.core.bridge.component.CompRegistry;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompUtils implements HybridObject {
    public static Component parseToComponent(JsonObject jsonObject, String version) throws JsonParseException {
        if (!TextUtils.isEmpty(JsonHelper.Reader.getString(jsonObject, "files"))) {
            return new PresetComponent(jsonObject, version);
        } else {
            return new Component(jsonObject, version);
        }
    }

    /**
     * Returns null for a null Intent, an Intent without data, or any exception; otherwise a Pair
     * whose page is null whenever no component was found.
     */
    public static Pair<Component, CompPage> resolveComponent(Intent intent, Bundle data) {
        if (intent == null) return null;
        Uri uri = intent.getData();
        if (uri == null) return null;
        try {
            String compid = null;
            String page = null;
            // With a url query parameter, the component id comes from the _fromComp extra and the
            // page stays null, so the Bundle fallback below always runs in that case.
            if (!TextUtils.isEmpty(uri.getQueryParameter("url"))) {
                compid = intent.getStringExtra("_fromComp");
            } else {
                compid = uri.getQueryParameter("compId");
                page = uri.getQueryParameter("compPage");
            }
            // When data is present, both values are replaced from it, even an id already found
            // above; with data null they stay as they are. Example: ?url=x plus _fromComp=a and a
            // null Bundle looks up a with a null page.
            if (TextUtils.isEmpty(compid) || TextUtils.isEmpty(page)) {
                if (data != null) {
                    compid = data.getString("compId");
                    page = data.getString("compPage");
                }
            }
            Component comp = CompRegistry.Holder.INSTANCE.find(compid);
            CompPage compPage = null;
                    if (comp != null) {
                        compPage = comp.findPage(page);
                    }

            return new Pair<>(comp, compPage);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public static Component parseToComponent(JSONObject jsonObject, String version) throws JSONException {
        if (!TextUtils.isEmpty(jsonObject.optString("files"))) {
            return new PresetComponent(jsonObject, version);
        } else {
            return new Component(jsonObject, version);
        }
    }



    public static List<Component> parseToComponentList(JsonArray jsonArray) throws JsonParseException {
        if (jsonArray != null) {
            List<Component> list = new ArrayList<>();
            // getAsJsonObject throws when an element is not an object, so one bad element stops
            // the whole list.
            for (int i = 0, len = jsonArray.size(); i < len; i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                Component component = parseToComponent(jsonObject, null);
                list.add(component);
            }
            return list;
        }
        return null;
    }


    public static String converToScheme(Intent intent, Bundle data) {
        if (intent == null) return null;
        Uri uri = intent.getData();
        if (uri == null) return null;
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            String query = uri.toString();
            StringBuilder builder = new StringBuilder(query);
            if (!query.contains("?")) {
                builder.append("?");
            }
            if (data != null) {
                Set<String> keys = data.keySet();
                for (String key : keys) {
                    Object value = data.get(key);
                    builder.append("&");
                    builder.append(key);
                    builder.append("=");
                    builder.append(Uri.encode(value == null ? "" : value.toString()));
                }
            }
            url = builder.toString();
        }
        return url;
    }


    /**
     * Accepts an object with data.comps, an object with a top-level comps, or a bare array. If
     * data exists but has no comps, the result is null and top-level comps is not checked.
     */
    public static List<Component> parseToComponentList(String sample) throws JSONException {
        if (TextUtils.isEmpty(sample)) return null;
        JSONArray array = null;
        try {
            JSONObject json = new JSONObject(sample);
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                array = data.optJSONArray("comps");
            } else {
                array = json.optJSONArray("comps");
            }
        } catch (JSONException e) {
            // Text that is not a JSON object is tried again as an array; if that also fails, the
            // JSONException reaches the caller.
            array = new JSONArray(sample);
        }
        if (array != null) {
            List<Component> list = new ArrayList<>();
            for (int i = 0, len = array.length(); i < len; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Component component = parseToComponent(jsonObject, null);
                list.add(component);
            }
            return list;
        }
        return null;
    }

}
