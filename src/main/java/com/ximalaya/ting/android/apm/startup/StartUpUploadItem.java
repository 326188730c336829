/*
 * Carries one startup measurement: the startup kind, the start time, several phase costs and an
 * optional list of per-method timings. toJsonString and fromJson map it to and from a flat JSON
 * object, with the method timings under the array key "methodMonitorItem". serialize() returns the
 * same JSON, and compareTo treats every item as equal.
 */
package com.ximalaya.ting.android.apm.startup;

import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartUpUploadItem extends AbsStatData {
    // 正常启动
    public static final int NORMAL_START_UP = 0x1;

    // 第一次安装启动
    public static final int FIRST_INSTALL_START_UP = 0x2;

    // 新版本启动
    public static final int NEW_VERSION_START_UP = 0x3;

    /**
     * Defaults to NORMAL_START_UP when built directly, but fromJson sets 0 when the key is absent.
     */
    private int startUpType = NORMAL_START_UP;
    private long startTime = 0;
    private long applicationStartCost = 0;
    private long firstActivityStartCost = 0;
    private long secondActivityStartCost = 0;
    private long totalStartCost = 0;
    /**
     * May be null; toJsonString and fromJson treat a null list and an empty list alike.
     */
    private List<MethodMonitorItem> mMethodMonitorItems;

    @Override
    public boolean fullSampling() {
        return true;
    }

    @Override
    public boolean needStatistic() {
        return false;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getFirstActivityStartCost() {
        return firstActivityStartCost;
    }

    public void setFirstActivityStartCost(long firstActivityStartCost) {
        this.firstActivityStartCost = firstActivityStartCost;
    }

    public long getSecondActivityStartCost() {
        return secondActivityStartCost;
    }

    public void setSecondActivityStartCost(long secondActivityStartCost) {
        this.secondActivityStartCost = secondActivityStartCost;
    }

    public long getTotalStartCost() {
        return totalStartCost;
    }

    public void setTotalStartCost(long totalStartCost) {
        this.totalStartCost = totalStartCost;
    }

    public long getApplicationStartCost() {
        return applicationStartCost;
    }

    public void setApplicationStartCost(long applicationStartCost) {
        this.applicationStartCost = applicationStartCost;
    }

    public List<MethodMonitorItem> getMethodMonitorItems() {
        return mMethodMonitorItems;
    }

    public void setMethodMonitorItems(List<MethodMonitorItem> mMethodMonitorItems) {
        this.mMethodMonitorItems = mMethodMonitorItems;
    }

    public int getStartUpType() {
        return startUpType;
    }

    public void setStartUpType(int startUpType) {
        this.startUpType = startUpType;
    }

    @Override
    public int compareTo(AbsStatData data) {
        // Always 0, so a stable sort by this comparison keeps items in their existing relative
        // order.
        return 0;
    }

    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, so the method still returns whatever fields were added
        // before it.
        try {
            jsonObject.put("startTime", startTime);
            jsonObject.put("startUpType", startUpType);
            jsonObject.put("applicationStartCost", applicationStartCost);
            jsonObject.put("firstActivityStartCost", firstActivityStartCost);
            jsonObject.put("secondActivityStartCost", secondActivityStartCost);
            jsonObject.put("totalStartCost", totalStartCost);
            // The array key is written only for a non-empty list, so an empty list serializes like
            // null and reads back as null.
            if (mMethodMonitorItems != null && mMethodMonitorItems.size() > 0) {
                JSONArray array = new JSONArray();
                // A timing named a, started at 100 and costing 30, becomes
                // {"methodName":"a","methodStartTime":100,"methodCostTime":30}.
                for (MethodMonitorItem monitorItem : mMethodMonitorItems) {
                    JSONObject object = new JSONObject();
                    object.put("methodName", monitorItem.methodName);
                    object.put("methodStartTime", monitorItem.startTime);
                    object.put("methodCostTime", monitorItem.cost);
                    array.put(object);
                }
                jsonObject.put("methodMonitorItem", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static StartUpUploadItem fromJson(String json) {
        // Stays null if the text is not a JSON object, because the JSONObject constructor throws
        // before the item is created.
        StartUpUploadItem startUpUploadItem = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            startUpUploadItem = new StartUpUploadItem();
            startUpUploadItem.startTime = jsonObject.optLong("startTime");
            // optInt and optLong return 0 for missing or unconvertible keys, so a record without
            // startUpType reads back as 0, not NORMAL_START_UP.
            startUpUploadItem.startUpType = jsonObject.optInt("startUpType");
            startUpUploadItem.applicationStartCost = jsonObject.optLong("applicationStartCost");
            startUpUploadItem.firstActivityStartCost = jsonObject.optLong("firstActivityStartCost");
            startUpUploadItem.secondActivityStartCost = jsonObject.optLong("secondActivityStartCost");
            startUpUploadItem.totalStartCost = jsonObject.optLong("totalStartCost");

            if (jsonObject.has("methodMonitorItem")) {
                JSONArray array = jsonObject.optJSONArray("methodMonitorItem");
                // A null or empty array leaves mMethodMonitorItems null.
                if (array != null && array.length() > 0) {
                    startUpUploadItem.mMethodMonitorItems = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        // getJSONObject throws for an element that is not an object; the catch
                        // then returns the item with the timings read so far.
                        JSONObject object = array.getJSONObject(i);
                        String methodName = object.optString("methodName");
                        long methodStartTime = object.optLong("methodStartTime");
                        long methodCostTime = object.optLong("methodCostTime");
                        MethodMonitorItem monitorItem = new MethodMonitorItem(methodName, methodStartTime, methodCostTime);
                        startUpUploadItem.mMethodMonitorItems.add(monitorItem);
                    }
                }
            }
        } catch (Exception e) {
            // Catching Exception covers both malformed JSON and bad array elements, so callers get
            // null or a partly filled item but never an exception.
            e.printStackTrace();
        }
        return startUpUploadItem;
    }

    @Override
    public String serialize() {

        return toJsonString();
    }
}
